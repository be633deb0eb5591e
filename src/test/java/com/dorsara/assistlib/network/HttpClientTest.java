package com.dorsara.assistlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorsara.assistlib.common.AppDebugConfigHelper;
import com.dorsara.assistlib.common.SecretHelper;
import com.dorsara.assistlib.network.callback.ZTGloableInterceptor;
import com.dorsara.mobile.base.BaseNetCallback;
import com.dorsara.mobile.netmodel.PassportTimeResBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private HttpServer server;
    private final Map<String, String> received = new TreeMap<>();
    private String receivedHeader;
    private int status;
    private String reply;

    /** Signs like the app: time and device id added, then the sign over all of them. */
    private static class SigningInterceptor implements ZTGloableInterceptor {
        @Override
        public int protocolInterceptor(int protocol) {
            return protocol;
        }

        @Override
        public Map<String, Object> headersInterceptor(Map<String, Object> headers) {
            headers.put("os", "2");
            return headers;
        }

        @Override
        public Map<String, Object> paramsInterceptor(Map<String, Object> params) {
            params.put("device_id", "dev-1");
            Map<String, String> strings = new HashMap<>();
            for (Map.Entry<String, Object> e : params.entrySet()) strings.put(e.getKey(), String.valueOf(e.getValue()));
            params.put("sign", SecretHelper.md5Java(strings, "rand-key"));
            return params;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            receivedHeader = exchange.getRequestHeaders().getFirst("os");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            synchronized (received) {
                for (String pair : body.toString("UTF-8").split("&")) {
                    String[] kv = pair.split("=", 2);
                    received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(AppDebugConfigHelper.API_HOST_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        SigningInterceptor interceptor = new SigningInterceptor();
        HttpClient.init(new OkHttpClient(), interceptor, interceptor);
    }

    @After
    public void stopServer() {
        System.clearProperty(AppDebugConfigHelper.API_HOST_SETTING);
        server.stop(0);
    }

    /** The app's own URL: the setting sends it to the server on this machine. */
    private String url() {
        return "https://app3.vendor-cn.example/common/dorratec-time";
    }

    private static class Recorder extends BaseNetCallback<PassportTimeResBean> {
        PassportTimeResBean accepted;
        Integer errorCode;
        String errorMsg;
        Boolean finished;

        @Override
        public boolean onSuccess(Request request, PassportTimeResBean bean) {
            if (!super.onSuccess(request, bean)) return false;
            accepted = bean;
            return true;
        }

        @Override
        public void onError(Request request, int code, String msg) {
            errorCode = code;
            errorMsg = msg;
        }

        @Override
        public void onFinish(Request request, boolean success) {
            finished = success;
        }
    }

    private static void awaitFinish(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (recorder.finished == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsInterceptedSignedParamsAndParsesTheDataObject() throws Exception {
        status = 200;
        reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"server_time\":1766000000,\"dorratec_time\":5}}";
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_version", "1.0.0");
        params.put("skipped", null);
        Recorder recorder = new Recorder();

        HttpClient.getInstance().params(params).url(url()).enqueue(recorder);
        awaitFinish(recorder);

        assertEquals("2", receivedHeader);
        assertEquals("1.0.0", received.get("app_version"));
        assertEquals("dev-1", received.get("device_id"));
        assertFalse(received.containsKey("skipped"));
        Map<String, String> unsigned = new HashMap<>(received);
        String sign = unsigned.remove("sign");
        assertEquals(SecretHelper.md5Java(unsigned, "rand-key"), sign);
        assertTrue(recorder.finished);
        assertEquals(1766000000L, recorder.accepted.getData().get(0).getServer_time());
    }

    @Test
    public void failingStatusReachesTheErrorPath() throws Exception {
        status = 503;
        reply = "down";
        Recorder recorder = new Recorder();

        HttpClient.getInstance().params(new HashMap<>()).url(url()).enqueue(recorder);
        awaitFinish(recorder);

        assertEquals(Integer.valueOf(503), recorder.errorCode);
        assertNull(recorder.accepted);
        assertFalse(recorder.finished);
    }

    @Test
    public void rejectedBusinessCodeIsNotAccepted() throws Exception {
        status = 200;
        reply = "{\"code\":1072,\"msg\":\"token expired\"}";
        Recorder recorder = new Recorder();

        HttpClient.getInstance().params(new HashMap<>()).url(url()).enqueue(recorder);
        awaitFinish(recorder);

        assertEquals(Integer.valueOf(1072), recorder.errorCode);
        assertEquals("token expired", recorder.errorMsg);
        assertNull(recorder.accepted);
        assertFalse(recorder.finished);
    }
}
