/*
 * Flips a view a half turn around the vertical axis through a given pivot, pushing it back from
 * the camera midway. On each frame it reports the interpolated time to an optional listener, then
 * writes a Camera rotation and depth shift into the frame's matrix. The Camera is created in
 * initialize, which the animation framework calls before any frame.
 */
package com.dorsara.mobile.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PasswdRotateAnimation extends Animation {

	private final float	pivotX;
	private final float	pivotY;

	private Camera		camera;
	private final boolean reverse;
	private InterpolatedTimeListener listener;

	public PasswdRotateAnimation(float pivotX, float pivotY, boolean reverse) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = reverse;
		setDuration(800);
	}

	public PasswdRotateAnimation(float pivotX, float pivotY, boolean reverse, long duration) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = reverse;
		setDuration(duration);
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		
		camera = new Camera();
	}
	
	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}
	

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}

		float fromDegrees = 0;
		float toDegrees = 0;
		if (reverse) {
			fromDegrees = 0;
			toDegrees = 180;
		} else if (!reverse) {
			fromDegrees = 360;
			toDegrees = 180;
		}

		// 根据逐帧百分比计算旋转的角度
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		// Past halfway the angle drops by 180 so the far side shows unmirrored: at time 0.75
		// reverse gives 135 then -45, otherwise 225 then 45.
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		// 深度变换(Z轴)的高度，尝试调节下面310这个值使效果更加接近于应用
		final float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310.0f;

		// Depth is 0 at both ends and 155 at time 0.5, so the view recedes most while edge-on.
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		
		// Translating by the pivot before and after turns the rotation around (pivotX, pivotY)
		// instead of the top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	
	/**
	 * Animation interpolatedTime listener.
	 * 
	 *
	 */
	public static interface InterpolatedTimeListener {
		/**
		 * Called on each animation frame with the interpolated time.
		 * @param interpolatedTime
		 */
		public void interpolatedTime(float interpolatedTime);
	}
}
