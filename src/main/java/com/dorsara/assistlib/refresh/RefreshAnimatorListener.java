package com.dorsara.assistlib.refresh;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks, so each use overrides only the ones it needs.
 */
public abstract class RefreshAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
