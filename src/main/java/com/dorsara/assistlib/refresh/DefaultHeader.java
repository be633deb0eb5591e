package com.dorsara.assistlib.refresh;

import android.content.Context;

public class DefaultHeader extends RefreshHeader {
    public DefaultHeader(Context context) {
        super(context);
    }

    @Override
    protected String normalText() {
        return "下拉刷新";
    }

    @Override
    protected String pullingText() {
        return "释放立即刷新";
    }

    @Override
    protected String refreshingText() {
        return "正在刷新…";
    }
}
