/*
 * Declares two no-argument callbacks that implementers receive: onReShowResume and onCoverStop.
 */
package com.dorsara.assistlib.container;

public interface FragmentLifecycleDelegate {
    void onReShowResume();

    void onCoverStop();
}
