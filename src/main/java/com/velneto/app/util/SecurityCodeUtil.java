/*
 * Holds one app-wide verification code. createCode fills it with four random characters,
 * createCodeBitmap draws whatever code is current, and getCode returns it for comparison with the
 * user's input. createCode must run before createCodeBitmap, because code is null until then. The
 * single shared instance keeps the code between drawing it and checking it.
 */
package com.velneto.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 功能：登录验证码，生成随机码并画成图片，保留当前码供校验
 */
public class SecurityCodeUtil {

    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int LENGTH = 4;
    private static final int WIDTH = 120, HEIGHT = 48;

    private static SecurityCodeUtil instance;
    private final Random random = new Random();
    private String code;

    public static SecurityCodeUtil getInstance() {
        if (instance == null) {
            instance = new SecurityCodeUtil();
        }
        return instance;
    }

    // 生成新的验证码
    public void createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            // Each of the four characters is picked independently, so repeats can occur. That
            // gives 32^4 = 1,048,576 possible codes.
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();
    }

    public String getCode() {
        return code;
    }

    // 把当前验证码画成图片，字符位置和颜色随机，加几条干扰线
    public Bitmap createCodeBitmap() {
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the width into LENGTH+1 slots: 120/5 = 24 px each.
        int step = WIDTH / (LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Character i starts at 12 + 24*i plus 0 to 11 px of jitter. Its baseline falls
            // between 31.2 and 42.2 px.
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(step / 2),
                    HEIGHT * 0.65f + random.nextInt(HEIGHT / 4), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
                    random.nextInt(HEIGHT), paint);
        }
        return bmp;
    }

    private int randomColor() {
        // Keeping each channel below 160 keeps every color darker than the white background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
