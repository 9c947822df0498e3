/*
 * Draws a 4-character captcha on a 120x48 bitmap and keeps its text in a shared singleton.
 * createBitmap replaces the code each time, so getCode matches the latest image; before any
 * createBitmap call, getCode returns an empty string.
 */
package com.zalletia.saas.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：每次 createBitmap 生成新的验证码和它的图片，getCode 取当前验证码
 */
public class VerificationCode {

    /**
     * Digits 0 and 1 and the letters i, l and o, in both cases, are left out.
     */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 120;
    private static final int HEIGHT = 48;
    private static final int LINE_COUNT = 4;

    private static VerificationCode instance;
    private final Random random = new Random();
    private String code = "";

    public static synchronized VerificationCode getInstance() {
        if (instance == null) {
            instance = new VerificationCode();
        }
        return instance;
    }

    /**
     * 生成新验证码并画出它（彩色字符略有倾斜，加几条干扰线）
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(HEIGHT * 0.7f);
        paint.setFakeBoldText(true);
        // 120 / 5 = 24, so the glyphs start at x = 12, 36, 60 and 84, which leaves spare room at
        // the right.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // The skew is uniform in [-0.3, 0.3).
            paint.setTextSkewX(random.nextFloat() * 0.6f - 0.3f);
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), HEIGHT * 0.75f, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * 当前验证码（比对时调用方不区分大小写）
     */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, so text and lines are dark against the light gray (238)
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
