/*
 * Opens the in-app page that a push notification click or a deep link points to, then finishes the
 * host activity. onActivityCreated reads the target either from the push SDK's click result or
 * from the launching intent's URI query, and routeRedirect turns it into one or more navigator
 * calls. Closing is immediate for every target except an auto-login one. For that target,
 * requestAutoLogin keeps the screen open until its network callback picks account selection or
 * game selection and then closes it.
 */
package com.dorsara.mobile.ui.splash;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorsara.assistlib.common.ZTLog;
import com.dorsara.assistlib.network.HttpClient;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.BaseFragment;
import com.dorsara.mobile.base.BaseNetCallback;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.netmodel.AccountAutoLoginResBean;
import com.dorsara.mobile.ui.RedirectNavigator;
import com.dorsara.mobile.ui.game.GameListFragment;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class NotifyDetailFragment extends BaseFragment {


    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onToolbarMenuItemClick(@NotNull MenuItem menuItem) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts true so that any path that does not ask to stay open finishes the host; only
        // routeRedirect with an auto_login target sets it to false.
        boolean isCloseSelf = true;
        // A non-null result means the activity was started by a push click; its custom content is
        // parsed as a JSON object holding a jump_target key.
        XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(getHostActivity());
        if (clickedResult != null) {
            String json = clickedResult.getCustomContent();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.has("jump_target")) {
                    return;
                }
                String jumpTarget = jsonObject.getString("jump_target");
                GammApplication.instance.addLog("target from onActivityStarted =" + jumpTarget);
                ZTLog.d("target from onActivityStarted =" + jumpTarget);
                isCloseSelf = routeRedirect(jumpTarget);
            } catch (Exception e) {
            }
        } else {
            // Otherwise the deep link is read: redirect_type 1 routes by keyword, and 2 opens a
            // navigator target unless the uri is auto_login. With no URI both helpers return an
            // empty string, which matches neither type, so the screen simply closes.
            Uri uri = getHostActivity().getIntent().getData();
            String redirectType = getRedirectType(uri);
            String redirectUri = getRedirectUri(uri);
            ZTLog.d("target from uri = " + redirectUri);
            if ("1".equals(redirectType) && redirectUri != null) {
                isCloseSelf = routeRedirect(redirectUri);
            } else if ("2".equals(redirectType)) {
                if (!"auto_login".equals(redirectUri)) {
                    openRedirectTarget(redirectUri);
                } else {
                    isCloseSelf = routeRedirect(redirectUri);
                }
            }
        }


        // Skipped while an auto-login request is pending, because that request's callbacks close
        // the screen themselves.
        if (isCloseSelf) {
            closeSelf();
        }

    }

    /**
     * Prefers the host activity from BaseFragment and falls back to the framework's getActivity;
     * if both are null, for example after detach, nothing happens.
     */
    private void closeSelf() {
        if (getHostActivity() != null) {
            getHostActivity().finish();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gamm_notify_detail, null);
    }

    /**
     * Returns an empty string when there is no URI, but a URI without the redirect_type parameter
     * yields null from getQueryParameter.
     */
    public String getRedirectType(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getQueryParameter("redirect_type");
    }

    public String getRedirectUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getQueryParameter("redirect_uri");
    }

    /**
     * Hands the raw redirect_uri string to RedirectNavigator.openTarget with this fragment as the
     * source and false as the flag.
     */
    void openRedirectTarget(String registerType) {
        RedirectNavigator.INSTANCE.openTarget(this, registerType, false);
    }

    /**
     * 跳转平台指定页面
     *
     * @return 是否需要关闭当前页面
     */
    boolean routeRedirect(String target) {
        // Checks are independent substring matches, so a target containing several keywords, such
        // as "message_list,account_list", opens each matching page in this order.
        if (target.contains("trusteeship_notice")) {
            //群组列表页
            RedirectNavigator.INSTANCE.openTrusteeshipNotice(this);
        }
        if (target.contains("trusteeship_promoter")) {
            //代入玩家列表页
            RedirectNavigator.INSTANCE.openTrusteeshipPromoter(this);
        }
        if (target.contains("trusteeship_receiver")) {
            //接入玩家列表页
            RedirectNavigator.INSTANCE.openTrusteeshipReceiver(this);
        }
        if (target.contains("message_list")) {
            //消息列表
            RedirectNavigator.INSTANCE.openMessageList(this);
        }
        if (target.contains("account_list")) {
            //游戏账号列表页
            RedirectNavigator.INSTANCE.openAccountList(this);
        }
        if (target.contains("kickout_role_list")) {
            //游戏角色列表页
            boolean isHasSelectedZone = hasSelectedZone();
            if (isHasSelectedZone) {
                new XRouter.Builder().from(this).build().to("gamm://selectedzone").go();
            } else {

                new XRouter.Builder().from(this).build().to("gamm://gamelist?" + GameListFragment.Companion.getFromTypeKey() + "=1").go();
            }
        }
        if (target.contains("feedback_im_list")) {
            //反馈列表
            RedirectNavigator.INSTANCE.openFeedbackList(this);
        }
        if (target.contains("recharge_list")) {
            //充值列表
        }
        // True means the caller should close the screen; e.g. "account_list" returns true, while
        // "auto_login" returns false because requestAutoLogin closes the screen when its request
        // finishes.
        boolean autoLoginFailed = true;
        if (target.contains("auto_login")) {
            //账号自动登录
            autoLoginFailed = false;
            requestAutoLogin();
        }

        return autoLoginFailed;
    }

    /**
     * A zone counts as selected when one is stored, as the login and the game helper decide.
     */
    public boolean hasSelectedZone() {
        // Without a DAO session no zone counts as selected; otherwise any stored row does, e.g. a
        // count of 1 returns true.
        if (GammApplication.Companion.getDaoSession() == null) {
            return false;
        }
        return GammApplication.Companion.getDaoSession().getSelectedZoneBeanDao().count() > 0;
    }

    /**
     * 请求自动登录账号列表
     */
    void requestAutoLogin() {
        // Sends an empty parameter map asynchronously, and each overridden callback below ends by
        // closing the screen, so it does not stay open after the request ends.
        HashMap<String, Object> reqMap = new HashMap<>();
        HttpClient.getInstance()
                .params(reqMap)
                .url("https://api.example/auto-login/accounts")
                .enqueue(new BaseNetCallback<AccountAutoLoginResBean>() {
                    @Override
                    public boolean onSuccess(Request request, AccountAutoLoginResBean reqData) {
                        // The base class decides whether the response is usable; when it is not,
                        // the screen closes without navigating.
                        boolean isRightData = super.onSuccess(request, reqData);
                        if (!isRightData) {
                            closeSelf();
                            return false;
                        }
                        int accountCount = 0;
                        // Only the first data entry's lists is counted; e.g. one entry with two
                        // accounts gives 2 and opens account selection, while empty or missing
                        // data gives 0 and falls back to the game list.
                        if (reqData != null
                                && reqData.getData() != null
                                && reqData.getData().size() > 0
                                && reqData.getData().get(0) != null
                                && reqData.getData().get(0).getLists() != null
                                && reqData.getData().get(0).getLists().size() > 0) {
                            accountCount = reqData.getData().get(0).getLists().size();
                        }
                        if (accountCount > 0) {
                            RedirectNavigator.INSTANCE.openAccountSelect(reqData);
                        } else {
                            // 游戏列表
                            GammApplication.instance.openGameSelect(NotifyDetailFragment.this);
                        }
                        // Runs after either navigation call, so the notification screen is
                        // finished in both branches.
                        closeSelf();
                        return true;
                    }

                    @Override
                    public void onFailure(Request request, Throwable throwable) {
                        super.onFailure(request, throwable);
                        closeSelf();
                    }

                    @Override
                    public void onError(Request request, int errorCode, String errorMsg) {
                        super.onError(request, errorCode, errorMsg);
                        closeSelf();
                    }
                });

    }
}
