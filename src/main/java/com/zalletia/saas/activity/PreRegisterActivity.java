/*
 * Collects a name, province and email before the full registration screen opens. Tapping the
 * province row fetches the province list from the server and shows it in a bottom-docked dialog;
 * picking a row fills the province text, stores its code in areacode and remembers the row index
 * so the next dialog highlights it. The getPro flag keeps a second list request from starting
 * while one is still pending. next() checks the fields in a fixed order, then starts
 * RegisterActivity for a result, and this screen closes itself only when that activity returns
 * RESULT_OK.
 */
package com.zalletia.saas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.BelongLandDto;
import com.zalletia.saas.remote.dtos.BelongLandResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;

import java.util.List;

public class PreRegisterActivity extends BaseActivity {

    TextView province;
    RelativeLayout rl_chooseprovince;
    /**
     * True while no province-list request is pending. It is cleared when the row is tapped and set
     * again in both onSuccess and onFailure, so repeated taps during a slow request send only one
     * request.
     */
    private boolean getPro;
    /**
     * Index into the most recently fetched list, or -1 for no choice. It persists across dialogs,
     * so the highlight follows the position, not the province, if the server returns the list in a
     * different order.
     */
    private int selectpostion;
    private EditText ename,email;
    /**
     * Code of the chosen province. It stays null until a row is picked and is forwarded to
     * RegisterActivity exactly as stored.
     */
    private String areacode;
    private ImageView iv_name,iv_email;
    /**
     * Only ever "person" in this class; next() uses it to choose which empty-name message to show.
     */
    private String registerType = "person";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "注册");
        setContentView(R.layout.activity_preregister);
        initView();
        getPro = true;
        // Starts with no choice, so every row renders in the default grey until one is picked.
        selectpostion = -1;

        // Both focus listeners tint the image beside the field blue while it has focus and grey
        // once focus leaves.
        ename.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_name.setBackgroundColor(Color.parseColor("#12b7f5"));
                }else{
                    iv_name.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
        email.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_email.setBackgroundColor(Color.parseColor("#12b7f5"));
                }else{
                    iv_email.setBackgroundColor(Color.parseColor("#c7c7cd"));
                }
            }
        });
    }


    private void initView() {

        rl_chooseprovince = (RelativeLayout) findViewById(R.id.rl_chooseprovince);
        province = (TextView) findViewById(R.id.activity_resgister_province);
        ename = (EditText) findViewById(R.id.activity_resgister_ename);
        email = (EditText)findViewById(R.id.activity_resgister_email);

        iv_name = (ImageView)findViewById(R.id.iv_name);
        iv_email = (ImageView)findViewById(R.id.iv_email);
        getPro = true;

        rl_chooseprovince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("test",".......click.........");
                if (getPro) {
                    getPro = false;
                    // Each successful response builds a new dialog from scratch; no list or dialog
                    // is kept between taps.
                    SaaSClient.getList(PreRegisterActivity.this,
                            new HttpResponseHandler<BelongLandResponseDto>() {
                                @Override
                                public void onSuccess(BelongLandResponseDto result) {
                                    // The guard is reset before the dialog is built, so the row
                                    // can be tapped again right away.
                                    getPro = true;
                                    final List<BelongLandDto> list = result.getList();
                                    final Dialog dialog = new Dialog(PreRegisterActivity.this, R.style.custom_dialog);
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(true);
                                    Window win = dialog.getWindow();
                                    // A new LayoutParams replaces the window's attributes, so the
                                    // dialog spans the full width, is only as tall as its content
                                    // and sits at the bottom of the screen.
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.gravity = Gravity.BOTTOM;
                                    win.setAttributes(params);
                                    dialog.setContentView(R.layout.allprovince);
                                    dialog.show();
                                    ListView provicelist = (ListView) dialog.findViewById(R.id.list_province);
                                    ImageView iv_cancle = (ImageView)dialog.findViewById(R.id.iv_cancle);
                                    iv_cancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                                    // The adapter is given null data and null mappings; getCount
                                    // and getView are overridden to read the captured list
                                    // instead, so those constructor arguments are not used for
                                    // rendering.
                                    SimpleAdapter adapter = new SimpleAdapter
                                            (PreRegisterActivity.this, null, R.layout.item_province, null, null) {
                                        @Override
                                        public int getCount() {
                                            return list.size();
                                        }

                                        @Override
                                        public View getView(final int position, View convertView,
                                                            ViewGroup parent) {
                                            // A new row view is inflated for every position and
                                            // convertView is not reused.
                                            View view = getLayoutInflater().inflate(R.layout.item_province, parent, false);
                                            TextView proname = (TextView) view.findViewById(R.id.proname);
                                            proname.setText(list.get(position).getName());
                                            // For example, after the third row is picked,
                                            // selectpostion is 2, so when the dialog reopens that
                                            // row is drawn in #12b7f5 and all other rows in
                                            // #333333.
                                            if (position == selectpostion) {
                                                proname.setTextColor(Color.parseColor("#12b7f5"));
                                            } else {
                                                proname.setTextColor(Color.parseColor("#333333"));
                                            }
                                            return view;
                                        }
                                    };

                                    provicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The displayed name, areacode and selectpostion are
                                            // all set from the same position, which keeps them in
                                            // step with each other.
                                            dialog.cancel();
                                            province.setText(list.get(position).getName());
                                            areacode = list.get(position).getCode();
                                            selectpostion = position;
                                        }
                                    });
                                    provicelist.setAdapter(adapter);
                                }

                                @Override
                                public void onFailure(int code, String error) {
                                    super.onFailure(code, error);
                                    // Resetting the guard here lets the user retry by tapping the
                                    // row again.
                                    getPro = true;
                                }
                            });
                }
            }
        });
    }

    public void next(View view) {
        // Only the first failing check shows a toast. For example, an empty name together with a
        // malformed email reports only the name. The enterprise wording is checked before the
        // generic empty-name message.
        if(registerType.equals("enterprise") && PublicUtils.isEmpty(ename.getText().toString())){
            T.showShort(PreRegisterActivity.this, "企业名称不能为空");
        }else if(PublicUtils.isEmpty(ename.getText().toString())){
            T.showShort(PreRegisterActivity.this, "名称不能为空");
        }else if(PublicUtils.isEmpty(province.getText().toString())){
            T.showShort(PreRegisterActivity.this,"省份不能为空");
        }else if(PublicUtils.isEmpty(email.getText().toString())){
            T.showShort(PreRegisterActivity.this,"邮箱不能为空");
        }else if(!PublicUtils.CheckEmail(email.getText().toString())){
            T.showShort(PreRegisterActivity.this,"邮箱格式不正确");
        }else{
            // Request code 1 is what onActivityResult checks for; the extras carry the field text
            // as typed.
            Intent intent = new Intent(PreRegisterActivity.this, RegisterActivity.class);
            intent.putExtra("name",ename.getText().toString());
            intent.putExtra("areacode",areacode);
            intent.putExtra("email",email.getText().toString());
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed registration leaves this form open with its values intact.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
