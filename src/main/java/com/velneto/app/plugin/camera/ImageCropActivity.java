/*
 * Shows a picture under a square crop overlay and, on confirm, cuts that square out of the
 * displayed bitmap, scales it to the requested size, saves it as a JPEG and returns its path. The
 * plugin passes the image Uri as intent data and the target width, height and quality as extras.
 * The saved path comes back in the "data" extra with RESULT_OK, while cancel just finishes without
 * setting a result.
 */
package com.velneto.app.plugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velneto.app.R;
import com.velneto.app.param.AppConstant;
import com.velneto.app.util.ImageUtil;
import com.velneto.app.util.UriUtil;

import java.util.UUID;

/**
 * 裁切视图
 */
public class ImageCropActivity extends Activity implements android.view.View.OnClickListener {
    private final String TAG = ImageCropActivity.class.getName();
    private ImageCropView mImageView;
    private CropOverlayView cropView;
    private ImageView btn_cancel, btn_crop;// 取消，确定裁切按钮
    private int width, height, compress;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.image_crop);
	Uri imageUri = getIntent().getData();

	mImageView = (ImageCropView) findViewById(R.id.iv_crop);
	cropView = (CropOverlayView) findViewById(R.id.iv_overlay);
	btn_crop = (ImageView) findViewById(R.id.btn_yes);
	btn_cancel = (ImageView) findViewById(R.id.btn_no);
	btn_crop.setOnClickListener(this);
	btn_cancel.setOnClickListener(this);

	// 按屏幕高度的80%计算图片采样率
	int dimen = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.8f);
	String path = UriUtil.getPath(this, imageUri);
	int inSampleSize = ImageUtil.getImageScale(path, dimen, dimen);
	BitmapFactory.Options used = new BitmapFactory.Options();
	used.inSampleSize = inSampleSize;
	bitmap = BitmapFactory.decodeFile(path, used);
	mImageView.setImageBitmap(bitmap);
	mImageView.setImageBitmap(bitmap);

	// Missing extras fall back to the plugin defaults of height 600, width 800 and quality 100.
	height = getIntent().getIntExtra(PicturePlugin.TAG_HEIGHT, PicturePlugin.NORMAL_HEIGHT);
	width = getIntent().getIntExtra(PicturePlugin.TAG_WIDTH, PicturePlugin.NORMAL_WIDTH);
	compress = getIntent().getIntExtra(PicturePlugin.TAG_COMPRESS, PicturePlugin.NOTMAL_COMPRESS);

    }

    @Override
    protected void onDestroy(){ // 释放bitmap内存
	super.onDestroy();
	if (bitmap != null) {
	    bitmap.recycle();
	    bitmap = null;
	}
	if (mImageView != null) {
	    mImageView.setImageBitmap(null);
	}
	System.gc();
    }

    // 点击事件
    public void onClick(View view){
	switch (view.getId()) {
	case R.id.btn_yes:// 确定
	    Bitmap zoombitmap = mImageView.getBitmap();
	    float[] startPoint = cropView.getStartPoint();
	    // The square is cut from the crop view's bitmap at the overlay's left, top and side,
	    // truncated to whole pixels; createBitmap throws if that square runs past the bitmap's
	    // edges.
	    zoombitmap = Bitmap.createBitmap(zoombitmap, (int) startPoint[0], (int) startPoint[1], (int) startPoint[2], (int) startPoint[2]);
	    zoombitmap = ImageUtil.zoom(zoombitmap, width, height);
	    // A random UUID name keeps each saved crop from overwriting an earlier one.
	    String photoFileName = UUID.randomUUID().toString() + ".jpg";
	    String photoPath = ImageUtil.save(zoombitmap, compress, AppConstant.Dir_Image, photoFileName);
	    Intent returnIntent = new Intent();
	    returnIntent.putExtra("data", photoPath);
	    zoombitmap.recycle();
	    this.setResult(RESULT_OK, returnIntent);
	    finish();
	    break;
	case R.id.btn_no:// 取消
	    finish();
	    break;
	default:
	    break;
	}
    }
}
