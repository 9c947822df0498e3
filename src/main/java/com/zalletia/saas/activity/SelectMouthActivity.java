/*
 * Shows a two-row list of monthly repeat choices, marks the row whose label equals the "mouth"
 * extra, and on a tap returns the tapped label in the "mouth" extra with RESULT_OK. The labels in
 * rateString drive both the rows and the result value.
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

public class SelectMouthActivity extends BaseActivity {


    private ListView mouthlist;
    private String selecttime;
    private String[] rateString;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "重复时间");
        setContentView(R.layout.activity_selectmouth);
        mouthlist = (ListView) findViewById(R.id.list_mouth);

        rateString = new String[]{"某一天", "最后一天"};
        // The caller must pass this extra: getView calls equals on it, so a null value fails when
        // the first row is drawn.
        selecttime = getIntent().getStringExtra("mouth");

        // SimpleAdapter is given no data or mappings; getCount and getView are overridden so that
        // rateString alone decides how many rows there are and what they show.
        adapter = new SimpleAdapter(this, null, R.layout.list_item_rate, null, null) {
            @Override
            public int getCount() {
                return rateString.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = LayoutInflater.from(SelectMouthActivity.this).inflate(R.layout.list_item_rate, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                ImageView ivselect;
                ivselect = (ImageView) view.findViewById(R.id.select);


                // The tick shows on a row only if its label exactly matches the label passed in.
                if (selecttime.equals(rateString[position])) {
                    ivselect.setVisibility(View.VISIBLE);
                } else {
                    ivselect.setVisibility(View.GONE);
                }

                title.setText(rateString[position]);
                return view;
            }
        };
        mouthlist.setAdapter(adapter);

        mouthlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                bundle.putString("mouth", rateString[position]);
                // The launching intent is reused as the result, so any extras it already carried
                // go back along with the new "mouth" value.
                Intent data = getIntent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();

            }

        });
    }
}
