/*
 * An ImageView that plays an animation loaded when it is built, with a linear interpolator so it
 * turns at an even speed. Start and stop requests are posted to a main-looper handler, so callers
 * may use them from any thread.
 */
package com.unicom.xiaowo.login.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class UnicomLoadingView extends ImageView {

    Animation mAnimation = null;
    private LinearInterpolator mLinearInterpolator = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public UnicomLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public UnicomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UnicomLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mAnimation = AnimationUtils.loadAnimation(context,
                com.unicom.xiaowo.login.c.a.b(context, "umcsdk_anim_loading"));
        mLinearInterpolator = new LinearInterpolator();
        // 匀速插值器
        mAnimation.setInterpolator(mLinearInterpolator);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        try {
            // The work is posted to the main thread; an exception thrown while posting is dropped.
            uiHandler.post(new k(this));
        } catch (Exception e) {
        }
    }

    /**
     * 结束动画
     */
    public void stopAnimation() {
        try {
            // Posted the same way as startAnimation, so the two requests run in the order they
            // were made.
            uiHandler.post(new l(this));
        } catch (Exception e) {
        }
    }
}
