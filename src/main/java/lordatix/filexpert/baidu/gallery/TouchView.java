/*
 * An image view that keeps its picture in an explicit matrix. fit sets a centered, whole-image
 * baseline whenever the drawable or the view size changes. Pinches reported by the scale detector
 * call zoom to scale around the fingers, and single-finger moves pan the image once it is zoomed.
 * mScale is measured relative to the fitted baseline, so 1 always means fully fitted.
 */
package lordatix.filexpert.baidu.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以缩放的图片：两指缩放，放大后单指拖动；没有放大时横向滑动交给ViewPager翻页
 */
public class TouchView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private int mScreenWidth;
	private int mScreenHeight;
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;

	public TouchView(Context context, int screenWidth, int screenHeight) {
		super(context);
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** 整张图片居中显示在视图(还没有大小时为屏幕)中 **/
	private void fit() {
		Drawable d = getDrawable();
		// mMatrix can be null only if this runs from the superclass constructor, before the field
		// initializers. A drawable without an intrinsic size cannot be fitted.
		if (d == null || mMatrix == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int w = getWidth() > 0 ? getWidth() : mScreenWidth;
		int h = getHeight() > 0 ? getHeight() : mScreenHeight;
		// Example: a 2000x1000 image in a 1080x1920 view gives s = min(0.54, 1.92) = 0.54. It is
		// drawn at 1080x540 and shifted down by (1920 - 540) / 2 = 690 pixels.
		float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		mMatrix.setScale(s, s);
		mMatrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
		mScale = 1f;
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}

	/** 以(x, y)为中心缩放，最小为整张图片，最大为4倍 **/
	private void zoom(float factor, float x, float y) {
		// Example: at mScale 3, a factor of 2 clamps to 4, so the matrix is scaled by 4/3 around
		// the focus point. Shrinking to 1 or below calls fit instead, which also undoes any
		// panning.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (scale == 1f) {
			fit();
			return;
		}
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (getParent() != null) {
			// While the image is zoomed or being pinched, the parent is told not to intercept, so
			// horizontal drags pan the image instead of turning the page.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			break;
		}
		// Recorded on every event, including the down event, so the first move's delta is measured
		// from where the finger landed.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
