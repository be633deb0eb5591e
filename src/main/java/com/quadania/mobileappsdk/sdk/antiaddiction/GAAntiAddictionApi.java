/*
 * Shows anti-addiction dialogs and runs a timed heartbeat, driven by the server's "realname" data
 * in login and payment responses. loginAntiAddictionResponse and payAntiAddictionResponse read a
 * reject code, which rejectToView maps to a dialog type for gotoAntiAddictionView. Login also
 * stores duration and intval, and a nonzero intval starts activeRunnable on the main handler. That
 * runnable posts a signed report every intval minutes, and each reply can stop the loop or raise
 * another dialog. The static isShowing flag lets only one dialog open at a time, and
 * GAAntiAddictionDialog.dismiss clears it.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GAAntiAddictionApi {

    /**
     * Main-looper handler, so active() and each re-post of the heartbeat runnable run on the UI
     * thread.
     */
    private Handler mGAAAMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One minute in milliseconds, multiplied by intval; for example, intval 5 gives a 300000 ms
     * delay.
     */
    private static final int delayMillis = 60 * 1000;

    /**
     * Login sets this from realname.intval, and login start and clear() reset it to 0. The
     * runnable and the network callback both read it to decide whether the heartbeat goes on.
     */
    public static volatile int intval = 0; //心跳间隔（分钟），为0时不发送
    /**
     * Minutes shown in the type 4 prompt text; when it is 0, that dialog shows only the one-hour
     * text.
     */
    public static int duration = 0;
    /**
     * Gate that lets one dialog open at a time. gotoAntiAddictionView sets it, and
     * GAAntiAddictionDialog.dismiss or an unmapped type clears it.
     */
    public static boolean isShowing = false;
    private static volatile GAAntiAddictionApi instance;
    private GAAntiAddictionDialog mGAAntiAddictionDialog;
    private GAAntiAddictionForceDialog mGAAntiAddictionForceDialog;
    private GARealNameDialog mGARealNameDialog;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create only one
     * instance.
     */
    public static GAAntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (GAAntiAddictionApi.class) {
                if (instance == null) {
                    instance = new GAAntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * 跳转防沉迷界面
     * type   0-关闭当前防沉迷弹框 5、9-强制弹框 6、7-实名弹框 1、2、3、4、8-提示弹框
     */
    public synchronized void gotoAntiAddictionView(Context context, int type) {
        // While the flag is set, only type 0 does anything: it dismisses the first showing dialog,
        // checking forced, then real-name, then prompt. Any other type is dropped, not queued.
        if (isShowing) {
            if (type == 0) {
                if (mGAAntiAddictionForceDialog != null && mGAAntiAddictionForceDialog.isShowing()) {
                    mGAAntiAddictionForceDialog.dismiss();
                } else if (mGARealNameDialog != null && mGARealNameDialog.isShowing()) {
                    mGARealNameDialog.dismiss();
                } else if (mGAAntiAddictionDialog != null && mGAAntiAddictionDialog.isShowing()) {
                    mGAAntiAddictionDialog.dismiss();
                }
            }
            return;
        } else {
            // The flag is set before the branch is chosen, and each branch replaces its field with
            // a freshly built dialog.
            isShowing = true;
            //强制退出
            if (5 == type
                    || 9 == type) {
                if (mGAAntiAddictionForceDialog != null && mGAAntiAddictionForceDialog.isShowing()) {
                    return;
                }
                mGAAntiAddictionForceDialog = new GAAntiAddictionForceDialog(context);
                mGAAntiAddictionForceDialog.setType(type);
                mGAAntiAddictionForceDialog.show();
            } else if (6 == type
                    || 7 == type) {
                if (mGARealNameDialog != null && mGARealNameDialog.isShowing()) {
                    return;
                }
                mGARealNameDialog = new GARealNameDialog(context);
                mGARealNameDialog.setType(type);
                mGARealNameDialog.show();
            } else if (1 == type
                    || 2 == type
                    || 3 == type
                    || 4 == type
                    || 8 == type) {
                if (mGAAntiAddictionDialog != null && mGAAntiAddictionDialog.isShowing()) {
                    return;
                }
                mGAAntiAddictionDialog = new GAAntiAddictionDialog(context);
                mGAAntiAddictionDialog.setType(type);
                mGAAntiAddictionDialog.show();
            } else {
                // Types with no dialog reset the flag so they don't block later calls. For
                // example, type 0 arriving while nothing is showing ends here.
                isShowing = false;
            }
        }
    }

    /**
     * 根据reject出现弹框
     */
    private void rejectToView(int rejectType) {
        // Maps a server reject code to a dialog type; for example, reject 3 and 13 both open
        // forced type 5, and reject 5 opens prompt type 3. Codes not listed here, such as 8–11, do
        // nothing.
        if (0 == rejectType) { //正常
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 0);
        } else if (1 == rejectType) { //强提示用户是否实名制
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 4);
        } else if (2 == rejectType) {
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 6);
        } else if (3 == rejectType) {
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 5);
        } else if (4 == rejectType) { //跳转实名注册
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 7);
        } else if (5 == rejectType) { //友情提示，防沉迷充值限额
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 3);
        } else if (6 == rejectType) { //友情提示，防沉迷充值限额
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 1);
        } else if (7 == rejectType) { //友情提示，防沉迷充值限额
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 2);
        } else if (12 == rejectType) {
            // For codes 12 and 14, when real-name auth is available, the heartbeat is cleared and
            // the SDK's real-name flow runs instead of a dialog.
            if (IZTLibBase.getInstance().isHasRealNameAuth()) {
                clear();
                IZTLibBase.getInstance().realNameAuth();
            } else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 9);
            }
        } else if (13 == rejectType) {
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 5);
        } else if (14 == rejectType) { //渠道登录的账号，禁止支付
            if (IZTLibBase.getInstance().isHasRealNameAuth()) {
                clear();
                IZTLibBase.getInstance().realNameAuth();
            } else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 8);
            }
        }
    }

    /**
     * 支付接口返回的防沉迷操作
     */
    public void payAntiAddictionResponse(JSONObject response) {
        try {
            JSONObject data;
            // Only realname.reject is used here; with no reject key nothing happens, and reject 0
            // closes the current dialog. Parse errors are logged, not thrown.
            if (response.has("realname")) {
                data = response.getJSONObject("realname");
                int reject = 0;
                if (data.has("reject")) {
                    reject = data.optInt("reject");
                    rejectToView(reject);
                }
            }
        } catch (Throwable throwable) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:payAntiAddictionResponse-" + throwable.getMessage());
        }
    }

    /**
     * 登录接口返回的防沉迷操作
     */
    public void loginAntiAddictionResponse(JSONObject response) {
        // Reset first, so a response without realname.intval leaves the heartbeat cancelled below.
        intval = 0;
        try {
            JSONObject data;
            if (response.has("entity")) {
                data = response.getJSONObject("entity");
                if (data.has("openid")) {
                    String openid = data.optString("openid");
                    //非联运账号关闭当前防沉迷弹框
                    if (!openid.startsWith("1-")) {
                        gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 0);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            JSONObject data;
            if (response.has("realname")) {
                data = response.getJSONObject("realname");
                int reject = 0;
                if (data.has("reject")) {
                    // duration and intval are read only when reject is present, and they are kept
                    // in statics for the dialog text and the heartbeat.
                    if (data.has("duration")) {
                        duration = data.optInt("duration");
                    }
                    if (data.has("intval")) {
                        intval = data.optInt("intval");
                    }
                    reject = data.optInt("reject");
                    rejectToView(reject);
                }
            }
        } catch (Throwable throwable) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:loginAntiAddictionResponse-" + throwable.getMessage());
        }
        // time_begin is set in both branches, so the first report covers the time since login.
        // postActive sends the first beat intval minutes later, not at once.
        if (0 == intval) {
            cancelActive();
            time_begin = System.currentTimeMillis();
        } else {
            time_begin = System.currentTimeMillis();
            postActive();
        }
    }

    /**
     * Millisecond start of the current report window, sent as time_begin. It is reset after login
     * and after each reply whose code is 0.
     */
    private long time_begin = 0;

    /**
     * 发送实时数据
     */
    private void active() {
        // The stored accid is used as the openid. Without one no request is sent, but
        // activeRunnable still re-posts itself.
        final String openid = IZTLibBase.getUserInfo().get("accid");
        if (TextUtils.isEmpty(openid)) {
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GAAntiAddictionApi:active：openid is null");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        params.put("openid", openid);
        params.put("game_type", "2");
        // timespan is the interval in minutes, and time_end is now, so each report spans
        // time_begin to the send time.
        params.put("timespan", "" + intval);
        params.put("time_begin", "" + time_begin);
        params.put("time_end", "" + System.currentTimeMillis());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));

        // account_type is added only when entity parses as JSON and has that key; any parse
        // failure is ignored and the request goes without it.
        String datastr = IZTLibBase.getUserInfo().get("entity");
        try {
            JSONObject data = new JSONObject(datastr);
            if (data.has("account_type")) {
                params.put("account_type", "" + data.optInt("account_type"));
            }
        } catch (Throwable throwable) {

        }
        // The signature is taken after all fields, account_type included, and before sign is
        // added, so sign is not part of its own input.
        String sign = sign(params);
        params.put("sign", sign);
        ZTPostBuilder builder = (ZTPostBuilder) ZTHttpService.post().url(ZTConsts.Config.CERTIFICATION_ACTIVE);
        builder.addParams(params);
        builder.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {

            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                super.onSuccess(bean);
                String data = bean.rawResponse;
                int code = bean.errorCode;
                try {
                    // These checks run again because the reply may arrive after clear(), logout or
                    // an account switch; a stale reply is then ignored.
                    if (0 == intval) {
                        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：intval==0");
                        return;
                    }
                    //判断是否还是该账号
                    if (TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid"))
                            || !openid.equals(IZTLibBase.getUserInfo().get("accid"))) {
                        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：openid change or is null");
                        return;
                    }
                    GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：" + data);
                    JSONObject jsonO = new JSONObject(data);
                    // The bean's errorCode is replaced by the raw JSON's code field; when code is
                    // missing it becomes -1 and nothing further is done.
                    code = -1;
                    if (jsonO.has("code")) {
                        code = jsonO.getInt("code");
                    }
                    if (0 == code) { //成功
                        time_begin = System.currentTimeMillis();
                        int stop = 0;
                        int reject = 0;
                        JSONObject dataJo;
                        if (jsonO.has("data")) {
                            dataJo = jsonO.getJSONObject("data");
                            if (dataJo.has("stop")) {
                                stop = dataJo.optInt("stop");
                            }
                            // By the time this reply arrives, activeRunnable has already re-posted
                            // itself, so cancelActive removes that pending run and ends the loop.
                            if (1 == stop) { //停止发送心跳包
                                cancelActive();
                                return;
                            }
                            if (dataJo.has("reject")) {
                                reject = dataJo.optInt("reject");
                            }
                            // reject defaults to 0 when absent, which routes to type 0 and closes
                            // any showing dialog.
                            rejectToView(reject);
                        }
                    }
                } catch (Throwable throwable) {

                }
            }

            @Override
            public void onServerFailure(int reasonCode, String msg) {
                super.onServerFailure(reasonCode, msg);
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:active-onNetFailure：" + e.getMessage());
            }
        });
    }


    /**
     * 开启发送心跳包接口
     */
    private Runnable activeRunnable = new Runnable() {
        // Sends one beat, then re-posts itself using the current intval, so a later login's
        // interval applies to the next delay. intval 0 ends the chain.
        @Override
        public void run() {
            active();
            if (0 == intval) {//强制停止
                return;
            }
            mGAAAMainHandler.postDelayed(this, intval * delayMillis);
        }
    };

    private void postActive() {
        // Removes any pending run first, so repeated logins keep a single chain instead of
        // stacking them.
        cancelActive();
        if (0 == intval) {
            return;
        }

        mGAAAMainHandler.postDelayed(activeRunnable, intval * delayMillis);
    }

    /**
     * 停止取消发送心跳包接口
     */
    public void cancelActive() {
        try {
            mGAAAMainHandler.removeCallbacks(activeRunnable);
        } catch (Throwable throwable) {
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:cancelActive-" + throwable.getMessage());
        }
    }

    /**
     * Sorts the entries by key with String.compareTo, then appends only the values (keys are left
     * out) in that order. The built string goes to Md5Util.encode, and an exception leaves it as
     * the empty initial value.
     */
    private String sign(final Map<String, String> map) {
        String resultString = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                    map.entrySet());
            // 对所有传入参数按照字段名的 ASCII 码从小到大排序（字典序）
            Collections.sort(infoIds,
                    new Comparator<Map.Entry<String, String>>() {
                        @Override
                        public int compare(Map.Entry<String, String> o1,
                                           Map.Entry<String, String> o2) {
                            return (o1.getKey()).compareTo(o2.getKey());
                        }
                    });

            // 按排序后的顺序拼接参数值
            StringBuilder sbuiler = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                String value = (String) item.getValue();
                sbuiler.append(value);
            }
            String patner = sbuiler.toString();
            resultString = patner + sbuiler.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return Md5Util.encode(resultString);
    }

    /**
     * Setting intval to 0 makes any reply still in flight skip its handling, and cancelActive
     * removes the pending beat.
     */
    public void clear() {
        intval = 0;
        cancelActive();
    }
}
