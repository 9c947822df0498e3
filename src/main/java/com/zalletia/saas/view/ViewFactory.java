/*
 * Builds a banner ImageView from the view_banner layout and starts an asynchronous load of url,
 * using localpath as the cache file and showing the loading icon until the image arrives.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zalletia.saas.R;
import com.zalletia.saas.util.AsynImageLoader2;

public class ViewFactory {

    public static ImageView getImageView(Context context, String localpath, String url) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
                R.layout.view_banner, null);
        Log.i("test", "ur===" + url);
        AsynImageLoader2 loader = new AsynImageLoader2();
        loader.showImageAsyn2(context, imageView, localpath, url, R.drawable.icon_loading);
        return imageView;
    }
}
