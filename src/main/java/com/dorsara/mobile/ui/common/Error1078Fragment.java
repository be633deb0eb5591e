/*
 * Shows an error screen with two buttons, and each one routes elsewhere and then finishes the host
 * activity. One button opens a "midempty" route carrying the current uid. The other submits a
 * verification for that uid, and on success it opens a "safeverify" route with the returned data
 * as JSON. Back presses are consumed, so the only way off this screen is through the buttons.
 */
package com.dorsara.mobile.ui.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorsara.assistlib.common.ActivityChecker;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.router.XRouter;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.AccountConstants;
import com.dorsara.mobile.base.BaseFragment;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.base.SafetyVerifyFragment;
import com.dorsara.mobile.base.VerifyCallback;
import com.dorsara.mobile.netmodel.VerifyTypeResBean;

import org.jetbrains.annotations.NotNull;

public class Error1078Fragment extends BaseFragment {
    @Override
    public void onNavigationClick() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The returned root is attached by the fragment framework, so
        // layout params from the container are not applied at inflate time.
        View root = inflater.inflate(R.layout.gamm_error_1078, null);
        root.findViewById(R.id.gamm_error1078_rebind).setOnClickListener(view -> startSafetyVerify());
        root.findViewById(R.id.gamm_error1078_unbind).setOnClickListener(view -> openMidEmpty());
        return root;
    }

    /**
     * Passes the application's current uid as the query value under EmptyMiddleFragment's uid key.
     * It starts the route for a result with the shared request code. Nothing happens when there is
     * no host activity.
     */
    public void openMidEmpty() {
        String token = GammApplication.Companion.getUid();
        ContainerActivity ct = getHostActivity();
        if (ct == null) return;
        new XRouter.Builder().from(this).build()
                .to("gamm://midempty?" + EmptyMiddleFragment.Companion.getUidKey() + "=" + token)
                .startForResult(AccountConstants.INSTANCE.getRequestCode());
        // The host is finished right after the route is started, not when a result comes back.
        ct.finish();
    }

    public void startSafetyVerify() {
        String token = GammApplication.Companion.getUid();
        ContainerActivity ct = getHostActivity();
        if (ct == null) return;
        // The outcome arrives asynchronously, so the host captured above may already be gone when
        // the callback runs.
        GammApplication.Companion.submitVerify(AccountConstants.INSTANCE.getVerifyType(), token, new VerifyCallback() {
            @Override
            public void onVerifyResult(boolean verifyResult, String uid, @org.jetbrains.annotations.Nullable VerifyTypeResBean verifyTypeResBean) {
                // Query pairs are joined with "&991&" instead of "&", giving
                // <dataKey>=<json>&991&<uidKey>=<uid>&991&<sceenKey>=<verifyType>.
                if (verifyResult) {
                    if (ActivityChecker.checkActivity(ct)) {
                        new XRouter.Builder().from(Error1078Fragment.this).build()
                                .to("gamm://safeverify?" + SafetyVerifyFragment.Companion.getDataKey() + "=" + new com.google.gson.Gson().toJson(verifyTypeResBean) + "&991&"
                                        + SafetyVerifyFragment.Companion.getUidKey() + "=" + uid + "&991&"
                                        + SafetyVerifyFragment.Companion.getSceenKey() + "=" + AccountConstants.INSTANCE.getVerifyType())
                                .startForResult(AccountConstants.INSTANCE.getRequestCode());
                    }
                } else {
                    // Only a failed verification clears the application-wide verifying flag. On
                    // success it is left as it was.
                    GammApplication.Companion.setVerifying(false);
                }
                // Runs in both branches, even when ActivityChecker rejects the host and no route
                // was opened.
                ct.finish();
            }
        });
    }

    @Override
    public void initData() {
        setBackgroundRes(R.color.login133_btn_background_light);
    }

    @Override
    public void onToolbarMenuItemClick(@NotNull MenuItem item) {

    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }
}
