/*
 * Masks a chat image with a bubble shape: the bubble is stretched to the image's size, and the
 * image is then drawn with SRC_IN so it shows only where the bubble has alpha.
 */
package com.zalletia.saas.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 把聊天图片裁成气泡的形状
 */
public class WeChatImageClippingHelper {

    /**
     * @param bubble 气泡背景（.9 图时按九宫格拉伸，否则整体拉伸）
     * @param image  图片，结果与它一样大
     * @return 只保留气泡不透明部分的图片
     */
    public static Bitmap CreateImage(Bitmap bubble, Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, width, height);
        byte[] chunk = bubble.getNinePatchChunk();
        // A nine-patch chunk keeps the bubble's stretchable regions apart from its fixed ones; a
        // plain bitmap is scaled as a whole.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            new NinePatch(bubble, chunk, null).draw(canvas, rect);
        } else {
            canvas.drawBitmap(bubble, null, rect, null);
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // This must come after the bubble: SRC_IN takes the destination's alpha, so transparent
        // areas of the bubble stay transparent in the result.
        canvas.drawBitmap(image, null, rect, paint);
        return output;
    }
}
