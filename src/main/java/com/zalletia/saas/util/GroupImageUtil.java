/*
 * Builds a single 180 by 180 group picture from one to nine bitmaps. combineBitmaps gets the tile
 * size from getWidth and each tile's position from getXy. It scales each source with
 * compressBmpToFile, crops it to a square tile and paints it with mixtureBitmap, which returns a
 * fresh bitmap on each pass. Positions travel as "x,y" strings that combineBitmaps splits and
 * parses.
 */
package com.zalletia.saas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;

/**
 * 群组显示
 */
public final class GroupImageUtil {
    /**
     * Side length of the output square in pixels; every position getXy returns assumes this value.
     */
    private static int finalizedSize = 180;
    private static final int rawSize = 168;//原图尺寸
    private static final int increaseSize = 12;//每个小图间距

    /**
     * calculate positon of corrdination on target bitmap
     */
    public static String[] getXy(int num) {

        // Returns one "x,y" string per tile. combineBitmaps reads the first number as x, even
        // though it is built from _Yoffset. Only counts 1 to 9 are filled in; any other count
        // leaves null entries, so callers must stay within that range.
        String newXY[] = new String[num];
        int _Xoffset = 0;
        int _Yoffset = 0;
        int imageWidth = getWidth(num);

        // Sets the gap between tiles from the count: 12/2 = 6 for one tile, 12/3 = 4 for two to
        // four, and 12/4 = 3 for five or more. Counts six to nine later reset it to 3, the same
        // value.
        if (num == 1) {
            _Xoffset = increaseSize / 2;
            _Yoffset = increaseSize / 2;
        } else if (num >= 2 && num <= 4) {
            _Xoffset = increaseSize / 3;
            _Yoffset = increaseSize / 3;
        } else {
            _Xoffset = increaseSize / 4;
            _Yoffset = increaseSize / 4;
        }

        if (num == 1) {
            newXY[0] = _Yoffset + "," + _Xoffset;
        }
        // Places two 84 px tiles side by side, centred vertically, at (4,48) and (92,48).
        if (num == 2) {
            newXY[0] = _Yoffset + "," + (finalizedSize - imageWidth) / 2;
            newXY[1] = _Yoffset * 2 + imageWidth + ","
                    + (finalizedSize - imageWidth) / 2;
        }

        // Places one centred tile on top at (48,4) and two below at (4,92) and (92,92).
        if (num == 3) {
            newXY[0] = (finalizedSize - imageWidth) / 2 + "," + _Xoffset;
            newXY[1] = _Yoffset + "," + (_Xoffset * 2 + imageWidth);
            newXY[2] = _Yoffset * 2 + imageWidth + ","
                    + (_Xoffset * 2 + imageWidth);
        }

        // Places a 2x2 grid at 4 and 92 on each axis.
        if (num == 4) {

            newXY[0] = _Yoffset + "," + _Xoffset;
            newXY[1] = _Yoffset * 2 + imageWidth + "," + _Xoffset;
            newXY[2] = _Yoffset + "," + (_Xoffset * 2 + imageWidth);
            newXY[3] = _Yoffset * 2 + imageWidth + ","
                    + (_Xoffset * 2 + imageWidth);
        }

        // Tiles are 56 px, and (180-112-3)/2 is 32 by integer division. This puts two tiles on top
        // at (32,32) and (91,32) and three below at x 3, 62 and 121 with y 91.
        if (num == 5) {
            newXY[0] = ((finalizedSize - 112) - _Yoffset) / 2 + ","
                    + ((finalizedSize - 112) - _Yoffset) / 2;
            newXY[1] = ((finalizedSize - 112) - _Yoffset) / 2 + imageWidth
                    + _Yoffset + ","
                    + ((finalizedSize - 112) - _Yoffset) / 2;
            newXY[2] = _Yoffset + ","
                    + (((finalizedSize - 112) - _Yoffset) / 2 + imageWidth + _Xoffset);
            newXY[3] = _Yoffset * 2 + imageWidth + ","
                    + (((finalizedSize - 112) - _Yoffset) / 2 + imageWidth + _Xoffset);
            newXY[4] = _Yoffset * 3 + imageWidth * 2 + ","
                    + (((finalizedSize - 112) - _Yoffset) / 2 + imageWidth + _Xoffset);
        }

        // Places two rows of three, centred vertically, at x 3, 62 and 121 with y 32 and then 91.
        if (num == 6) {
            _Yoffset = 3;
            _Xoffset = 3;
            newXY[0] = _Yoffset + "," + (finalizedSize - 112 - _Yoffset) / 2;
            newXY[1] = _Yoffset + imageWidth + _Xoffset + ","
                    + (finalizedSize - 112 - _Yoffset) / 2;
            newXY[2] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + ","
                    + (finalizedSize - 112 - _Yoffset) / 2;
            newXY[3] = _Yoffset + "," + ((finalizedSize - 112 - _Yoffset) / 2 + imageWidth
                    + _Xoffset);
            newXY[4] = _Yoffset + imageWidth + _Xoffset + "," + ((finalizedSize - 112 - _Yoffset) / 2 + imageWidth
                    + _Xoffset);
            newXY[5] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + "," + ((finalizedSize - 112 - _Yoffset) / 2 + imageWidth
                    + _Xoffset);
        }
        // Places one tile centred on top at (62,3), then rows of three at y 62 and 121.
        if (num == 7) {
            _Yoffset = 3;
            _Xoffset = 3;
            newXY[0] = (finalizedSize - imageWidth) / 2 + "," + _Yoffset;
            newXY[1] = _Yoffset + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[2] = _Yoffset + imageWidth + _Xoffset + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[3] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[4] = _Yoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[5] = _Yoffset + imageWidth + _Xoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[6] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
        }
        // Places two tiles on top at (32,3) and (91,3), then rows of three at y 62 and 121.
        if (num == 8) {
            _Yoffset = 3;
            _Xoffset = 3;
            newXY[0] = (finalizedSize - 112 - _Yoffset) / 2 + "," + _Xoffset;
            newXY[1] = (finalizedSize - 112 - _Yoffset) / 2 + _Yoffset + imageWidth
                    + "," + _Xoffset;
            newXY[2] = _Yoffset + "," + (_Xoffset * 2
                    + imageWidth);
            newXY[3] = _Yoffset + imageWidth + _Xoffset + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[4] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[5] = _Yoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[6] = _Yoffset + imageWidth + _Xoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[7] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
        }
        // Places a full 3x3 grid at 3, 62 and 121 on both axes.
        if (num == 9) {
            _Yoffset = 3;
            _Xoffset = 3;
            newXY[0] = _Yoffset + "," + _Xoffset;
            newXY[1] = _Yoffset + imageWidth + _Xoffset + "," + _Xoffset;
            newXY[2] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + "," + _Xoffset;
            newXY[3] = _Yoffset + "," + (_Xoffset * 2 + imageWidth);
            newXY[4] = _Yoffset + imageWidth + _Xoffset + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[5] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + ","
                    + (_Xoffset * 2 + imageWidth);
            newXY[6] = _Yoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[7] = _Yoffset + imageWidth + _Xoffset + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
            newXY[8] = _Yoffset + imageWidth * 2 + _Xoffset * 2 + "," + (_Xoffset + imageWidth
                    + _Xoffset + imageWidth + _Xoffset);
        }

        return newXY;

    }

    /**
     * calculate size of bitmaps
     */
    public static int getWidth(int num) {

        // Returns 168 for one tile, 84 for two to four and 56 for five or more; zero or negative
        // counts give 0.
        int width = 0;
        if (num == 1) {
            width = rawSize;
        }
        if (num > 1 && num <= 4) {
            width = rawSize / 2;
        }
        if (num >= 5) {
            width = rawSize / 3;
        }
        return width;
    }

    /**
     * @param bitmap
     * @return 拼接后的图片
     */
    public static Bitmap combineBitmaps(Bitmap[] bitmap) {
        if (bitmap == null || bitmap.length == 0) {
            throw new IllegalArgumentException("Wrong parameters: bitmaps.length must > 0.");
        }
        String[] newXY = getXy(bitmap.length);
        int imageWidth = getWidth(bitmap.length);
        Bitmap newbitmap;
        newbitmap = Bitmap.createBitmap(finalizedSize, finalizedSize, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < newXY.length; i++) {
            //  截取网格坐标
            String[] cordin = newXY[i].split(",");
            // Integer.valueOf parses the strings built by getXy; a null entry, as getXy leaves for
            // counts above nine, fails at the split just above.
            int x = Integer.valueOf(cordin[0]);
            int y = Integer.valueOf(cordin[1]);
            // Each entry must be non-null: a null source makes compressBmpToFile return null, and
            // that goes straight into the crop below.
            Bitmap newBmpIcon = compressBmpToFile(bitmap[i], imageWidth);

            // Crops the top-left imageWidth square. The scaled bitmap must be at least that size
            // in both dimensions, or createBitmap throws IllegalArgumentException. A non-square
            // source loses its right or bottom part.
            Bitmap bitmapNew = Bitmap.createBitmap(newBmpIcon, 0, 0,
                    imageWidth, imageWidth);
            // mixtureBitmap copies the picture so far and draws this tile on top, so the result
            // gains one tile per pass.
            newbitmap = mixtureBitmap(newbitmap, bitmapNew,
                    new PointF(x, y));

        }
        return newbitmap;
    }

    /**
     * @param bitmap
     * @return 创建指定高度或宽度的解码后的图片
     */
    public static Bitmap compressBmpToFile(Bitmap bitmap, int width) {

        Bitmap bitmap2 = null;

        // A null source returns null without decoding.
        if (bitmap != null) {

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            int w = bitmap.getWidth();
            // Encodes the bitmap as lossless PNG bytes so BitmapFactory can decode them with
            // subsampling. inSampleSize is w/width by integer division; the decoder rounds it down
            // to a power of two, and values below 1 act as 1. For example, a 300 px source for a
            // 56 px tile gives 5, which decodes at 1/4 to 75 px.
            newOpts.inSampleSize = w / width;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] groupBitmapbyte = baos.toByteArray();
            bitmap2 = BitmapFactory.decodeByteArray(groupBitmapbyte, 0,
                    groupBitmapbyte.length, newOpts);
        }

        return bitmap2;
    }

    /**
     * @param first
     * @param second
     * @param fromPoint
     * @return 合并图片
     */
    public static Bitmap mixtureBitmap(Bitmap first, Bitmap second,
                                       PointF fromPoint) {
        // Any null argument returns null instead of throwing.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        int marginW = 0;
        int marginH = 0;
        // The output takes first's size; second is drawn at fromPoint, and any part past the edges
        // is clipped.
        Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(),
                first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, marginW, marginH, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newBitmap;
    }


}
