/*
 * Fetches an image into an ImageView, preferring a file already on disk and otherwise downloading
 * it into a cache. A remote URL maps to a file named by its MD5 in the "images" directory from
 * FileUtil. loadImageAsyn saves PNG or JPEG bytes there and reports the saved path, not a Bitmap.
 * The default callback then loads that path with Glide. All Glide work needs a non-null Context;
 * without one, nothing is loaded.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class AsynImageLoader2 {
    private static final String TAG = "AsynImageLoader";

    public interface ImageCallback {
        void loadImage(String path);
    }

    public interface ImageErrorCallback {
        void loadImageError();
    }

    /**
     * Order of lookup: an empty url shows resId; otherwise localpath, then the url's cache file
     * for http(s), then the url as a path. An existing file is shown at once, and otherwise a
     * download is started.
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

                // The scheme test lowercases first, so mixed-case schemes count as remote.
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
                // A null context skips both the direct Glide load and the download, so the view
                // keeps whatever it showed.
                if (context != null) {
                    Glide.with(context).load(cacheFile).into(imageView);
                }
            } else {
                if (context != null) {
                    loadImageAsyn(localpath, url, getImageCallback(context, imageView, resId));
                }

            }

        }
    }

    public static String getCacheDir() throws IOException {
        File cacheImageDir = FileUtil.getfile("images");
        return cacheImageDir.getPath();
    }

    /**
     * The same url always yields the same file name under the images directory. Returns null when
     * the directory lookup throws.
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
     * The callbacks fire only for http(s) urls. A local-only request returns without notifying
     * anyone.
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

        // Any http(s) url is fetched again, whether or not its cache file already exists.
        if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            if (TextUtils.isEmpty(md5str)) {
                md5str = MD5Util.MD5(url);
            }
            // When localpath is given, the target directory is localpath minus "/<md5>". For
            // "/d/images/ab12" with md5 "ab12" this gives "/d/images", so localpath must end with
            // the url's MD5 name.
            if (!TextUtils.isEmpty(localpath)) {
                fileDir = localpath.replace("/" + md5str, "");
            }

            final String fileDirString = fileDir;
            final String fileNameString = md5str;

            // AsyncHttpClient with SSL checks enabled on ports 80 and 443.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            // Responses that are not PNG or JPEG are turned away by the handler and reported
            // through onFailure.
            String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
            client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // The callback gets the path returned by byte2File, and decoding is left to
                    // the callback.
                    String pathString = FileUtil.byte2File(binaryData, fileDirString, fileNameString);
                    if (callback != null) {
                        callback.loadImage(pathString);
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
     * Loads the downloaded file with Glide only if the path is non-empty and the file exists. The
     * path is tagged on the view under resId in both cases.
     */
    private ImageCallback getImageCallback(final Context context, final ImageView imageView, final int resId) {
        return new ImageCallback() {
            @Override
            public void loadImage(String path) {
                File cacheFile = null;
                if (!TextUtils.isEmpty(path)) {
                    cacheFile = new File(path);
                }
                if (cacheFile != null && cacheFile.exists()) {

                    Glide.with(context).load(cacheFile).into(imageView);
                }
                imageView.setTag(resId, path);
            }
        };
    }
}
