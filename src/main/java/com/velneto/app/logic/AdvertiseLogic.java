/*
 * Fetches, caches and shows advertisements for an entity id and an ad type. getAdvertise asks
 * RemoteDateService to download the ad data, and stored ads are read back through SPFHelper. An ad
 * is shown only while the current time lies inside its start–end window. Images are cached in the
 * app cache directory as md5(url).jpg. On a cache miss downloadImage loads the image with this
 * object as the listener, and onLoadingComplete writes the JPEG and asks UILogic to refresh the
 * screen.
 */
package com.velneto.app.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.fragment.AdvertiseDialogFragment;
import com.velneto.app.service.RemoteDateService;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.SecurityUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 广告操作类
 * 1、下载广告 启动广告 应用内广告
 * 2、缓存广告 
 * 3、显示广告 定时关闭广告
 *
 */
public class AdvertiseLogic implements ImageLoadingListener {
	/**
	 * Created lazily; the Context from the first getInstance call is kept for the life of the
	 * singleton, and later contexts are ignored.
	 */
	private static AdvertiseLogic instance = null;
	private Context context;
	/**
	 * Holds the ad most recently read by showAdvertise or showAdevertiseDialog and is overwritten
	 * on each call.
	 */
	private AdvertisemenDto dto;// 广告信息
	private final String TAG = AdvertiseLogic.class.getName();
	public static AdvertiseLogic getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertiseLogic();
			instance.context = context;
		}
		return instance;
	}


	// 下载广告请求信息
	public void getAdvertise(int entId) {
		Intent intent = new Intent(context, RemoteDateService.class);
		ContentValues cv = new ContentValues();
		String url = UrlBean.getInstance().advertise_GET(entId);
		// The URL travels in a ContentValues under this key, stored as an extra named
		// RemoteDateService.TAG.
		cv.put("RemoteDateService_Advertise", url);
		intent.putExtra(RemoteDateService.TAG, cv);
		context.startService(intent);// 启动获取广告信息的service
	}

	// 是否显示广告（在日期范围内）
	public boolean isShowAdvertise(int entId, int advertiseType) {
		AdvertisemenDto dto = SPFHelper.getAdvertise(entId, advertiseType);
		// Start and end are numeric strings parsed as epoch milliseconds, and both bounds are
		// inclusive: with start 1000 and end 2000, a current time of 2000 still returns true. A
		// non-numeric value throws NumberFormatException.
		if (dto != null
				&& Long.valueOf(dto.getStartDateTime()) <= System	// 当前时间大于开始时间
						.currentTimeMillis()
				&& System.currentTimeMillis() <= Long	// 当前时间小于结束时间
						.valueOf(dto.getEndDateTime())) {
			return true;
		}
		return false;
	}

	// 判断广告是否已经缓存
	public boolean isCacheImage(String url) {

		boolean exist = false;
		if (!TextUtils.isEmpty(url)) {
			// The same path formula is used in getCacheImage and onLoadingComplete; all three must
			// match or cached files are never found.
			String file = context.getCacheDir().getAbsolutePath() + "/"
					+ SecurityUtil.md5(url) + ".jpg";
			File f = new File(file);
			// A zero-length file counts as not cached.
			if (f.exists() && f.length() > 0) {
				exist = true;
			}
		}
		return exist;

	}

	// 获取缓存广告
	public Bitmap getCacheImage(String url) {
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(url)) {
			String file = context.getCacheDir().getAbsolutePath() + "/"
					+ SecurityUtil.md5(url) + ".jpg";
			// decodeFile returns null when the file is missing or cannot be decoded.
			bmp = BitmapFactory.decodeFile(file);
		}
		return bmp;
	}

	// 显示广告(启动广告和应用内广告，弹框广告没有ImageView)
	// type 1=弹框;2=启动页;3=应用内页
	public void showAdvertise(int entId, int type, ImageView imageView) {
		// type uses the codes listed above: 1 popup, 2 launch page, 3 in-app page.
		boolean isShowAdv = this.isShowAdvertise(entId, type);
		// 是否需要显示广告
		if (isShowAdv) {
			dto = SPFHelper.getAdvertise(entId, type);
			if (dto == null) {
				// 如果RemoteDataService还没有接收到广告数据，隐藏广告框
				imageView.setVisibility(View.GONE);
			} else {
				// 获取该广告缓存图片
				// 已经缓存
				if (this.isCacheImage(dto.getFilePath())) {
					Bitmap bitmap = this.getCacheImage(dto.getFilePath());
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				} else {
					// 下载广告图片
					this.downloadImage(dto.getFilePath());

				}
			}
		} else {
			// 隐藏广告框
			imageView.setVisibility(View.GONE);
		}
	}

	// 显示弹框类广告
	public void showAdevertiseDialog(FragmentManager fragmentManager,int entId) {
		// Type 1 is the popup ad.
		boolean isShowAdv = this.isShowAdvertise(entId, 1);
		// 是否需要显示广告
		if (isShowAdv) {
			dto = SPFHelper.getAdvertise(entId, 1);
			if (dto != null && !TextUtils.isEmpty(dto.getFilePath())) {
				// 判断本地是否有缓存图片
				if (this.isCacheImage(dto.getFilePath())) {
				// 已经缓存
					final AdvertiseDialogFragment dialogFragment = AdvertiseDialogFragment
							.newInstance(dto);
					dialogFragment.show(fragmentManager,
							AdvertiseDialogFragment.TAG);
					// 设置定时关闭弹框
					Handler handler = new Handler();
					// new Handler() binds to the calling thread's Looper, so this method must run
					// on a thread that has one, such as the main thread.
					handler.postDelayed(new Runnable() {
						public void run() {
							// The dialog closes after 5000 ms. dismissAllowingStateLoss avoids an
							// IllegalStateException if the activity has saved its state by then; a
							// dialog whose screen was re-created in the meantime is no longer added.
							if (dialogFragment.isAdded()) {
								dialogFragment.dismissAllowingStateLoss();
							}
						}

					}, 5000);
				} else {
					// 下载广告图片,然后刷新界面
					this.downloadImage(dto.getFilePath());

				}
			}

		}
	}

	// 下载广告图片，并缓存
	// 广告图片
	public void downloadImage(String filePath) {
		// An empty path does nothing; if the image is already cached, only the UI refresh is sent.
		if (!TextUtils.isEmpty(filePath)) {
			if (!this.isCacheImage(filePath)) {
				new ImageloaderUtil().loadImage(filePath, this);
			} else {
				// 更新UI
				UILogic.getInstance().refreshUI(UILogic.FLAG_UI_AppsFragment_refresh,
						null);
			}
		}
	}

	// 下载监听
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * Failure and cancellation are ignored here, so neither triggers a retry or a UI refresh.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		// The URI is hashed exactly as isCacheImage hashes the file path, so the file written here
		// is found on the next cache check.
		if (!TextUtils.isEmpty(url) && bitmap != null) {
			// 缓存
			try {
				String file = context.getCacheDir().getAbsolutePath() + "/"
						+ SecurityUtil.md5(url) + ".jpg";
				File f = new File(file);
				// 已经存在，不需要再次下载
				if (f.exists() && f.length() > 0) {
					// A non-empty file is never overwritten, and this return also skips the UI
					// refresh. A zero-length file counts as not cached and is written again.
					return;
				}
				// An I/O failure is only logged, and the UI refresh after the try block still
				// runs.
				f.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(f);
				// JPEG at quality 100 keeps the most detail at the cost of file size.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

			// 更新UI
			UILogic.getInstance().refreshUI(UILogic.FLAG_UI_AppsFragment_refresh, null);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
