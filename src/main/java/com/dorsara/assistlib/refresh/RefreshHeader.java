package com.dorsara.assistlib.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The header or footer of {@link XRefreshView}: a band of fixed height whose text follows the
 * refresh state. Subclasses give the texts.
 */
public abstract class RefreshHeader extends FrameLayout implements XRefreshCallback, XLoadMoreCallback {
    private static final int HEIGHT_DP = 60;
    protected final TextView label;

    public RefreshHeader(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, getViewHeight()));
    }

    protected abstract String normalText();

    protected abstract String pullingText();

    protected abstract String refreshingText();

    @Override
    public void refreshViewShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void refreshViewHide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onRefreshNormalState() {
        label.setText(normalText());
    }

    @Override
    public void onRefreshPullingState() {
        label.setText(pullingText());
    }

    @Override
    public void onRefreshRefreshingState() {
        label.setText(refreshingText());
    }

    @Override
    public void onRefreshFinishedState(boolean isSuccess) {
        label.setText(isSuccess ? "加载完成" : "加载失败");
    }

    @Override
    public void onViewChangedY(int top, int dy) {
    }

    @Override
    public int getViewHeight() {
        return (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * A drag past this distance starts the refresh on release.
     */
    @Override
    public int onCanRefreshHeight() {
        return getViewHeight() * 2 / 3;
    }

    @Override
    public void refreshTime(long lastRefreshTime) {
    }

    @Override
    public void onAfterLoadedAllView() {
        label.setText("没有更多了");
    }
}
