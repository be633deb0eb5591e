/*
 * A FrameLayout that wraps a single content view and uses ViewDragHelper to let the user drag it
 * down, revealing a header for pull-to-refresh, or up, revealing a footer for load-more. Touches
 * go through the drag helper; clampViewPositionVertical decides whether and how far the content
 * may move, onViewPositionChanged tracks the offset and updates header/footer states, and
 * onViewReleased either snaps back or animates to the full header/footer height and fires the
 * listener. The host must later call finishRefresh, which animates the content back and returns
 * the states to READY. dragOffset, released and the two state fields are shared by the drag
 * callbacks and the animation listeners, so their updates must stay in step.
 */
package com.dorsara.assistlib.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.Date;

public class XRefreshView extends FrameLayout {

    private ViewDragHelper dragHelper;
    private XRefreshListener refreshListener;
    private View contentView;
    /**
     * dragOffset is the content's last top while dragging: positive means the header is exposed,
     * negative the footer, and its sign picks the branch in onViewReleased.
     */
    private int dragOffset = 0, initialTop = 0, initialBottom = 0, touchSlop;
    private RefreshHeader headerView, footerView;
    private boolean autoRefresh = false, enablePullRefresh = true, enableLoadMore = true;
    //用于标记头或者尾是否在刷新中
    private RefreshState headerState = RefreshState.REFRESH_READY,
            footerState = RefreshState.LOAD_READY;
    /**
     * Duration in milliseconds of the snap-back animations run by resetPosition and
     * settleAfterAllData.
     */
    private int finishedPinnedTime = 600;
    //是否用户释放触摸点
    private boolean released = false;


    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On up or cancel the drag is cancelled and the event is not intercepted, so a plain tap
        // still reaches the content.
        final int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // More than one child throws; the single child becomes the dragged content and its layout
        // top is the rest position.
        if (getChildCount() > 1) {
            throw new IllegalArgumentException("XRefreshView can only hold one child");
        }
        contentView = getChildAt(0);
        initialTop = contentView.getTop();
        initialBottom = contentView.getBottom();
        // Header and footer are added after the content is known, because both setters bring the
        // content to the front.
        setHeaderView(new DefaultHeader(getContext()));
        setFooterView(new DefaultFooter(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event so the drag helper keeps receiving the gesture once this view has
        // taken it.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing each frame while settleCapturedViewAt is still moving the content back.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Replaces any previous header, starts it hidden and places it at the top; contentView must
     * already be set, so this only works after inflation.
     */
    public void setHeaderView(RefreshHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        headerView.refreshViewHide();
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The content is drawn on top, so the header is covered until the content moves down.
        contentView.bringToFront();
    }

    public void setFooterView(RefreshHeader footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        footer.refreshViewHide();
        // Bottom gravity puts the footer under the bottom edge of the content, exposed when the
        // content moves up.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(footerView, lp);
        contentView.bringToFront();
    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // Only starts from the idle header state, so repeated calls during a refresh do nothing.
        if (headerState != RefreshState.REFRESH_READY) {
            return;
        }
        // Setting dragOffset to the full header height makes later releases and finishRefresh
        // treat the content as pulled down by the header.
        dragOffset = headerView.getViewHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "y", 0, headerView.getViewHeight());
        animator.setDuration(400).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                // Mirrors the drag feedback during the animation: with a 120 px header, y below 60
                // shows the normal state, 60 up to 90 the pulling state, and above 90 the state is
                // left as is.
                if (y < headerView.getViewHeight() / 2) {
                    headerState = RefreshState.REFRESH_NORMAL;
                    headerView.onRefreshNormalState();
                } else if (y < headerView.getViewHeight() / 2 + 30) {
                    headerState = RefreshState.REFRESH_PULLING;
                    headerView.onRefreshPullingState();
                }
            }
        });
        animator.addListener(new RefreshAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                headerView.refreshViewShow();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                headerView.refreshTime(new Date().getTime());
                headerState = RefreshState.REFRESH_REFREING;
                headerView.onRefreshRefreshingState();
                // The refresh callback is posted to the main looper rather than called inside the
                // animation callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                });
            }
        });
        animator.start();
    }

    /**
     * 结束刷新
     *
     * @param isSuccess //刷新是否成功
     */
    public void finishRefresh(boolean isSuccess) {
        // The header takes priority, except that a loading footer is finished first while the
        // header is only being dragged and not refreshing.
        if (headerState != RefreshState.REFRESH_READY && (headerState == RefreshState.REFRESH_REFREING
                || footerState != RefreshState.LOAD_REFREING)) {
            // Header branch: marks it finished and animates the content back, which resets the
            // header to READY at the end.
            headerState = RefreshState.REFRESH_FISINSHED;
            headerView.onRefreshFinishedState(isSuccess);
            resetPosition(true);
        } else if (footerState != RefreshState.LOAD_READY) {
            // Footer branch, also taken when the header is READY; for example header READY and
            // footer LOAD_REFREING finishes the footer.
            footerState = RefreshState.LOAD_FISINSHED;
            footerView.onRefreshFinishedState(isSuccess);
            resetPosition(false);
        }
    }

    /**
     * 由XRefreshView控制移动
     *
     * @param isHeader dragOffset = 0的时候的回调需要根据这个判断是头尾的逻辑
     */
    private void resetPosition(final boolean isHeader) {
        // Setting released stops onViewPositionChanged from changing offsets or states while the
        // content animates back.
        released = true;
        contentView.clearAnimation();
        // Animates y, as the drag code does, from the content's current y to initialTop.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,
                "y", contentView.getY(), initialTop);
        // Accelerating over finishedPinnedTime; when it ends, the matching header or footer
        // returns to READY, shows its normal state and is hidden.
        animator.setDuration(finishedPinnedTime).setInterpolator(new AccelerateInterpolator());
        animator.addListener(new RefreshAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHeader) {
                    XRefreshView.this.headerState = RefreshState.REFRESH_READY;
                    XRefreshView.this.headerView.onRefreshNormalState();
                    XRefreshView.this.headerView.refreshViewHide();
                } else {
                    XRefreshView.this.footerState = RefreshState.LOAD_READY;
                    XRefreshView.this.footerView.onRefreshNormalState();
                    XRefreshView.this.footerView.refreshViewHide();
                }
            }
        });
        animator.start();
    }

    /**
     * 加载完所有数据之后进行回弹并关闭加载
     */
    private void settleAfterAllData() {
        released = true;
        contentView.clearAnimation();
        // Animates translationY from the current offset rather than y, then leaves the footer in
        // LOAD_ALL_DATA and hidden, so later pulls only show the footer's all-loaded view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,
                "translationY", dragOffset, initialTop);
        animator.setDuration(finishedPinnedTime).setInterpolator(new AccelerateInterpolator());
        animator.addListener(new RefreshAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                XRefreshView.this.footerState = RefreshState.LOAD_ALL_DATA;
                XRefreshView.this.footerView.refreshViewHide();
            }
        });
        animator.start();
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    /**
     * Passing true starts a refresh immediately; false only records the flag.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (autoRefresh) {
            startRefresh();
        }
    }

    public void setEnablePullRefresh(boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
    }

    public int getFinishedPinnedTime() {
        return finishedPinnedTime;
    }

    public void setFinishedPinnedTime(int finishedPinnedTime) {
        this.finishedPinnedTime = finishedPinnedTime;
    }

    public void setXRefreshListener(XRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view can be dragged; header and footer are never captured.
            return contentView == child;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == contentView) {
                // From here until the next clamp call, position changes from the settle or
                // animations are ignored by onViewPositionChanged.
                released = true;
            }
            if (dragOffset >= 0 && headerView != null) {
                // Releasing short of the refresh height snaps back and leaves an ongoing refresh
                // in its refreshing state.
                if (dragOffset < headerView.onCanRefreshHeight()) {
                    dragHelper.settleCapturedViewAt(0, initialTop);
                    if (headerState != RefreshState.REFRESH_REFREING) {
                        headerState = RefreshState.REFRESH_READY;
                        headerView.onRefreshNormalState();
                    }
                    headerView.refreshViewHide();
                } else {
                    // Past the refresh height the content animates to the full header height, and
                    // the duration in milliseconds equals the pixels left to travel: with a 120 px
                    // header released at 90, it runs 30 ms.
                    int currentOffset = dragOffset;
                    dragOffset = headerView.getViewHeight();
                    contentView.clearAnimation();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "y",
                            currentOffset, headerView.getViewHeight());
                    animator.setDuration(headerView.getViewHeight() - currentOffset)
                            .setInterpolator(new LinearInterpolator());
                    animator.addListener(new RefreshAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Guards against firing onRefresh again when the content is released
                            // while a refresh is already running.
                            if (headerState != RefreshState.REFRESH_REFREING) {
                                headerView.refreshTime(new Date().getTime());
                                headerState = RefreshState.REFRESH_REFREING;
                                headerView.onRefreshRefreshingState();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshListener != null) {
                                            refreshListener.onRefresh();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    animator.start();
                }
            } else if (dragOffset < 0 && footerView != null) {
                // Footer offsets are negative, so the comparison is mirrored: with a 100 px footer
                // refresh height, releasing at -60 snaps back.
                if (dragOffset > -footerView.onCanRefreshHeight()) {
                    dragHelper.settleCapturedViewAt(0, initialTop);
                    if (footerState != RefreshState.LOAD_REFREING &&
                            footerState != RefreshState.LOAD_ALL_DATA) {
                        footerState = RefreshState.LOAD_READY;
                        footerView.onRefreshNormalState();
                    }
                    footerView.refreshViewHide();
                } else {
                    int currentOffset = dragOffset;
                    dragOffset = -footerView.getViewHeight();
                    contentView.clearAnimation();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "y",
                            currentOffset, -footerView.getViewHeight());
                    // Duration is again the remaining distance: a 100 px footer released at -70
                    // gives |100 + -70| = 30 ms.
                    animator.setDuration(Math.abs(footerView.getViewHeight() + currentOffset))
                            .setInterpolator(new LinearInterpolator());
                    animator.addListener(new RefreshAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // In the all-data state the footer settles back instead of starting a
                            // load; otherwise onLoadMore is called directly from the animation
                            // callback, not posted.
                            if (footerState == RefreshState.LOAD_ALL_DATA) {
                                settleAfterAllData();
                            } else if (footerState != RefreshState.LOAD_REFREING) {
                                footerView.refreshTime(new Date().getTime());
                                footerState = RefreshState.LOAD_REFREING;
                                footerView.onRefreshRefreshingState();
                                if (refreshListener != null) {
                                    refreshListener.onLoadMore();
                                }
                            }
                        }
                    });
                    animator.start();
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView != contentView) {
                return;
            }
            //解决released函数滚动中控制头或者脚刷新状态
            if (released) {
                return;
            }
            // The offset only updates during a live drag, so after release it keeps the value
            // onViewReleased chose.
            dragOffset = top;
            //需要向下滚动即刷新头才支持刷新状态判断
            if (dragOffset > 0 && dragOffset <= headerView.getViewHeight()) {
                //正在刷新的时候不用更新状态
                if (headerState != RefreshState.REFRESH_REFREING) {
                    if (dragOffset < headerView.onCanRefreshHeight()) {
                        headerState = RefreshState.REFRESH_NORMAL;
                        headerView.onRefreshNormalState();
                    } else {
                        headerState = RefreshState.REFRESH_PULLING;
                        headerView.onRefreshPullingState();
                    }
                }
                // The content's y is set explicitly to the clamped offset.
                contentView.setY(dragOffset);
            }
            //需要向上滚动才支持加载状态判断
            if (dragOffset < 0 && dragOffset >= -footerView.getViewHeight()) {
                // While all data is loaded the footer shows its all-loaded view instead of the
                // normal/pulling states.
                if (footerState == RefreshState.LOAD_ALL_DATA) {
                    footerView.onAfterLoadedAllView();
                } else if (footerState != RefreshState.LOAD_REFREING) {
                    if (dragOffset > -footerView.onCanRefreshHeight()) {
                        footerState = RefreshState.LOAD_NORMAL;
                        footerView.onRefreshNormalState();
                    } else {
                        footerState = RefreshState.LOAD_PULLING;
                        footerView.onRefreshPullingState();
                    }
                }
                contentView.setY(dragOffset);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child != contentView) {
                return 0;
            }
            // A new drag position means the user is touching again, so position updates are
            // tracked once more.
            released = false;
            //头存在, top > 0, 允许下拉刷新, 内容无法继续向上滚动时才拉出头
            if (headerView != null && top > 0 && enablePullRefresh && !ViewScrollUtil
                    .canScrollUp(contentView)) {
                headerView.refreshViewShow();
                return top > headerView.getViewHeight() ? headerView.getViewHeight() : top;
            } else if (footerView != null && top < 0 && enableLoadMore
                    && !ViewScrollUtil.canScrollDown(contentView)) {
                footerView.refreshViewShow();
                return top < -footerView.getViewHeight() ? -footerView.getViewHeight() : top;
            }
            // Any other move keeps the content at top 0, so normal scrolling is left to the
            // content.
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Zero horizontal range rules out sideways dragging.
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive vertical range lets ViewDragHelper take over vertical moves past the
            // touch slop even when the content consumes touches.
            return 1;
        }

    }
}
