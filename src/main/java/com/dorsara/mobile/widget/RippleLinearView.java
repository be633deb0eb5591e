/*
 * Paints an expanding, fading circle from each touch-down point across the layout. A press sets
 * the center and the rippling flag. Each draw then paints one frame and posts a delayed
 * invalidate, so redraws drive the animation until step times frameDelay reaches duration. Size
 * changes set the full radius, and detaching clears the flag.
 */
package com.dorsara.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dorsara.mobile.R;
import com.dorsara.mobile.ResourceIds;

public class RippleLinearView extends LinearLayout {

    private Paint paint;
    private float maxRadius = 0f;
    private int color;
    private int duration;
    private int frameDelay; // 帧动画刷新间隔(ms)
    private int alpha;
    private boolean rippling = false;
    private int step = 0;
    private float centerX = -1;
    private float centerY = -1;
    private boolean invalidating = true;


    public RippleLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is set up, so paint and handler stay null.
        if (isInEditMode()) {
            return;
        }

        // Attributes are read by index: 0 duration (default 80 ms), 1 alpha (80), 2 frame delay (2
        // ms), 3 color.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.WidgetAttrs.RippleView);
        color = a.getColor(3, getResources().getColor(R.color.c9));
        duration = a.getInteger(0, 80);
        frameDelay = a.getInteger(2, 2);
        alpha = a.getInteger(1, 80);
        handler = new Handler();
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);

        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent event) {
                startRipple(event);
            }
        });
    }

    /**
     * A down event resets step, so a ripple still running restarts from radius zero at its old
     * center, since startRippleAt ignores the new press.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            step = 0;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (rippling) {
            // With the defaults, 80 ms over a 2 ms delay gives 40 frames before the ripple ends.
            if (duration <= step * frameDelay) {
                rippling = false;
                step = 0;
            } else {
                if (invalidating) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    }, frameDelay);
                }
                // Radius grows linearly with elapsed frame time: at step 20 with the defaults it
                // is half of maxRadius.
                canvas.drawCircle(centerX, centerY, maxRadius * ((float) step * frameDelay / duration), paint);
                // This alpha applies to the next frame's circle; at step 20 with the defaults it
                // becomes 80 - 40 = 40.
                paint.setAlpha((int) (alpha - alpha * ((float) step * frameDelay / duration)));
                step++;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        invalidating = true;
        step = 100;
        rippling = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The full radius is the longer side of the view, approached on the last frame.
        maxRadius = Math.max(w, h);
    }

    public void startRipple(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        startRippleAt(x, y);
    }

    private void startRippleAt(float x, float y) {
        // Disabled views and presses during a running ripple are ignored; invalidate triggers the
        // first frame.
        if (isEnabled() && !rippling) {
            centerX = x;
            centerY = y;
            step = 0;
            rippling = true;
            invalidate();
        }
    }

    private Handler handler;

    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press starts a ripple; startRippleAt ignores calls while one is already running or
        // the view is disabled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRipple(event);
        }
        return super.dispatchTouchEvent(event);
    }

}
