/*
 * Sends collected data to remote HTTP(S) endpoints and handles the replies. Single content maps
 * are form-encoded, encrypted with GADCAESUtils and posted on a thread pool; when the device is
 * offline, or the post does not end with reply code 0, the map is written to a local file through
 * GADCFile instead. Files are posted as one multipart part and deleted once the server answers
 * code 0. doMpayRecomm and dologinSearch post encrypted forms on the caller's thread and act on
 * the JSON result: the first stores it per openid in shared preferences, the second fires an
 * IGADCBase event, and both report failures as an event through GADCSDKApi.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.Log;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;
import com.quadania.mobileappsdk.datasdk.internal.https.GADCSafeHostVerifier;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GADCUploader {


    /**
     * Used for URLEncoder, for the request body bytes, for the "Charset" header and for decoding
     * replies, so encoding and decoding agree.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * 30,000 ms, used as both connect and read timeout by the content and file uploads;
     * doMpayRecomm and dologinSearch use 10,000 ms instead.
     */
    private static final int TIME_OUT = 30 * 1000;
    /**
     * Each endpoint is passed through AppDebugConfigHelper.pointed before it is opened, so the URL
     * actually contacted depends on that helper.
     */
    private static final String HOST_CONTENT = "https://beacon.vendor.example/dm/collectV3";
    private static final String HOST_FILE = "https://beacon.vendor.example/dm/multiCollect";
    private static final String HOST_MPAYRECOMM = "https://beacon.vendor.example/dataapi/mpayRecommV3";
    private static final String HOST_LOGINSEARCH = "https://beacon.vendor.example/dataapi/loginSearchV3";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * The multipart boundary is appended to this at request time, because it changes on each file
     * upload.
     */
    private static final String FILE_CONTENT_TYPE = "multipart/form-data";

    public static final Boolean DC_JNI_ENABLED = false;

    /**
     * Returns at once when GADCNetWork reports no connection, leaving the file on disk for a later
     * call; otherwise the upload runs on THREAD_POOL_EXECUTOR so the caller never waits on the
     * network.
     */
    public static void uploadFile(final Context context, final File file) {
        // step1: 判断网络是否可用
        if (!GADCNetWork.isConnected(context)) {
            return;
        }

        // setp2: 进入临时CPU线程池
        GADCThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // Any Throwable from the upload is caught here so nothing propagates out of run()
                // on the pool thread.
                try {
                    GADCLog.d("【" + file.getAbsolutePath() + "】size is " + file.length() + "， uploadFile...");
                    // An empty file is only logged and skipped; it is not deleted, so it stays on
                    // disk.
                    if (file.length() == 0) {
                        GADCLog.e("GiantSdkDC", "Empty File");
                        return;
                    }
                    doUploadFile(file);
                } catch (Throwable t) {
                }

            }
        });


    }

    /**
     * Offline content goes straight to the fallback file instead of being queued; online content
     * is posted on THREAD_POOL_EXECUTOR, and doUploadSingleContent writes it to file itself if the
     * post fails.
     */
    public static void uploadSingleContent(final Context context, final Map<String, String> content) {
        // setp1: 判断网络是否可用
        if (!GADCNetWork.isConnected(context)) {
            GADCLog.i("current network is unconnected, write content into file.");
            writeIntoFileFailed(context, content);
            return;
        }

        // setp2: 进入临时CPU线程池
        GADCThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    doUploadSingleContent(context, content);
                } catch (Throwable t) {
                }

            }
        });
    }

    /**
     * Same as the two-argument overload but runs on the pool that GADCThreadPool.getCpuPool
     * returns for cpuPoolId, which is annotated to the range 1 to 10.
     */
    public static void uploadSingleContent(@IntRange(from = 1, to = 10) int cpuPoolId, final Context context, final Map<String, String> content) {
        // setp1: 判断网络是否可用
        if (!GADCNetWork.isConnected(context)) {
            GADCLog.i("current network is unconnected, write content into file.");
            writeIntoFileFailed(context, content);
            return;
        }

        // setp2: 进入临时CPU线程池
        GADCThreadPool.getCpuPool(cpuPoolId).execute(new Runnable() {
            @Override
            public void run() {

                try {
                    doUploadSingleContent(context, content);
                } catch (Throwable t) {
                }

            }
        });
    }

    /**
     * Builds a key=value form string from the map, encrypts it, posts it as one field and falls
     * back to the file on failure. Example: the entries a->"1" then base_data->"x y" give
     * "a=1&base_data=x+y", in the map's iteration order.
     */
    private static void doUploadSingleContent(Context context, Map<String, String> content) {

        // step3: 解析content
        StringBuilder contentBuilder = new StringBuilder();
        // The flag puts "&" before every pair except the first, so the string has no leading or
        // trailing separator.
        boolean first = true;
        Set<Map.Entry<String, String>> datas = content.entrySet();
        for (Map.Entry<String, String> o : datas) {
            if (first) {
                first = false;
            } else {
                contentBuilder.append("&");
            }

            String key = o.getKey();
            contentBuilder.append(key);
            contentBuilder.append("=");
            // Only base_data and extra_data values are percent-encoded; keys and all other values
            // go in as they are, so callers must keep "&" and "=" out of them.
            if (key.equals("base_data") || key.equals("extra_data")) {

                try {
                    // String.valueOf turns a null value into the text "null"; if encoding throws,
                    // the raw value is appended instead.
                    contentBuilder.append(URLEncoder.encode(String.valueOf(o.getValue()), CHARSET));
                } catch (Exception e) {
                    contentBuilder.append(o.getValue());
                }
            } else {
                contentBuilder.append(o.getValue());
            }
        }

        //上传网络
        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        // 未成功上传的内容写入文件
        boolean uploaded = false;
        // uploaded becomes true only when the server replies HTTP 200 and the parsed JSON code is
        // 0.
        try {
            // 4.1 设置编码&读写空&无缓冲
            URL url = new URL(AppDebugConfigHelper.pointed(HOST_CONTENT));
            urlConnection = (HttpURLConnection) url.openConnection();


            // For HTTPS the SDK supplies its own socket factory and a host verifier built with one
            // host name, replacing the connection defaults.
            if (urlConnection instanceof HttpsURLConnection) {

                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    // Throwing here runs the catch and finally blocks and then the fallback write
                    // below, so the content is saved to file when no socket factory is available.
                    throw new IOException("sslSocketFactory is null");
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{"beacon.vendor.example"}));
            }

            urlConnection.setReadTimeout(TIME_OUT); //接收数据超时
            urlConnection.setConnectTimeout(TIME_OUT); //连接服务端超时

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            //禁止缓存
            urlConnection.setUseCaches(false);

            //设置编码
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", CHARSET);
            //设置Content-Type
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);
            // Chunked streaming with the default chunk size sends the body without a known length;
            // like the other settings it must be set before getOutputStream opens the connection.
            urlConnection.setChunkedStreamingMode(0);

            // 4.3: 参数构建&加密
            // 4.2 请求
            dos = new DataOutputStream(urlConnection.getOutputStream());

            // The whole form string is encrypted and the result URL-encoded into a single data
            // parameter, so the server receives exactly one field.
            String dataContent = "data=" + URLEncoder.encode(GADCAESUtils.encrypt(contentBuilder.toString()), "UTF-8");

            dos.write(dataContent.getBytes(CHARSET));
            dos.flush();

            // getResponseCode completes the request; any status other than 200 leaves uploaded
            // false without reading the body.
            int res = urlConnection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                UploadSuccessBean uploadSuccessBean = parseUploadBean(urlConnection.getInputStream());
                // parseUploadBean returns code -1 for a body that is not JSON, which counts as
                // failure here; a JSON reply with no code field yields 0 through optInt and counts
                // as success.
                if (uploadSuccessBean.code == 0) {
                    GADCLog.i("content upload success");
                    uploaded = true;
                } else {
                    GADCLog.e("content upload success " + uploadSuccessBean.msg);
                }
            }
        } catch (Exception e) {
            Log.e("GiantSdkDC", "upload content error." + e.getMessage());
        } finally {
            // Closing happens in finally on every path; an IOException from close is only printed
            // and does not change uploaded.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any path that did not reach code 0, including a non-200 status or an exception, ends
        // here, so the content is saved to file and never lost.
        if (!uploaded) {
            Log.e("GiantSdkDC", "failed writeFile");
            writeIntoFileFailed(context, content);
        }


    }

    /**
     * Converts the map to JSON with GADCMap2Json and hands it to GADCFile.write; if either step
     * throws, the error is only logged and the content is not kept.
     */
    private static void writeIntoFileFailed(Context context, Map<String, String> content) {
        try {
            String json = GADCMap2Json.mapS2Json(content);
            GADCFile.write(context, json);
        } catch (Exception e1) {
            GADCLog.e(e1, "write new line into file error in writeIntoFileFailed");
        }
    }

    /**
     * Being static synchronized, only one file upload runs at a time, even when several pool
     * threads call it. Returns true only for a 200 reply with code 0, in which case the file has
     * also been deleted.
     */
    private static synchronized boolean doUploadFile(File file) {
        boolean uploadSuccess = false;
        // A fresh random UUID in upper case serves as the multipart boundary, so its text is
        // unlikely to occur inside the zip bytes.
        String boundary = UUID.randomUUID().toString().toUpperCase();
        HttpURLConnection urlConnection = null;
        OutputStream os;
        DataOutputStream dos = null;

        try {
            URL url = new URL(AppDebugConfigHelper.pointed(HOST_FILE));
            urlConnection = (HttpURLConnection) url.openConnection();


            if (urlConnection instanceof HttpsURLConnection) {

                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    // Returns false before any connection is made; the finally block still runs
                    // close on the unopened connection.
                    return uploadSuccess;
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{"beacon.vendor.example"}));
            }

            urlConnection.setReadTimeout(TIME_OUT); //接收数据超时
            urlConnection.setConnectTimeout(TIME_OUT); //连接服务端超时

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            //禁止缓存
            urlConnection.setUseCaches(false);

            //设置编码
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", CHARSET);
            //设置Content-Type
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", FILE_CONTENT_TYPE + ";boundary=" + boundary);


            //上传文件
            if (file != null && file.exists()) {
                os = urlConnection.getOutputStream();
                dos = new DataOutputStream(os);
                StringBuffer sb = new StringBuffer();
                // The part header is the boundary line, a Content-Disposition naming field dmfile
                // and filename file.zip, a content type and a blank line, each ended by CRLF as
                // multipart requires.
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"dmfile\"; filename=\"file.zip\"");
                sb.append("\r\n");
                sb.append("Content-Type: application/zip; charset=UTF-8");
                sb.append("\r\n");
                sb.append("");
                sb.append("\r\n");

                // getBytes() here uses the platform charset, which gives the same bytes because
                // the header and the UUID boundary are plain ASCII.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                try {
                    // The file is copied in 1024-byte reads, so it is never loaded into memory as
                    // a whole.
                    byte[] bys = new byte[1024];
                    int len;
                    while ((len = is.read(bys)) != -1) {
                        dos.write(bys, 0, len);
                    }
                } finally {
                    // Closing in finally releases the file handle even if a write to the
                    // connection fails midway.
                    is.close();
                }
                dos.write("\r\n".getBytes());

                // 在最后结尾添加
                byte[] end_data = ("--" + boundary + "--\r\n").getBytes();

                dos.write(end_data);
                dos.flush();

                int res = urlConnection.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    UploadSuccessBean uploadSuccessBean = parseUploadBean(urlConnection.getInputStream());
                    if (uploadSuccessBean.code == 0) {
                        // The file is deleted only after code 0, so any failed upload leaves it in
                        // place for a later call.
                        file.delete();
                        uploadSuccess = true;
                        GADCLog.i("【" + file.getAbsolutePath() + "】" + "upload success");
                    } else {
                        uploadSuccess = false;
                        GADCLog.e("【" + file.getAbsolutePath() + "】" + "upload success" + uploadSuccessBean.msg);
                    }
                }
            }
        } catch (Exception e) {
            uploadSuccess = false;
            GADCLog.e(e, "upload file【 " + file.getAbsolutePath() + "】error.");
        } finally {
            close(dos, urlConnection);
        }
        return uploadSuccess;

    }

    /**
     * Closes a request's body stream and drops its connection; a failure on the way is only
     * printed.
     */
    private static void close(DataOutputStream dos, HttpURLConnection urlConnection) {
        try {
            if (dos != null) {
                dos.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole body line by line, re-adding a newline after each, then parses it as JSON.
     * Missing code and msg fields become 0 and "" through optInt and optString; a body that is not
     * JSON yields code -1 and msg "failed". An IOException while reading propagates to the caller.
     */
    private static UploadSuccessBean parseUploadBean(InputStream inputStream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            result.append(line).append("\n");
        }

        try {
            JSONObject jSONObject = new JSONObject(result.toString());

            UploadSuccessBean uploadSuccessBean = new UploadSuccessBean(jSONObject.optInt("code"), jSONObject.optString("msg"));

            return uploadSuccessBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return new UploadSuccessBean(-1, "failed");
        }


    }


    /**
     * Runs on the caller's thread and encodes every value, unlike doUploadSingleContent. On a 200
     * reply with code 0 it stores the reply's result object in shared preferences under the openid
     * from the map; failures are reported through upload with code "3000".
     */
    public static void doMpayRecomm(Context context, Map<String, String> content) {

        StringBuilder contentBuilder = new StringBuilder();
        boolean first = true;
        Set<Map.Entry<String, String>> datas = content.entrySet();
        for (Map.Entry<String, String> o : datas) {
            if (first) {
                first = false;
            } else {
                contentBuilder.append("&");
            }

            String key = o.getKey();
            contentBuilder.append(key);
            contentBuilder.append("=");

            try {
                contentBuilder.append(URLEncoder.encode(String.valueOf(o.getValue()), CHARSET));
            } catch (Throwable e1) {
                contentBuilder.append(o.getValue());
            }

        }

        // The logged string is the form before encryption.
        GADCLog.d("GADCSDKApi:doMpayRecomm-" + contentBuilder.toString());

        //上传网络
        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        try {
            // 4.1 设置编码&读写空&无缓冲
            URL url = new URL(AppDebugConfigHelper.pointed(HOST_MPAYRECOMM));
            urlConnection = (HttpURLConnection) url.openConnection();


            if (urlConnection instanceof HttpsURLConnection) {

                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    // Returns without reporting, unlike the failures caught below.
                    return;
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{"beacon.vendor.example"}));
            }

            // Shorter 10-second timeouts than the 30-second ones used for content and file
            // uploads.
            urlConnection.setReadTimeout(10 * 1000); //接收数据超时
            urlConnection.setConnectTimeout(10 * 1000); //连接服务端超时

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            //禁止缓存
            urlConnection.setUseCaches(false);

            //设置编码
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", CHARSET);
            //设置Content-Type
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);

            // 4.3: 参数构建&加密
            // 4.2 请求

            dos = new DataOutputStream(urlConnection.getOutputStream());


            dos.write(("data=" + URLEncoder.encode(GADCAESUtils.encrypt(contentBuilder.toString()), "UTF-8")).getBytes(CHARSET));
            dos.flush();

            int res = urlConnection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                GADCLog.i("doMpayRecomm success ");
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), CHARSET));
                String line;
                StringBuilder result = new StringBuilder();
                // Lines are joined with no separator, which leaves JSON content unchanged.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                GADCLog.d("doMpayRecomm success " + result.toString());
                JSONObject json = new JSONObject(result.toString());
                if (json.has("code")) {
                    int code = json.optInt("code");
                    if (code == 0) {
                        // getJSONObject throws if result is missing or not an object; that lands
                        // in the catch below and is reported as "3000".
                        JSONObject resutlJSON = json.getJSONObject("result");

                        // The stored map of openid to result is reloaded and merged. If it is
                        // missing or not valid JSON, an empty object is used. Example: stored
                        // {"u1":{…}} with openid u2 keeps both entries; openid u1 replaces the old
                        // entry.
                        String pageResult = GADCPreferences.getZTSharedPrefs(context, "mpayrecomm_page_result");
                        JSONObject data = null;
                        try {
                            data = new JSONObject(pageResult);
                        } catch (Throwable throwable) {

                            data = new JSONObject();
                        }
                        String openid = content.get("openid");
                        // With an empty or absent openid nothing is added, but the stored map is
                        // still written back unchanged.
                        if (!TextUtils.isEmpty(openid)) {
                            data.put(openid, resutlJSON);
                        }
                        GADCPreferences.setZTSharedPrefs(context, "mpayrecomm_page_result", data.toString());


                    }
                }
            }

        } catch (Throwable e) {
            GADCLog.e(e, "doMpayRecomm  error.");
            upload(context, "3000", e);
        } finally {
            close(dos, urlConnection);
        }

    }

    /**
     * Wraps the exception message and the given code into JSON and sends it as event "pt.2001"
     * through GADCSDKApi. Any failure while reporting is only printed, so reporting never throws
     * back into the caller's catch block.
     */
    private static void upload(Context context, String code, Throwable e) {
        try {

            JSONObject data = new JSONObject();
            // getMessage may be null, in which case JSONObject.put removes the key and the event
            // carries only the code.
            data.put("msg", e.getMessage());
            data.put("code", code);

            GADCSDKApi.instance(context).event("pt.2001", data.toString(), 1, true);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Runs on the caller's thread and returns false on every path, including a failed socket
     * factory, any exception and a successful reply. The outcome is passed on only through the
     * IGADCBase events and the "3001" report.
     */
    public static boolean dologinSearch(Context context, Map<String, String> content, String suffix) {

        StringBuilder contentBuilder = new StringBuilder();
        boolean first = true;
        Set<Map.Entry<String, String>> datas = content.entrySet();
        for (Map.Entry<String, String> o : datas) {
            if (first) {
                first = false;
            } else {
                contentBuilder.append("&");
            }

            String key = o.getKey();
            contentBuilder.append(key);
            contentBuilder.append("=");

            try {
                contentBuilder.append(URLEncoder.encode(String.valueOf(o.getValue()), CHARSET));
            } catch (Throwable e1) {
                contentBuilder.append(o.getValue());
            }

        }

        GADCLog.d("GADCSDKApi:dologinSearch-" + contentBuilder.toString());
        //上传网络
        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        try {
            // 4.1 设置编码&读写空&无缓冲
            URL url = new URL(AppDebugConfigHelper.pointed(HOST_LOGINSEARCH));
            urlConnection = (HttpURLConnection) url.openConnection();


            if (urlConnection instanceof HttpsURLConnection) {

                SSLSocketFactory sslSocketFactory = GADCSSLContext.createSSLSocketFactory();
                if (sslSocketFactory == null) {
                    GADCLog.e("sslSocketFactory is null...");
                    return false;
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new GADCSafeHostVerifier(new String[]{"beacon.vendor.example"}));
            }

            urlConnection.setReadTimeout(10 * 1000); //接收数据超时
            urlConnection.setConnectTimeout(10 * 1000); //连接服务端超时

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            //禁止缓存
            urlConnection.setUseCaches(false);

            //设置编码
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", CHARSET);
            //设置Content-Type
            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);
            // Chunked streaming here matches doUploadSingleContent; doMpayRecomm does not set it.
            urlConnection.setChunkedStreamingMode(0);

            // 4.3: 参数构建&加密
            // 4.2 请求
            dos = new DataOutputStream(urlConnection.getOutputStream());

            dos.write(("data=" + URLEncoder.encode(GADCAESUtils.encrypt(contentBuilder.toString()), "UTF-8")).getBytes(CHARSET));
            dos.flush();

            int res = urlConnection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                GADCLog.i("dologinSearch success ");
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), CHARSET));
                String line;
                StringBuilder result = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                GADCLog.d("dologinSearch success " + result.toString());
                JSONObject json = new JSONObject(result.toString());
                if (json.has("code")) {
                    int code = json.optInt("code");
                    if (code == 0) {
                        JSONObject resutlJSON = json.getJSONObject("result");
                        // A nested result code of 1 fires "pt_1010" and returns early; any other
                        // result fires "1010". Both events carry the caller's suffix.
                        if (resutlJSON.has("code") && resutlJSON.optInt("code") == 1) {
                            IGADCBase.getInstance().onGAEvent("pt_1010", suffix);
                            return false;
                        }
                        IGADCBase.getInstance().onGAEvent("1010", suffix);
                    }
                }
            }
        } catch (Throwable e) {
            GADCLog.e(e, "dologinSearch  error.");
            // Any Throwable, including JSON errors from the reply, is reported through upload with
            // code "3001".
            upload(context, "3001", e);
        } finally {
            close(dos, urlConnection);
        }


        return false;
    }


    /**
     * Holds the code and msg fields from a server reply as parsed by parseUploadBean. Callers
     * treat code 0 as success, and -1 is produced locally when the reply is not valid JSON.
     */
    public static class UploadSuccessBean implements Serializable {
        public int code;
        public String msg;

        public UploadSuccessBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
