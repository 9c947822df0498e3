/*
 * Creates a department under a chosen parent. The parent id and name arrive as intent extras and
 * can be replaced by picking one in SelectDepartmentActivity under request code 1. Saving checks
 * the name, sends it with the current enterprise and user ids through SaaSClient.addDepartment,
 * and on server success pulls the department increment before closing, so the screen finishes only
 * once that sync succeeds. Every result path after the request hides the loading indicator.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AddDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.AddDepartmentResponseDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;

/**
 * @Description: (新增部门)
 */
public class AddDepartmentActivity extends BaseActivity {
    //输入部门名称
    private EditText adddepartment_name;
    private TextView adddepartment_parentname;
    //确认、取消按钮
    private Button adddepartment_sure,adddepartment_cancel;
    /**
     * Parent department id sent as parentid; 0 when the opening intent or the picker result
     * carries no depatmentid extra.
     */
    private int depatmentid;
    private String departmentName;
    private RelativeLayout rl_bumen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "新增部门");
        setContentView(R.layout.activity_adddepartment);
        depatmentid = this.getIntent().getIntExtra("depatmentid", 0);
        departmentName = (String) this.getIntent().getSerializableExtra("departmentName");
        initViews();
    }


    private void initViews() {
        rl_bumen=(RelativeLayout)findViewById(R.id.rl_bumen);
        adddepartment_name = (EditText)findViewById(R.id.adddepartment_name);
        adddepartment_parentname = (TextView)findViewById(R.id.adddepartment_parentname);
        adddepartment_sure = (Button)findViewById(R.id.adddepartment_sure);
        adddepartment_cancel = (Button)findViewById(R.id.adddepartment_cancel);


        // Shows the parent name passed in by the caller until a new one is picked.
        adddepartment_parentname.setText(departmentName);
        adddepartment_name.setFocusable(true);
        adddepartment_name.requestFocus();
        adddepartment_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String name = adddepartment_name.getText().toString();
                // An empty name stops here, before the loading indicator appears, so this path
                // needs no hideLoading call.
                if(PublicUtils.isEmpty(name)) {
                    T.showShort(AddDepartmentActivity.this, "部门名称不能为空");
                    return;
                }

                T.showLoading(AddDepartmentActivity.this, "正在保存...");

                AddDepartmentRequestDto dto = new AddDepartmentRequestDto();
                // Enterprise and user ids come from the current user object returned by
                // getCurrent; parentid is whichever department was chosen last.
                dto.setEnterpriseid(AddDepartmentActivity.this.getCurrent().getEid());
                dto.setParentid(AddDepartmentActivity.this.depatmentid);
                dto.setUserid(AddDepartmentActivity.this.getCurrent().getUserid());
                dto.setDepartmentName(name);

                SaaSClient.addDepartment(AddDepartmentActivity.this, dto, new HttpResponseHandler<AddDepartmentResponseDto>() {
                    @Override
                    public void onSuccess(AddDepartmentResponseDto result) {
                        // A false isResult() means the server refused the request; its errmsg is
                        // appended to the failure toast.
                        if(result.isResult()) {
                            // After a successful add the local department data is synced first;
                            // only onTreatedSuccess shows the success toast and closes the screen.
                            LoadLinkmanIncrement.GetDepartmentIncrement(AddDepartmentActivity.this, false, new LoadIncrementCallBack() {
                                @Override
                                public void onTreatedSuccess() {
                                    T.hideLoading();

                                    T.showLong(AddDepartmentActivity.this, "新增部门成功");

                                    AddDepartmentActivity.this.finish();
                                }

                                @Override
                                public void onTreatedFailure(Exception ex) {
                                    T.hideLoading();
                                }

                                @Override
                                public void onSynFailure(int code, String error) {
                                    T.hideLoading();
                                }
                            });
                        } else {
                            T.hideLoading();
                            String error = result.getErrmsg();
                            T.showLong(AddDepartmentActivity.this, "新增部门失败：" + error);
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();
                        // The no-network code gets the shared network message through the
                        // application context; any other code gets a generic busy message.
                        if(code == SharedPreferencesConstant.NoNetworkStatusCode) {
                            T.showLong(AddDepartmentActivity.this.getApplicationContext(),SharedPreferencesConstant.NoNetworkMessage);
                        }else {
                            T.showLong(AddDepartmentActivity.this, "系统繁忙，请稍后再试...");
                        }
                    }
                });
            }
        });
        adddepartment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               AddDepartmentActivity.this.finish();
            }
        });
        rl_bumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(AddDepartmentActivity.this, SelectDepartmentActivity.class);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only RESULT_OK replaces the parent; backing out of the picker keeps the previous
                // id and name.
                if(resultCode == RESULT_OK){
                    depatmentid = data.getIntExtra("depatmentid", 0);
                    departmentName = (String) data.getSerializableExtra("departmentName");
                    adddepartment_parentname.setText(departmentName);
                }
                break;
            default:
                break;
        }
    }

}
