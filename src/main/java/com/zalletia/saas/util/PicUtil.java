/*
 * Bitmap helpers: rounding corners with a drawn mask, scaling, decoding from disk, and writing a
 * JPEG whose quality is lowered step by step until it fits a size cap. Each method works only on
 * its arguments; the size cap used by compressBmpToFile is the only shared value.
 */
package com.zalletia.saas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class PicUtil {

    /**
     * 超过这个大小（字节）的图片由 compressBmpToFile 降低质量
     */
    private static final int MAX_FILE_SIZE = 100 * 1024;

    /**
     * 圆角图片（头像用半径 85 得到圆形）
     *
     * @return bitmap 为 null 时为 null
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rect is drawn first as an opaque mask; SRC_IN then keeps the source pixels
        // only where the mask has alpha, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // filter=true uses bilinear filtering, which smooths the scaled result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * @return 文件不存在或不能解码时为 null
     */
    public static Bitmap getDiskBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 以 JPEG 保存，逐步降低质量直到不超过 100K（质量最低到 10）
     */
    public static void compressBmpToFile(Bitmap bitmap, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality goes 100, 90, ... down to 10, so there are at most ten encodings; if even
        // quality 10 is over 102400 bytes, that last encoding is written anyway.
        while (baos.size() > MAX_FILE_SIZE && quality > 10) {
            // Reset empties the buffer so that each attempt measures only its own encoding.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (IOException e) {
            // A write failure is only logged, and the caller is not told.
            L.e("PicUtil", e.toString());
        }
    }
}
