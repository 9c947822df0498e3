/*
 * Shows a single-choice list of four repeat intervals and marks the one whose index arrived in the
 * "select" extra. When a row is tapped, it returns that row's index and label to the caller and
 * closes.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

/**
 * 描述：重复
 */
public class RepeatActivity extends BaseActivity {
    private ListView ratelist;
    private SimpleAdapter adapter;
    private String[] rateString;
    /**
     * Index into rateString of the marked row. It is 0, the first option, when the caller passes
     * none.
     */
    private int select=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "重复");
        setContentView(R.layout.activity_repeat);

        ratelist = (ListView) findViewById(R.id.list_rate);

        rateString = new String[]{"每天", "每周", "每月","每年"};
        select=getIntent().getIntExtra("select",0);
        // The SimpleAdapter is given no data, so getCount and getView are overridden to draw rows
        // straight from rateString. Each row is inflated anew rather than reusing convertView.
        adapter = new SimpleAdapter(this, null, R.layout.list_item_rate, null, null) {
            @Override
            public int getCount() {
                return rateString.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(RepeatActivity.this).inflate(R.layout.list_item_rate, null);

                TextView title = (TextView) convertView.findViewById(R.id.title);
                ImageView ivselect = (ImageView) convertView.findViewById(R.id.select);

                // Only the row equal to select shows its check image. The others are GONE, so they
                // take no space.
                if (select == position) {
                    ivselect.setVisibility(View.VISIBLE);
                } else {
                    ivselect.setVisibility(View.GONE);
                }
                title.setText(rateString[position]);
                return convertView;
            }
        };
        ratelist.setAdapter(adapter);
        ratelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select = position;

                Bundle bundle = new Bundle();
                bundle.putInt("select", select);
                bundle.putString("title", rateString[position]);
                // The result reuses the launching intent, so its original extras come back too,
                // with "select" and "title" overwritten. For example, tapping the third row
                // returns select 2 and title 每月.
                Intent intent = getIntent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
