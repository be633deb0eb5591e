package com.dorsara.mobile.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of a countdown's ticks: subclasses take the ticks in onNext and override the other
 * events only when they need them.
 */
public abstract class CountdownObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
