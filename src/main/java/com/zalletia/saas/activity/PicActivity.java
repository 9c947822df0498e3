/*
 * Shows a swipeable, zoomable gallery of local pictures passed in the launching Intent, opening at
 * the item whose uuid matches the "id" extra. onCreate keeps only items that have a local path,
 * finds the start index, and installs an inline PagerAdapter. instantiateItem builds a GIF view
 * when the item's URL ends in "gif"; otherwise it calls displayImage, which decodes the file and
 * hands images over 8192 pixels to extractThumbnail. Each page gets a PhotoViewAttacher for
 * zooming and a long-press menu that either forwards the message from the "messageDbBean" extra or
 * copies the local file into an external folder and asks the media scanner to index it.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalletia.saas.R;
import com.zalletia.saas.Viewpage.PhotoViewAttacher;
import com.zalletia.saas.bean.PicItem;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.BitmapUtils;
import com.zalletia.saas.util.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/***
 * 图片查看，支持多张图片，支持放大缩小
 */
public class PicActivity extends Activity {
    private ViewPager viewPager; // 声明ViewPager

    /**
     * Holds only items with a non-empty local path, so pager positions index straight into this
     * list.
     */
    List<PicItem> piclist = new ArrayList<>();
    private String uuid;
    /**
     * Stays 0 when no item's uuid matches, so the pager then opens on the first picture.
     */
    int current = 0;
    /**
     * Read only by the forward action; every page forwards this same message, whichever picture is
     * showing.
     */
    private MessageDbBean msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_pic);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        uuid = getIntent().getStringExtra("id");
        ArrayList<PicItem> pics = (ArrayList<PicItem>) getIntent().getSerializableExtra("pics");
        // The loop dereferences the extra directly, so callers must always supply "pics".
        for (PicItem p : pics) {
            if (p != null && !TextUtils.isEmpty(p.getLoacl())) {
                piclist.add(p);
            }
        }
        msg = (MessageDbBean) getIntent().getSerializableExtra("messageDbBean");
        for (int i = 0; i < piclist.size(); i++) {
            // The first matching uuid wins, and the search runs on the filtered list, so the index
            // matches the adapter.
            if (piclist.get(i).getUuid().equals(uuid)) {
                current = i;
                break;
            }
        }

        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return piclist.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its view itself, the one returned by instantiateItem.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager hands back, which is the same view instantiateItem
                // added.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv;
                // The GIF branch is chosen from the remote URL's suffix, but the bytes are always
                // read from the local path.
                if (!TextUtils.isEmpty(piclist.get(position).getUrl()) && piclist.get(position).getUrl().endsWith("gif")) {
                    GifImageView view = new GifImageView(PicActivity.this);
                    iv = view;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(layoutParams);
                    File imgFile = new File(piclist.get(position).getLoacl());
                    if (imgFile != null && imgFile.exists()) {
                        try {
                            InputStream in = new FileInputStream(imgFile);
                            // The whole file is read into one array sized from its length, because
                            // both Movie and GifDrawable decode from the full byte array.
                            byte[] gifbyte = new byte[(int) imgFile.length()];
                            in.read(gifbyte);
                            in.close();
                            // Movie decoding acts as a check: GifDrawable is built only when it
                            // returns a non-null result.
                            Movie gif = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
                            if (gif != null) {
                                try {
                                    GifDrawable gifDrawable = new GifDrawable(gifbyte);
                                    view.setImageDrawable(gifDrawable);
                                    // The attacher wraps the GifImageView, adding pinch zoom and
                                    // the long-press hook below.
                                    PhotoViewAttacher pa = new PhotoViewAttacher(iv);
                                    if (piclist.get(position).getLoacl() != null) {
                                        // The view has to be in the container before it is
                                        // returned, or the pager would have nothing to show for
                                        // this position.
                                        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                    }
                                    pa.setOnLongClickListener(new View.OnLongClickListener() {

                                        @Override
                                        public boolean onLongClick(View v) {
                                            final String contents[] = new String[]{"转发", "保存到手机"};
                                            AlertListDialogHelper.showDialogs(PicActivity.this, v, contents, new AlertListDialogHelper.OnItemClickListener() {
                                                @Override
                                                public void OnItemClick(int clickposition) {
                                                    // The switch matches on the label text rather than
                                                    // the index, so the menu's entries can be reordered
                                                    // without changing the cases.
                                                    switch (contents[clickposition]) {
                                                        case "转发":
                                                            Intent intent = new Intent(PicActivity.this, MessageForwardedActivity.class);
                                                            intent.putExtra("groupid", msg.getGroupid());
                                                            intent.putExtra("content", msg.getContent());
                                                            intent.putExtra("contenttype", msg.getContenttype());
                                                            intent.putExtra("local", msg.getLocal());
                                                            intent.putExtra("audiolength", msg.getAudiolength());
                                                            startActivity(intent);
                                                            break;
                                                        case "保存到手机":
                                                            // The target folder sits under the external storage
                                                            // root; mkdir creates only this last level.
                                                            String path = Environment.getExternalStorageDirectory() + "/云市场";
                                                            File appDir = new File(path);
                                                            if (!appDir.exists()) {
                                                                appDir.mkdir();
                                                            }
                                                            // The copy is named by the current time in
                                                            // milliseconds, with no extension, so repeated saves
                                                            // don't overwrite each other.
                                                            String fileName = System.currentTimeMillis() + "";
                                                            File file = new File(appDir, fileName);
                                                            try {
                                                                File oldfile = new File(piclist.get(position).getLoacl());
                                                                if (oldfile.exists()) {
                                                                    FileInputStream fosfrom = new FileInputStream(piclist.get(position).getLoacl());
                                                                    FileOutputStream fosto = new FileOutputStream(file.getAbsoluteFile());

                                                                    // Copies in 1024-byte chunks until read returns -1
                                                                    // at end of file.
                                                                    byte bt[] = new byte[1024];
                                                                    int c;
                                                                    while ((c = fosfrom.read(bt)) > 0) {
                                                                        fosto.write(bt, 0, c);

                                                                    }
                                                                    fosfrom.close();
                                                                    fosto.close();
                                                                }

                                                                T.showLong(PicActivity.this, "图片已保存至" + path + " 文件夹");
                                                                // The scan broadcast lets gallery apps index the new
                                                                // file without waiting for a rescan.
                                                                Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                Uri uri = Uri.fromFile(file);
                                                                intent2.setData(uri);
                                                                sendBroadcast(intent2);
                                                            } catch (Exception e) {
                                                                T.showShort(PicActivity.this, "图片保存出错");
                                                            }
                                                            break;
                                                    }
                                                }
                                            });
                                            // Returning false lets the long press carry on to
                                            // other handlers after the menu is shown.
                                            return false;
                                        }
                                    });
                                    return iv;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the file is missing or the GIF fails to decode; the page then
                    // returns null, and nothing was added to the container.
                    iv = null;
                } else {
                    // Non-GIF items go through displayImage, which always returns an ImageView; it
                    // is blank if decoding threw.
                    iv = displayImage(piclist.get(position).getLoacl());
                    PhotoViewAttacher pa = new PhotoViewAttacher(iv);
                    // The view is added and the long-press menu attached only when the local path
                    // is non-null.
                    if (piclist.get(position).getLoacl() != null) {
                        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        pa.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                final String contents[] = new String[]{"转发", "保存到手机"};
                                AlertListDialogHelper.showDialogs(PicActivity.this, v, contents, new AlertListDialogHelper.OnItemClickListener() {
                                    @Override
                                    public void OnItemClick(int clickposition) {
                                        switch (contents[clickposition]) {
                                            case "转发":
                                                Intent intent = new Intent(PicActivity.this, MessageForwardedActivity.class);
                                                intent.putExtra("groupid", msg.getGroupid());
                                                intent.putExtra("content", msg.getContent());
                                                intent.putExtra("contenttype", msg.getContenttype());
                                                intent.putExtra("local", msg.getLocal());
                                                intent.putExtra("audiolength", msg.getAudiolength());
                                                startActivity(intent);
                                                break;
                                            case "保存到手机":
                                                String path = Environment.getExternalStorageDirectory() + "/云市场";
                                                File appDir = new File(path);
                                                if (!appDir.exists()) {
                                                    appDir.mkdir();
                                                }
                                                String fileName = System.currentTimeMillis() + "";
                                                File file = new File(appDir, fileName);
                                                try {
                                                    File oldfile = new File(piclist.get(position).getLoacl());
                                                    if (oldfile.exists()) {
                                                        FileInputStream fosfrom = new FileInputStream(piclist.get(position).getLoacl());
                                                        FileOutputStream fosto = new FileOutputStream(file.getAbsoluteFile());

                                                        byte bt[] = new byte[1024];
                                                        int c;
                                                        while ((c = fosfrom.read(bt)) > 0) {
                                                            fosto.write(bt, 0, c);

                                                        }
                                                        fosfrom.close();
                                                        fosto.close();
                                                    }

                                                    T.showLong(PicActivity.this, "图片已保存至" + path + " 文件夹");
                                                    Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    Uri uri = Uri.fromFile(file);
                                                    intent2.setData(uri);
                                                    sendBroadcast(intent2);
                                                } catch (Exception e) {
                                                    T.showShort(PicActivity.this, "图片保存出错");
                                                }
                                                break;
                                        }
                                    }
                                });
                                return false;
                            }
                        });
                    }
                }


                // For the non-GIF branch this is the view from displayImage, already added to the
                // container.
                return iv;
            }
        };
        viewPager.setAdapter(mPagerAdapter);
        // Jumps to the picture matched by uuid, so the gallery opens on the tapped image.
        viewPager.setCurrentItem(current);
    }

    /**
     * Reads the bounds first. An image no larger than 8192 on either side is decoded at full size
     * and its view is sized to the screen width, keeping the aspect ratio. A larger one has its
     * target size shrunk to fit the cap, goes through extractThumbnail, and gets a view exactly
     * the size of the resulting bitmap.
     */
    private ImageView displayImage(String filepath) {
        ImageView iv = new ImageView(this);
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, newOpts);

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            int hh = 8192;//高度上限
            int ww = 8192;//宽度上限
            int height;
            int width;


            boolean overstep = false;
            Bitmap bitmap1;
            // Both sides must be within the cap for a full decode; 8192 by 8192 still counts as
            // within it.
            if (w <= ww && h <= hh) {
                // 解析到一个bitmap，设置下面的就可以了
                newOpts.inJustDecodeBounds = false;
                newOpts.inSampleSize = 1;
                bitmap1 = BitmapFactory.decodeFile(filepath, newOpts);
            } else {
                // For example, 16384 by 10000: 16384/8192 = 2 beats 10000/8192 = 1, so h becomes
                // 10000*8192/16384 = 5000 and w becomes 8192. The ratios use integer division, so
                // ties go to the else branch.
                if (w >= ww && h >= hh) {//宽高都超过上限时，按超出比例较大的一边等比缩放
                    if (w / ww > h / hh) {
                        h = (h * ww) / w;
                        w = ww;
                    } else {
                        w = (w * hh) / h;
                        h = hh;
                    }
                } else if (w > ww) {
                    h = (h * ww) / w;
                    w = ww;
                } else if (h > hh) {
                    w = (w * hh) / h;
                    h = hh;
                }

                // Marks that the view should take the thumbnail's own size and not be stretched to
                // the screen width.
                overstep = true;
                bitmap1 = extractThumbnail(filepath, w, h);
            }
            height = bitmap1.getHeight();
            width = bitmap1.getWidth();
            int screenWidth = width;
            int displayHeight = height;
            if (!overstep) {
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                screenWidth = display.getWidth();
                // Keeps the aspect ratio at screen width: a 1000 by 500 bitmap on a 1080-wide
                // screen gets 500*1080/1000 = 540.
                displayHeight = (height * screenWidth) / width;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, displayHeight);
            iv.setLayoutParams(layoutParams);
            iv.setImageBitmap(bitmap1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return iv;
    }

    /**
     * Decodes the bitmap, subsampled only while it stays at least the target size, before cropping
     * or scaling it to the target size. The height follows the width ratio and is capped at maxheight.
     */
    public static Bitmap extractThumbnail(String fileName, int maxwidth, int maxheight) {
        Bitmap img;

        // The decoded image can be larger than the target, because sampling stops before it would
        // fall below the requested size.
        img = BitmapUtils.decodeSampled(fileName, maxwidth, maxheight);
        int outwidth = img.getWidth();
        int outheight = img.getHeight();
        int width = outwidth;

        if (outwidth >= maxwidth)
            width = maxwidth;
        // The height follows the full maxwidth ratio even when width kept the smaller decoded
        // size. For example, 10000 by 3000 with caps 8192 by 2457 gives 3000*8192/10000 = 2457,
        // which meets the cap exactly.
        int height = (outheight * maxwidth) / outwidth;
        if (height > maxheight)
            height = maxheight;

        // ThumbnailUtils scales the image to cover the target and then center-crops it, so the
        // result is exactly width by height.
        return ThumbnailUtils.extractThumbnail(img, width, height);
    }
}
