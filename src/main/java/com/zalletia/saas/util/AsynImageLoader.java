/*
 * Loads an image into an ImageView: a cached or local file is shown with Glide, and anything else
 * is fetched over HTTP into a cache. Remote URLs map to a file named by the MD5 of the URL inside
 * the "images" directory from FileUtil. loadImageAsyn downloads PNG or JPEG bytes, writes them to
 * that file, decodes a Bitmap and hands it to an ImageCallback. showImageAsyn2 ties these steps
 * together and falls back to a placeholder resource when no URL is given.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class AsynImageLoader {
    private static final String TAG = "AsynImageLoader";

    public interface ImageCallback {
        void loadImage(String path, Bitmap bt);
    }

    public interface ImageErrorCallback {
        void loadImageError();
    }

    /**
     * An empty url shows resId and stops. Otherwise a non-empty localpath wins; then an http(s)
     * url maps to its cache file; then any other url is treated as a file path. An existing file
     * goes straight to Glide, and a missing one is downloaded.
     */
    public void showImageAsyn2(final Context context, final ImageView imageView, final String localpath, final String url, final int resId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(resId);
        } else {
            File cacheFile = null;
            if (!TextUtils.isEmpty(localpath)) {
                cacheFile = new File(localpath);
            } else {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    try {
                        getCacheDir();
                        String filePath = getCachePath(url);
                        cacheFile = new File(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getCacheFileError:" + e.getMessage());
                    }
                } else {
                    cacheFile = new File(url);
                }
            }
            if (cacheFile != null && cacheFile.exists()) {
                Glide.with(context).load(cacheFile).into(imageView);
            } else {
                // A download is attempted only for http(s) urls. A missing local file reaches
                // loadImageAsyn, which fetches nothing for it, so the view keeps its current
                // image.
                loadImageAsyn(localpath, url, getImageCallback(imageView, resId));
            }

        }
    }

    public static String getCacheDir() throws IOException {
        File cacheImageDir = FileUtil.getfile("images");
        return cacheImageDir.getPath();
    }

    /**
     * Builds the path as the images directory, a separator and the MD5 of the url, so the same url
     * always maps to the same file. Returns null if the directory cannot be obtained.
     */
    public static String getCachePath(String url) {
        String cacheFilePath = null;
        try {
            String md5str = MD5Util.MD5(url);
            String fileDir = getCacheDir();
            cacheFilePath = fileDir + File.separator + md5str;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "getCacheFileError:" + e.getMessage());
        }
        return cacheFilePath;
    }

    public void loadImageAsyn(final String localpath, final String url, final ImageCallback callback) {
        loadImageAsyn(localpath, url, callback, null);
    }

    /**
     * Neither callback is invoked when the url is not http(s), even if localpath was given.
     */
    public void loadImageAsyn(final String localpath, final String url, final ImageCallback callback, final ImageErrorCallback errorback) {
        File cacheFile = null;
        String md5str = null;
        String fileDir = null;
        if (!TextUtils.isEmpty(localpath)) {
            cacheFile = new File(localpath);
        } else {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                try {
                    md5str = MD5Util.MD5(url);
                    fileDir = getCacheDir();
                    String filePath = getCachePath(url);
                    cacheFile = new File(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getCacheFileError:" + e.getMessage());
                }
            } else {
                cacheFile = new File(url);
            }
        }

        // Downloads happen even when a cache file already exists, because that file is never
        // checked here.
        if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            if (TextUtils.isEmpty(md5str)) {
                md5str = MD5Util.MD5(url);
            }
            // With a localpath, the write directory is localpath with "/<md5>" removed. For
            // localpath "/d/images/ab12" and md5 "ab12" the file is written to "/d/images". This
            // only works if localpath ends in the url's MD5 name.
            if (!TextUtils.isEmpty(localpath)) {
                fileDir = localpath.replace("/" + md5str, "");
            }

            final String fileDirString = fileDir;
            final String fileNameString = md5str;

            // The false flag keeps SSL certificate checks; 80 and 443 are the plain and TLS ports.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // Only PNG and JPEG responses are accepted; the handler rejects other content types
            // and they end in onFailure.
            String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
            client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // The bytes are saved to fileDir/md5 and then decoded from disk, so the
                    // callback gets the cached copy and not the raw response.
                    String pathString = FileUtil.byte2File(binaryData, fileDirString, fileNameString);
                    if (callback != null) {
                        callback.loadImage(url, BitmapFactory.decodeFile(pathString));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] binaryData, Throwable error) {
                    if (errorback != null) {
                        errorback.loadImageError();
                    }
                }
            });
        }
    }

    /**
     * A null bitmap leaves the current image in place. Either way, the url is stored as a view tag
     * under resId as key.
     */
    private ImageCallback getImageCallback(final ImageView imageView, final int resId) {
        return new ImageCallback() {
            @Override
            public void loadImage(String imageUrl, Bitmap bt) {
                if (bt != null) {
                    imageView.setImageBitmap(bt);
                }
                imageView.setTag(resId, imageUrl);
            }
        };
    }
}
