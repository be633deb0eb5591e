package com.quadania.mobileappsdk.datasdk.api;

/** The upload policies a game chose (GADCUploadPolicy values); without one, both apply. */
public class GADCConfig {
    private final int policies;

    public GADCConfig(int... policies) {
        int all = 0;
        for (int policy : policies) all |= policy;
        this.policies = all;
    }

    public boolean isContainPolicy(int policy) {
        return (policies & policy) != 0;
    }
}
