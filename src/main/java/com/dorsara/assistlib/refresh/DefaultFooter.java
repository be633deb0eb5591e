package com.dorsara.assistlib.refresh;

import android.content.Context;

public class DefaultFooter extends RefreshHeader {
    public DefaultFooter(Context context) {
        super(context);
    }

    @Override
    protected String normalText() {
        return "上拉加载更多";
    }

    @Override
    protected String pullingText() {
        return "释放立即加载";
    }

    @Override
    protected String refreshingText() {
        return "正在加载…";
    }
}
