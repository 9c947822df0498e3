/*
 * Builds thumbnails from image files in two steps: decodeSampled first decodes the file at a
 * reduced power-of-two sample size, then the public methods either scale that smaller bitmap to
 * fit a box or crop it to an exact size.
 */
package com.zalletia.saas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * 从图片文件生成缩略图
 */
public class BitmapUtils {

    /**
     * 等比缩放到 maxWidth x maxHeight 以内的缩略图（聊天气泡用）
     *
     * @return 不能解码时为 null
     */
    public static Bitmap extractThumbnail(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeSampled(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // Taking the smaller of the two ratios keeps the whole image inside the box; for example,
        // a 400x200 bitmap fitted into 100x100 gives a scale of 0.25 and a result of 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Clamped to 1 so a very thin image never asks for a zero-sized bitmap.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 正好 width x height 的缩略图，多出的部分从中间裁掉（图文卡片用）
     *
     * @return 不能解码时为 null
     */
    public static Bitmap extractThumbnail2(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // Scales and then center-crops, so the result is exactly width x height.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * 按 2 的幂缩小解码，结果仍不小于 width x height
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets. A 4000x3000
        // file decoded for 300x300 steps 1, 2, 4, 8 and stops at 8, because 4000/16 = 250 falls
        // below 300.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null if the file cannot be decoded, and both callers pass that null on.
        return BitmapFactory.decodeFile(path, options);
    }
}
