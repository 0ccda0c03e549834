/*
 * Draws a dimmed mask over the whole view with a clear, white-bordered square in the centre, and
 * reports that square's top-left corner and side so the crop screen can cut the same region from
 * the shown image. The square is recomputed on every draw from the view's hit rectangle, so
 * getStartPoint only reflects the last onDraw.
 */
package com.velneto.app.plugin.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁切覆盖层视图
 */
public class CropOverlayView extends View {
    private RectF cropRect = new RectF();
    private Rect displayRect = new Rect();
    private Paint overlayPaint = new Paint();
    private Paint cropAreaPaint = new Paint();
    /**
     * Side length of the square in pixels; it holds 800 until the first draw replaces it.
     */
    private int side = 800;

    public CropOverlayView(Context context, AttributeSet attrs){
	super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas){
	super.onDraw(canvas);
	// 获取视图窗口大小
	this.getHitRect(displayRect);

	// 裁切区域宽高值为窗口宽度的80%，并居中显示
	side = (int) (displayRect.right * 0.8f);
	// 裁切区域
	cropRect.left = displayRect.right / 2 - side / 2;
	// Centring example: a hit rectangle with right 1000 and bottom 1600 gives side 800 and a
	// square from (100, 400) to (900, 1200).
	cropRect.top = displayRect.bottom / 2 - side / 2;
	cropRect.right = displayRect.right / 2 + side / 2;
	cropRect.bottom = displayRect.bottom / 2 + side / 2;

	// 裁切区域以外区域（遮罩层）
	// 颜色、透明度设定
	overlayPaint.setColor(Color.BLACK);
	overlayPaint.setAlpha(180);
	// 左侧区域
	canvas.drawRect(0, 0, cropRect.left, displayRect.bottom, overlayPaint);
	// 右侧区域
	canvas.drawRect(cropRect.right, 0, displayRect.right, displayRect.bottom, overlayPaint);
	// 上方区域
	canvas.drawRect(cropRect.left, 0, cropRect.left + side, cropRect.top, overlayPaint);
	// 下方区域
	canvas.drawRect(cropRect.left, cropRect.top + side, cropRect.right, displayRect.bottom, overlayPaint);

	// 裁切区域边框
	cropAreaPaint.setStyle(Style.STROKE);
	cropAreaPaint.setStrokeMiter(6);
	cropAreaPaint.setStrokeWidth(4f);
	cropAreaPaint.setColor(Color.WHITE);
	canvas.drawRect(cropRect, cropAreaPaint);
    }

    public float[] getStartPoint(){
	float[] point = { cropRect.left, cropRect.top, side };
	return point;
    }
}
