package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

/**
 * Number picker shared by RateActivity's interval ("fre") and occurrence count ("count"). The one
 * being edited arrives with its current value, the other as -1; the picked number goes back under
 * the same key.
 */
public class FrequencyActivity extends BaseActivity {

    private NumberPicker picker;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int fre = getIntent().getIntExtra("fre", -1);
        // The presence of "fre" (anything but -1) picks the key. The picker never yields -1
        // because its range is 1–99.
        key = fre != -1 ? "fre" : "count";
        // "count" falls back to 1 when it is missing.
        int value = fre != -1 ? fre : getIntent().getIntExtra("count", 1);
        CommonTitleBar.getTitleBar(this, fre != -1 ? "频率" : "次数", "确定", new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                Intent data = new Intent();
                data.putExtra(key, picker.getValue());
                setResult(RESULT_OK, data);
                finish();
            }
        }, null);
        setContentView(R.layout.activity_frequency);
        picker = (NumberPicker) findViewById(R.id.frequency_picker);
        // Min and max are set before setValue, because setValue is fitted into the range in force
        // at that moment.
        picker.setMinValue(1);
        picker.setMaxValue(99);
        picker.setValue(value);
    }
}
