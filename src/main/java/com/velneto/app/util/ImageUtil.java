/*
 * Static bitmap helpers for decoding, sizing, circular cropping and JPEG encoding, either to a
 * file or to a Base64 string. None of them keeps state between calls. getImageScale reads only the
 * image bounds, so it can run before a full decode.
 */
package com.velneto.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;

import com.velneto.app.param.AppConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：图片处理
 */
public class ImageUtil {

    /**
     * 取图片中间的正方形裁成圆形(头像)
     */
    public static Bitmap getCircle(Bitmap source) {
        // Side of the largest centered square; for example, 300x200 gives 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the square's center meets the circle's center. For 300x200 the
        // shift is (-50, 0), which drops 50 px from each side.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Circle of radius size/2 centered in the output. Pixels outside it stay transparent,
        // because a new ARGB_8888 bitmap starts fully transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap path2Bitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 采样率：2的幂，使解码后的宽高不超过给定宽高
     */
    public static int getImageScale(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Doubles until both sides fit. A 4000x3000 image with a 1000x1000 limit goes 1, 2, 4,
        // giving 1000x750.
        while (options.outWidth / scale > width || options.outHeight / scale > height) {
            scale *= 2;
        }
        return scale;
    }

    // 缩放到指定宽高
    public static Bitmap zoom(Bitmap bitmap, int width, int height) {
        // true turns on filtering. The width and height are used as given, without keeping the
        // aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以JPEG(质量compress)保存到dir下，返回文件路径，失败返回null
     */
    public static String save(Bitmap bitmap, int compress, String dir, String fileName) {
        File file = new File(dir, fileName);
        // Creates any missing parent directories. If that fails, opening the stream throws and
        // null is returned.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress is the JPEG quality, from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 拍照临时文件，拍照前后取到同一个文件
     */
    public static File getTakePhotoTempFile() {
        File dir = new File(AppConstant.Dir_Image);
        dir.mkdirs();
        // The name is fixed, so every call returns the same path and each new shot overwrites the
        // previous one.
        return new File(dir, "take_photo_temp.jpg");
    }

    // 图片转为Base64(JPEG)
    public static String FileToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100. NO_WRAP keeps the Base64 output on one line with no
        // newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
