/*
 * Logs each OkHttp call as two single log lines: one for the request before it is sent, and one
 * for the response with the elapsed milliseconds, under a configurable logcat tag. intercept adds
 * a User-Agent header, logs the request, forwards the call down the chain, then logs the response.
 * Both log methods return at once when ZTLog reports logging closed, so bodies are then neither
 * copied nor buffered. A body is printed only when a sample of its first bytes looks like text,
 * and it is cut to 150 characters.
 */
package com.dorsara.assistlib.network.log;

import android.text.TextUtils;
import android.util.Log;

import com.dorsara.assistlib.common.NoProguard;
import com.dorsara.assistlib.common.ZTLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 打印log的拦截器
 * 
 */
public class ZTHttpLoggingInterceptor implements NoProguard, Interceptor {
	/**
	 * 网络输出log的默认tag
	 */
	public static final String DEFAULT_TAG = "zthttp";
	private String tag;
	
	/**
	 * 指定log的输出的tag
	 * @param tag 输出log的tag；为空则默认zthttp
	 */
	public ZTHttpLoggingInterceptor(String tag) {
		this.tag = TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
	}
	
	/**
	 * 采用默认的tag
	 */
	public ZTHttpLoggingInterceptor() {
		this(DEFAULT_TAG);
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		// The header is added before logging, so the logged request headers include it, and the
		// modified request is the one passed on.
		Request request = chain.request().newBuilder().addHeader("User-Agent", "android-okhttp/3.6.0").build(); 
		logForRequest(chain, request);//记录请求信息
		// The timestamps bracket only chain.proceed, so the time spent building log lines is not
		// counted. The figure covers the network and any interceptors after this one.
		long t1 = System.currentTimeMillis();//请求发起时的时间
		Response response = chain.proceed(request);
		long t2 = System.currentTimeMillis();//收到响应时的时间
		logForResponse(response, t2 - t1);//记录响应信息
		return response;
	}
	
	/**
	 * 输出网络的请求信息
	 * @param request 请求封装信息
	 */
	private void logForRequest(Chain chain, Request request) throws IOException {
		/*打印请求信息 log功能关闭不打印*/
		if (!ZTLog.isOpen()) {
            return;
        }

		/*重要程度低的log*/
		StringBuffer logText = new StringBuffer("【request】");

		String url = request.url().toString();

		logText.append("method：" + request.method() + "，");
		logText.append("url：" + url + "，");

		Connection connection = chain.connection();
		// When this chain has no connection, the log reports HTTP/1.1 instead of a real connection
		// protocol.
		Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
		logText.append("protocol：" + protocol + "，");
		
		/* 获取请求头部信息 */
		Headers headers = request.headers();
		if (headers != null && headers.size() > 0) {
			logText.append("headers：" + headers.toString() + "，");
		}
		RequestBody body = request.body();
		if (body != null) {
			/* 获取请求大小 */
			logText.append("Content-Length：" + body.contentLength() + "，");
			/* 获取请求类型 */
			logText.append("Content-Type：" + body.contentType() + "，");
			// The body is written into a separate Buffer, and the log reads from that copy rather
			// than from the request.
			Buffer buffer = new Buffer();
			body.writeTo(buffer);

			// UTF-8 is used unless the Content-Type declares a charset; for example, text/plain;
			// charset=GBK decodes with GBK.
			Charset charset = Charset.forName("UTF-8");
			MediaType contentType = body.contentType();
			if (contentType != null) {// 这里可以不写else
				charset = contentType.charset(charset);
			}

			/*
			 * 这里只管读取，readString的参数可以指定字符集。
			 */
			if (isPlaintext(buffer)) {
				String tempText = buffer.readString(charset);
				// Example: a 400-character JSON body is logged as its first 150 characters, while
				// a 90-character body is logged whole.
				if (tempText.length() > 150) {
					logText.append("请求体：" + tempText.substring(0, 150));;
				} else {
					logText.append("请求体：" + tempText);
				}
			} else {
				logText.append("not plain text.");
			}
		}
		Log.i(tag, logText.toString());
	}

	private void logForResponse(Response response, long time) throws IOException {
		/*打印请求信息 log功能关闭不打印*/
		if (!ZTLog.isOpen()) {
			return;
		}

		/*重要程度低的log*/
		StringBuffer logText = new StringBuffer("【response】");

		/* 本次请求消耗的时间 */
		logText.append("timeElapse: "+ time +"，");

		String url = response.request().url().toString();

		/* 获取请求返回码 */
		logText.append("code：" + response.code() + "，");
		/* 获取消息内容 */
		if (!TextUtils.isEmpty(response.message())) {
			logText.append("message：" + response.message() + "，");
		}

		logText.append("url：" + url + "，");
		logText.append("protocol：" + response.protocol().toString() + "，");

		Headers headers = response.headers();
		if (headers != null) {

			logText.append("response header：" + "[ ");
			int len = headers.size();
			for (int i = 0; i < len; i++) {
				// Header pairs are appended back to back with no separator between them.
				logText.append(headers.name(i) + ": " + headers.value(i));
			}
			logText.append(" ]" + "，");
		}

		ResponseBody rb = response.body();
		if (rb != null) {
			// 获得返回体
			BufferedSource source = rb.source();
			// Pulls the whole body into the source's buffer. Reading a clone of that buffer below
			// leaves the original bytes in place for whoever reads the response body next.
			source.request(Long.MAX_VALUE); // Buffer the entire body.

			Buffer buffer = source.buffer();

			Charset charset = Charset.forName("UTF-8");
			MediaType contentType = rb.contentType();

			if (contentType != null) {
				charset = contentType.charset(Charset.forName("UTF-8"));
			}
			if (isPlaintext(buffer)) {
				String tempText = buffer.clone().readString(charset);
				if (tempText.length() > 150) {
					logText.append("响应体：" + tempText.substring(0, 150));;
				} else {
					logText.append("响应体：" + tempText);
				}
			} else {
				logText.append("not plain text.");
			}
		}
		Log.i(tag, logText.toString());
	}

	/** 判断是否是文本数据格式； */
	private boolean isText(MediaType mediaType) {
		if (mediaType.type() != null && mediaType.type().equals("text")) {
			return true;
		}
		if (mediaType.subtype() != null) {
			if (mediaType.subtype().equals("json") ||
					mediaType.subtype().equals("xml") ||
					mediaType.subtype().equals("html") ||
					mediaType.subtype().equals("webviewhtml")) {
				return true;
			}
		}
		return false;
	}

	/** 针对requestbody数据转为string */
	private String bodyToStr(final RequestBody request) {
		try {
			Buffer buffer = new Buffer();
			request.writeTo(buffer);
			return buffer.readUtf8();
		} catch (Throwable e) {
			Log.e(tag, "error occur at requestbody to string", e);
			return "";
		}
	}
	
	/**
	 * Returns true if the body in question probably contains human readable text. Uses a small sample
	 * of code points to detect unicode control characters commonly used in binary file signatures.
	 */
	private boolean isPlaintext(Buffer buffer) {
		// Copies at most the first 64 bytes and decodes up to 16 code points from them. Any ISO
		// control character other than whitespace, such as a NUL byte, marks the data as binary.
		// An empty buffer passes, because the loop stops at once. A multi-byte character cut off
		// by the 64-byte limit raises EOFException and counts as not plain text.
		try {
			Buffer prefix = new Buffer();
			long byteCount = buffer.size() < 64 ? buffer.size() : 64;
			buffer.copyTo(prefix, 0, byteCount);
			for (int i = 0; i < 16; i++) {
				if (prefix.exhausted()) {
					break;
				}
				int codePoint = prefix.readUtf8CodePoint();
				if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
					return false;
				}
			}
			return true;
		} catch (EOFException e) {
			return false; // Truncated UTF-8 sequence.
		}
	}
}
