/*
 * Pages through an array of image urls full screen, building each page's ImageView on demand and
 * filling it asynchronously from a per-app local cache keyed by the url's MD5, starting at the
 * page the caller asks for.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.MD5Util;

/**
 * An app's pictures full size, one per page, opened at the tapped thumbnail ("imagearray",
 * "currentnumber"); images come from the same AppImgs/<appid> cache as the thumbnails.
 */
public class ShownImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shownimage);
        final String[] images = getIntent().getStringArrayExtra("imagearray");
        final int appid = getIntent().getIntExtra("appid", 0);
        ViewPager viewpager = (ViewPager) findViewById(R.id.shownimage_viewpager);
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The object that instantiateItem returns is the page view itself, so identity is
                // the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(ShownImageActivity.this);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cache file name is the MD5 of the url under AppImgs/<appid>; with no appid
                // extra the folder is AppImgs/0.
                String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + appid).getPath()
                        + "/" + MD5Util.MD5(images[position]);
                new AsynImageLoader().showImageAsyn2(ShownImageActivity.this, img, localpath, images[position], R.drawable.icon_loading);
                container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are taken out of the container, so only the pages it keeps
                // remain as views.
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so the index has pages to land on; it is zero-based, so 2
        // opens the third image.
        viewpager.setCurrentItem(getIntent().getIntExtra("currentnumber", 0));
    }
}
