/*
 * Shows a bitmap scaled to fit and centered, then lets the user pan with one finger and pinch-zoom
 * with two. Both gestures edit one Matrix, which is pushed to the view with setImageMatrix after
 * every change. fitCenter rebuilds that matrix whenever a new bitmap is set or the view is
 * resized, so any pan or zoom is lost at those points. getBitmap renders the view as it currently
 * looks, so its pixels line up with view coordinates.
 */
package com.velneto.app.plugin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁切图片视图：图片先居中完整显示，单指拖动、双指缩放；getBitmap 取视图当前显示的内容，
 * 坐标与覆盖在其上的 CropOverlayView 一致.
 */
public class ImageCropView extends ImageView {
	/**
	 * The only transform state. Scaling and dragging both post onto it, so zoom and pan compose in
	 * screen space.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Pointer position of the previous event. It is refreshed on every event, so each MOVE
	 * translates only by the distance since the last event.
	 */
	private float lastX, lastY;
	private boolean dragging;

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is needed; with any other scale type the view applies its own scaling
		// and ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the gesture focus keeps the point between the fingers fixed. A
				// factor of 1.1 at focus (100,100) moves a point at (200,100) to (210,100).
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		// A width of 0 means the view has not been laid out yet; onSizeChanged calls this again
		// once it has.
		if (d == null || getWidth() == 0) {
			return;
		}
		// CENTER scales uniformly so the whole image fits, then centers it. A 2000x1000 image in a
		// 1000x1000 view becomes 1000x500, shifted 250 px down.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event first, so pinches are tracked while this method also
		// handles dragging.
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// 缩放后不再拖动，直到下次按下
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Moves by the distance from the previous event. After ACTION_DOWN, lastX and
					// lastY already hold the down position, so the first move does not jump.
					matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
					setImageMatrix(matrix);
				}
				break;
			default:
				break;
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}

	/**
	 * 视图大小的位图，内容为当前显示的样子
	 */
	public Bitmap getBitmap() {
		// The bitmap is the size of the view. draw renders the background and the
		// matrix-transformed image into it, so the result matches what is on screen.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}
}
