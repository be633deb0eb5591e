/*
 * Counts down on a TextView once a second. Each tick shows the remaining whole seconds plus
 * tickSuffix and disables the view. Finishing restores finishText, re-enables the view and calls
 * overNotify with 0. The two-argument constructor uses a 50-second span, and the setters change
 * both texts before the timer is started.
 */
package com.evvenia.gup.common;

import android.os.CountDownTimer;
import android.widget.TextView;

//自定义   倒计时
public class GiantCountTimer extends CountDownTimer {
    private TextView timerView;
    private TimeOverNotify overNotify;


    private String finishText = "重新发送";
    private String tickSuffix = "后重新发送";


    public GiantCountTimer(long millisInFuture, TextView timerView, TimeOverNotify overNotify) {
        super(millisInFuture, 1000);
        this.timerView = timerView;
        this.overNotify = overNotify;

    }

    public GiantCountTimer(TextView timerView, TimeOverNotify overNotify) {
        super(1000 * 50, 1000);
        this.timerView = timerView;
        this.overNotify = overNotify;
    }


    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }

    public void setTickSuffix(String tickSuffix) {
        this.tickSuffix = tickSuffix;
    }


    @Override
    public void onFinish() {
        timerView.setText(finishText);
        timerView.setEnabled(true);
        if (overNotify != null) {
            overNotify.notify(0);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 49500 ms left shows as 49s followed by the
        // suffix.
        timerView.setText(millisUntilFinished / 1000 + "s" + tickSuffix);
        timerView.setEnabled(false);
    }

    public void stopTimer() {
        cancel();
    }

    public interface TimeOverNotify {
        void notify(long millisUntilFinished);
    }
}
