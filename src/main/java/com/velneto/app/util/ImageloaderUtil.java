/*
 * Wraps the Universal Image Loader singleton with one DisplayImageOptions per instance. Each
 * instance therefore applies its own placeholders for loading, empty url and failure, plus memory
 * and disk caching. initImageLoader must configure the singleton before any display or load call.
 */
package com.velneto.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 功能：网络图片加载(内存和磁盘缓存)，可指定加载中、地址为空、加载失败时显示的图片
 */
public class ImageloaderUtil {

    private final DisplayImageOptions options;

    // 在Application中初始化一次
    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public ImageloaderUtil() {
        // Uses 0 for all three placeholders; in this library a resource id of 0 means no
        // placeholder image is shown.
        this(0, 0, 0);
    }

    public ImageloaderUtil(int loadingRes, int emptyRes, int failRes) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Loads url into imageView asynchronously, using this instance's placeholders and caches.
     */
    public void getImageLoader(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Same as above; the listener also gets the started, completed, failed and cancelled
     * callbacks.
     */
    public void getImageLoader(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    // 只下载不显示，结果交给listener
    public void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, options, listener);
    }
}
