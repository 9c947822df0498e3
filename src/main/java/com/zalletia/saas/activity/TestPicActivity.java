/*
 * Lets the user tick pictures from the device's media store in two steps on one grid: albums
 * first, then one album's pictures. loadBuckets reads every picture once into buckets, while
 * showBuckets and showImages swap the grid's adapter and click listener. The current field records
 * which mode is shown, so Back can step out of an album. Ticks go straight into the shared
 * Bimp.drr path list, which the picker reads to restore earlier ticks and writes on each toggle.
 */
package com.zalletia.saas.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalletia.saas.R;
import com.zalletia.saas.imageselector.Bimp;
import com.zalletia.saas.imageselector.ImageBucket;
import com.zalletia.saas.imageselector.ImageItem;
import com.zalletia.saas.util.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks pictures for ChatActivity: the phone's albums, then the pictures of one album. Each
 * ticked picture's path is in Bimp.drr; 完成 returns RESULT_OK and the chat sends them.
 */
public class TestPicActivity extends BaseActivity {

    /**
     * One grid serves both modes, and each mode installs its own adapter and item click listener
     * on it.
     */
    private GridView gridview;
    private List<ImageBucket> buckets = new ArrayList<>();
    /**
     * The album whose pictures are shown, or null while the albums are shown.
     */
    private ImageBucket current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 完成 returns RESULT_OK with no data; the choice lives in Bimp.drr.
        CommonTitleBar.getTitleBar(this, "相册", "完成", new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                setResult(RESULT_OK);
                finish();
            }
        }, new CommonTitleBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                onBackPressed();
            }
        });
        setContentView(R.layout.activity_image_bucket);
        gridview = (GridView) findViewById(R.id.image_bucket_grid);
        // Buckets must be loaded before showBuckets, whose adapter counts them.
        loadBuckets();
        showBuckets();
    }

    /**
     * Groups the pictures of the media store by album, newest first.
     */
    private void loadBuckets() {
        // Sorted newest modified first, so each album's list starts with its newest picture.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves buckets empty, and the grid then shows nothing.
        if (cursor == null) {
            return;
        }
        // Insertion order keeps albums in the order of their newest picture: rows Camera a,
        // Screenshots b, Camera c give Camera [a, c] then Screenshots [b].
        LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            // Index 2 is BUCKET_DISPLAY_NAME, 0 is the id and 1 is the file path, following the
            // projection order.
            String bucketName = cursor.getString(2);
            ImageBucket bucket = map.get(bucketName);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = bucketName;
                bucket.imageList = new ArrayList<>();
                map.put(bucketName, bucket);
            }
            ImageItem item = new ImageItem();
            item.imageId = cursor.getString(0);
            item.imagePath = cursor.getString(1);
            // Pictures already in Bimp.drr start ticked, so reopening the picker keeps earlier
            // choices.
            item.isSelected = Bimp.drr.contains(item.imagePath);
            bucket.imageList.add(item);
            bucket.count = bucket.imageList.size();
        }
        cursor.close();
        buckets.addAll(map.values());
    }

    private void showBuckets() {
        // null marks album mode for onBackPressed.
        current = null;
        gridview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return buckets.size();
            }

            @Override
            public Object getItem(int position) {
                return buckets.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageBucket bucket = buckets.get(position);
                View view = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
                ((TextView) view.findViewById(R.id.image_bucket_name)).setText(bucket.bucketName);
                ((TextView) view.findViewById(R.id.image_bucket_count)).setText(String.valueOf(bucket.count));
                // A bucket is only created when a row is added to it, so get(0) exists and is that
                // album's newest picture.
                showPicture((ImageView) view.findViewById(R.id.image_bucket_image), bucket.imageList.get(0).imagePath);
                return view;
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImages(buckets.get(position));
            }
        });
    }

    private void showImages(final ImageBucket bucket) {
        current = bucket;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return bucket.imageList.size();
            }

            @Override
            public Object getItem(int position) {
                return bucket.imageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageItem item = bucket.imageList.get(position);
                View view = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
                showPicture((ImageView) view.findViewById(R.id.image_grid_image), item.imagePath);
                // The tick marker follows isSelected, which the click listener below keeps in step
                // with Bimp.drr.
                view.findViewById(R.id.image_grid_selected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = bucket.imageList.get(position);
                // The flag and Bimp.drr change together: selecting adds the path and unselecting
                // removes it.
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    Bimp.drr.add(item.imagePath);
                } else {
                    Bimp.drr.remove(item.imagePath);
                }
                // Redraws the grid so the toggled marker shows.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showPicture(ImageView view, String path) {
        // Glide loads the file path with the application context and crops it to fill the cell.
        Glide.with(getApplicationContext()).load(new File(path)).centerCrop().into(view);
    }

    /**
     * Back from an album's pictures returns to the albums; from the albums it closes the picker.
     */
    @Override
    public void onBackPressed() {
        // current is set only while an album's pictures show, so Back from there rebuilds the
        // album grid instead of closing.
        if (current != null) {
            showBuckets();
        } else {
            super.onBackPressed();
        }
    }
}
