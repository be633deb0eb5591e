/*
 * Draws a barcode-scanner viewfinder using the inherited ViewfinderView fields: corner brackets
 * around framingRect, a mask over everything outside it, and then either the result bitmap or an
 * animated gradient scan line with candidate result points. The scan line position and the point
 * lists carry over from one onDraw to the next. Each draw schedules a redraw of the frame region,
 * and that drives the animation.
 */
package com.dorsara.mobile.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;


import java.util.ArrayList;
import java.util.List;

public class ZTMobileViewfinderView extends com.journeyapps.barcodescanner.ViewfinderView {
    /**
     * This is the fraction of the frame's width (horizontal arms) or height (vertical arms) that
     * each corner bracket covers. For a 600 px wide frame, an arm is 60 px long.
     */
    public float cornerRatio = 0.1F;

    /**
     * The 4 dp value is converted to pixels by screen density, giving 8 px at a density of 2.
     */
    public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    //设置四角的颜色
    public int cornerColor =  Color.parseColor("#3A9CFF");

    /**
     * Pixel offset of the scan line below frame.top, advanced and wrapped in onDraw.
     */
    public int scanLinePos = 0;

    //扫描线高度
    public float scanLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    /**
     * Rebuilt on every draw at the current line position.
     */
    public LinearGradient gradient;

    // 扫描线移动速度
    public float scanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    // 渐变色组分
    public float[] gradientStops = { 0.0f, 0.5f, 1.0f };
    // 渐变色彩
    public int[] gradientColors = { 0x00ffffff, 0xFFffffff, 0x00ffffff };

    public ZTMobileViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Must run before framingRect and previewFramingRect are read, as they are null until set
        // up; drawing is skipped while either is missing.
        refreshSizes();
        Rect frame = framingRect;
        if (frame == null || previewFramingRect == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(cornerColor); // 提前设置好，后面重复使用

        // 画四个角: 以左上角为例
        canvas.drawRect(frame.left, frame.top, (frame.left + frame.width() * cornerRatio), frame.top + cornerThickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, (frame.top + frame.height() * cornerRatio), paint);

        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.top, frame.right, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + frame.height() * cornerRatio, paint);

        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + frame.width() * cornerRatio, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - frame.height() * cornerRatio, frame.left + cornerThickness, frame.bottom, paint);

        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - frame.height() * cornerRatio, frame.right, frame.bottom, paint);



        // 绘制扫描框外的区域
        paint.setColor(resultBitmap != null ? resultColor : maskColor);

        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side strips reach frame.bottom + 1 and the right strip starts at frame.right + 1,
        // which matches the bottom strip starting one pixel below frame.bottom.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // The cast drops any fractional pixel of scanSpeed. With 3 dp at density 2 the line
            // moves 6 px per draw, so a 500 px tall frame wraps to 0 after 84 draws (504 > 500).
            scanLinePos += (int) scanSpeed;
            // 满一次移动就复位
            if (scanLinePos > frame.height()) {
                scanLinePos = 0;
            }

            // 渲染一个渐变扫描线，凸显动态
            // x0, y0, x1, y1: 决定了扫描线的方向，如果水平方向就是y0=y1，如果斜方向就得另行考虑斜率对应的x和y差值
            gradient = new LinearGradient(frame.left, frame.top + scanLinePos, frame.right, frame.top + scanLinePos, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            //设置渐变的颜色
            paint.setShader(gradient);
            //画渐变后的扫描线
            canvas.drawRect(frame.left, frame.top + scanLinePos, frame.right, frame.top+ scanLinePos + scanLineHeight, paint);
            // 渲染完成后，释放对应的Shader
            paint.setShader(null);

            // Maps point coordinates from the preview frame to the on-screen frame size.
            float scaleX = frame.width() / (float) previewFramingRect.width();
            // For example, a 600 px wide frame over a 300 px wide preview gives scaleX 2, so a
            // point at x = 50 is drawn at frameLeft + 100.
            float scaleY = frame.height() / (float) previewFramingRect.height();

            // These locals keep the lists as they were before the field swap below.
            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            if (currentPossible.isEmpty()) {
                // When there are no new points, clearing the last list stops the previous frame's
                // points from being drawn again.
                lastPossibleResultPoints = null;
            } else {
                // A fresh list replaces possibleResultPoints so new points gather separately from the ones being
                // drawn.
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0F, paint);
                }
            }
            // Points from the previous draw are drawn once more at radius 3, after being shown at
            // radius 6.
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                float radius = 3.0F;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), radius, paint);
                }
            }
        }
        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(16, frame.left, frame.top, frame.right, frame.bottom);
    }
}
