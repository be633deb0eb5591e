/*
 * Keeps one process-wide WebSocket connection to a fixed endpoint and reacts to commands received
 * on it. The private constructor builds the client once, and connect must be called afterwards to
 * open it. On every open a heartbeat timer starts and an init message carrying the stored sn value
 * is sent. Incoming text or binary frames are parsed as JSON. Command 3 triggers an auto-login
 * account request when the app is in the background, opening account selection if accounts come
 * back. disconnect stops the socket and the heartbeat timer.
 */
package com.dorsara.mobile.websocket;

import android.app.Activity;
import android.text.TextUtils;

import com.dorsara.assistlib.common.NoProguard;
import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.common.ZTLog;
import com.dorsara.assistlib.network.HttpClient;
import com.dorsara.mobile.base.BaseNetCallback;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean;
import com.dorsara.mobile.ui.RedirectNavigator;
import com.dorsara.mobile.util.MessageCodec;
import com.dorsara.mobile.util.ZTAppUtil;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONObject;

public class ZTWebSockectApi {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ZTWebSockectApi instance;
    /**
     * Static and set only by initWebSocket; it stays null if building the client threw, which
     * turns connect and sendText into no-ops.
     */
    private static WebSocketClient socket;
    /**
     * Replaced on each open and cleared by disconnect; a Timer runs its tasks on its own
     * background thread.
     */
    Timer heartbeatTimer;

    /**
     * The first call builds the instance and, through the constructor, the socket; later calls
     * return without taking the lock.
     */
    public static ZTWebSockectApi getInstance(){
        if (instance == null) {
            synchronized (ZTWebSockectApi.class) {
                if (instance == null) {
                    instance = new ZTWebSockectApi();
                }
            }
        }
        return instance;
    }


    private ZTWebSockectApi(){
        GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:ZTWebSockectApi-init");
        initWebSocket();
    }




    /**
     * Does nothing when initialisation failed; otherwise it asks the client to open the
     * connection, and the open callback then starts the heartbeat.
     */
    public void connect() {
        if (socket != null) {
            GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onConnect");
            socket.startConnect();
        }
    }


    private void initWebSocket() {
        try {
            // pingInterval adds protocol-level pings every 5 seconds, separate from the
            // application heartbeat that is sent every 10 seconds.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .pingInterval(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            String url = "wss://ws.example/ws";
            // Auto-reconnect is enabled, so onOpen can run more than once; startHeartbeat handles
            // that by replacing any running timer.
            socket = new WebSocketClient
                    .WebSocketClientBuilder(GammApplication.Companion.getAppContext())
                    .url(url)
                    .setAutoReconnect(true)
                    .setClient(client).build();
            socket.addListener(new WebSocketListener() {
                @Override
                public void onOpen(Response response) {
                    super.onOpen(response);
                    // The heartbeat starts before the init message that reports the stored sn
                    // value.
                    startHeartbeat();
                    sendInitMessage();
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:connect-" + response.toString());
                }

                @Override
                public void onMessage(String text) {
                    super.onMessage(text);
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onMessage-" + text);
                    handleMessage(text);
                }

                @Override
                public void onMessage(ByteString byteString) {
                    super.onMessage(byteString);
                    // Binary frames are Base64-encoded into a string before handling, so they go
                    // through the same JSON check as text frames.
                    handleMessage(byteString.base64());
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onMessageByteString-" + byteString.toString());
                }

                @Override
                public void onReconnect() {
                    super.onReconnect();
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onReconnect-");
                }

                @Override
                public void onClosing(int code, String reason) {
                    super.onClosing(code, reason);
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onClosing-" + code + "--" + reason);
                }

                @Override
                public void onClosed(int code, String reason) {
                    super.onClosed(code, reason);
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onClosed-" + code + "--" + reason);
                }

                @Override
                public void onFailure(Throwable t, Response response) {
                    super.onFailure(t, response);
                    GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onFailure-");
                }
            });
        } catch (Throwable e) {
            // Because Throwable is caught, a failure building the client does not escape the
            // constructor; socket then stays null.
            GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onInitFailed-" + e.toString());
        }
    }


    /**
     * 长连接心跳
     */
    private void startHeartbeat() {

        // Cancels and drops any earlier timer so that a reconnect does not leave two heartbeats
        // running.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }

        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Command 1 with no id, so the message carries no data part; it is first sent 10 s
                // after open and then every 10 s.
                String msg = buildMessage(1, null);
                sendText(msg);
            }
        }, 10000L, 10000L);
    }

    /**
     * 建立连接后上报用户 id
     */
    private void sendInitMessage() {
        // Command 2 carrying the stored sn value; if nothing is stored, the id is empty and
        // buildMessage leaves data unset.
        String msg = buildMessage(2, SharedPreferencesCompat.get(GammApplication.Companion.getAppContext(),GammApplication.Companion.getDorratecSnKey(),""));
        sendText(msg);
    }

    private void handleMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                // Payloads that are not JSON objects, such as plain text or a JSON array, are
                // dropped before Gson sees them.
                if(!isJson(message)){
                    return;
                }
                MessageBeanRes res = new Gson().fromJson(message, MessageBeanRes.class);
                if (3 == res.cmd) { // 应用不在前台时请求自动登录账号
                    GiantSDKLog.getInstance().d("onReceiveMessage cmd = 3");
                    // The top activity comes from the last-activity reference, but the library
                    // instance's activity replaces it whenever that instance exists; with neither,
                    // the command is ignored.
                    Activity topActivity = null;
                    if(GammApplication.Companion.lastActivityRef() != null){
                        topActivity = GammApplication.Companion.lastActivityRef().get();
                    }
                    if (IZTLibBase.getInstance() == null) {
                        ZTLog.d("gotoAccountAutoLogin IZTLibBase getInstance is null");
                    }else {
                        topActivity = IZTLibBase.getInstance().getActivity();
                    }
                    if (topActivity == null) {
                        return;
                    }
                    // When the app is in the foreground, command 3 does nothing.
                    boolean isForeground = ZTAppUtil.isForeground(topActivity);
                    if (!isForeground) {
                        requestAutoLogin();
                    }
                }else if(2 == res.cmd){
                } else if (1==res.cmd){
                }

            } catch (Exception e) {
                GiantSDKLog.getInstance().d(WebSocketClient.TAG,"ZTWebSockectApi:onHandleMessageFailed-" + e.toString());
            }
        }
    }

    /**
     * Null responses are ignored; otherwise the navigator opens account selection.
     */
    void handleAutoLogin(AccountAutoLoginResBean reqData){
        if(reqData == null){
            return;
        }
        RedirectNavigator.INSTANCE.openAccountSelect(reqData);

    }

    /**
     * Unlike the fragment's request, this one has no game-selection fallback, so an unusable or
     * empty response ends without any navigation.
     */
    void requestAutoLogin() {
        HashMap<String, Object> reqMap = new HashMap<>();
        HttpClient.getInstance()
                .params(reqMap)
                .url("https://api.example/auto-login/accounts")
                .enqueue(new BaseNetCallback<AccountAutoLoginResBean>() {
                    @Override
                    public boolean onSuccess(Request request, AccountAutoLoginResBean reqData) {
                        boolean isRightData = super.onSuccess(request, reqData);
                        if (isRightData == false) {
                            return false;
                        }
                        int accountCount = 0;
                        // Counts only the first data entry's lists; e.g. two accounts there give 2
                        // and open account selection.
                        if (reqData != null && reqData.getData() != null && reqData.getData().size() > 0 && reqData.getData().get(0) != null && reqData.getData().get(0).getLists() != null && reqData.getData().get(0).getLists().size() > 0) {
                            accountCount = reqData.getData().get(0).getLists().size();
                        }
                        if (accountCount > 0) {
                            handleAutoLogin(reqData);
                        }
                        return true;
                    }

                    @Override
                    public void onFailure(Request request, Throwable throwable) {
                        super.onFailure(request, throwable);
                    }

                    @Override
                    public void onError(Request request, int errorCode, String errorMsg) {
                        super.onError(request, errorCode, errorMsg);
                    }
                });

    }

    // 判断是否是 json 结构
    public static boolean isJson(String value)  {
        // True only when the string parses as a JSON object; "[1]" or "abc" returns false, and
        // empty input returns false without parsing.
        if(TextUtils.isEmpty(value)){
            return false;
        }
        try {
            JSONObject jsonStr= new JSONObject(value);
            return true;
        } catch (Exception e) {
            return  false;
        }
    }

    private String buildMessage(int cmd, String id) {
        MessageBeanReq msg = new MessageBeanReq();
        // seq joins the stored token and the current time in milliseconds, e.g. token "abc" at
        // time 1700 gives "abc - 1700".
        msg.seq = SharedPreferencesCompat.get(
                GammApplication.Companion.getAppContext(),
                GammApplication.Companion.getDorratecTokenKey(),
                "") + " - " + System.currentTimeMillis();
        msg.cmd = cmd;
        // data is attached only for a non-empty id; an id that is not a number leaves data present
        // with sn_id at its default of 0.
        if (!TextUtils.isEmpty(id)) {
            msg.data = new MessageDateBeanReq();
            try {
                msg.data.sn_id = Long.parseLong(id);
            } catch (Exception e) {

            }
        }
        return MessageCodec.encode(msg);
    }


    /**
     * Gson fills these fields by name, so renaming one stops the matching key of incoming messages
     * from being read.
     */
    public static class MessageBeanRes implements NoProguard {
        public int cmd;
        public String code;
        public String msg;
        public String seq;
        public MessageDateBeanRes data;
    }

    public static class MessageDateBeanRes implements NoProguard {
        public String msg;
    }

    /**
     * Request shape built by buildMessage; cmd is 1 for the heartbeat and 2 for the init message.
     */
    public static class MessageBeanReq implements NoProguard {
        public int cmd;
        public String seq;
        public MessageDateBeanReq data;
    }

    public static class MessageDateBeanReq implements NoProguard {
        public long sn_id;
    }


    /**
     * Stops the socket before the timer and keeps both the instance and the socket object.
     */
    public void disconnect() {
        if (socket != null) {
             socket.stopConnect();
        }
        // After this branch the timer is always null.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }
    }

    /**
     * Drops the text when the socket was never built, and ignores the result of sendMessage.
     */
    private void sendText(String text) {
        if (socket != null) {
            socket.sendMessage(text);
        }
    }
}
