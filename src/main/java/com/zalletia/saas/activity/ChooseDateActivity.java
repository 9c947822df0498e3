/*
 * Shows a DatePicker and, when the title bar's confirm button is tapped, returns the picked date
 * as "time" with RESULT_OK.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

/**
 * Picks the end date of a repeat rule for RateActivity; the date goes back as "time" in
 * yyyy-MM-dd form.
 */
public class ChooseDateActivity extends BaseActivity {

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "结束日期", "确定", new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                Intent data = new Intent();
                // getMonth is zero-based, hence the +1; the zero padding always gives a
                // fixed-width yyyy-MM-dd string.
                data.putExtra("time", String.format("%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                setResult(RESULT_OK, data);
                finish();
            }
        }, null);
        setContentView(R.layout.activity_choosedate);
        // Set after the title bar is built; the listener only reads it on a click, when it is
        // already assigned.
        datePicker = (DatePicker) findViewById(R.id.choosedate_picker);
    }
}
