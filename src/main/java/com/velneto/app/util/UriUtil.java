/*
 * Resolves an image Uri to a file path. A file Uri gives its path directly; any other Uri is
 * looked up in the provider's DATA column. The result is null when nothing is found.
 */
package com.velneto.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 功能：由图片Uri取得文件路径
 */
public class UriUtil {

    /**
     * file:// 直接取路径，content:// 查询媒体库的文件路径；取不到返回null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 below is that column, and only the first
        // row is read.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
