/*
 * Edits either the current user's display name or their position, chosen by the "rename" extra,
 * which also becomes the screen title. Pressing the title bar's save button checks the length,
 * loads the local user row and sends a modify-user request carrying the new value together with
 * the unchanged other field. Only after the server confirms does it write the local database,
 * update the in-memory current user and return the new text under "rename" with RESULT_OK. The
 * back button finishes without setting a result.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ModifyUserRequestDto;
import com.zalletia.saas.remote.dtos.ModifyUserResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.UserChangeUtil;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.T;

/**
 * 描述：用户信息=修改用户名，职位
 */
public class RenameActivity extends BaseActivity {
    private EditText et_name;
    private String name;
    /**
     * Local database row for the current user. It is assigned inside the save handler and edited
     * in memory before the request, but written back only on a successful response.
     */
    private  UserDbBean user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass the "rename" extra. Its value is both the title and the mode, and it
        // is compared against the name and position labels below.
        name = getIntent().getExtras().getString("rename");

        CommonTitleBar.getTitleBar(this, name, "保存", new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                //保存修改的名称并返回用户自定义名称
                if (!TextUtils.isEmpty(et_name.getText().toString()) && name.equals("更改姓名") || name.equals("更改职位")) {
                    // Text longer than 30 characters is rejected before any database or network
                    // work, with a message naming the field being edited.
                    if(et_name.getText().toString().length()>30){
                        if(name.equals("更改职位")){
                            T.showLong(RenameActivity.this, "职位长度不能超过30位");
                        }else{
                            T.showLong(RenameActivity.this, "姓名长度不能超过30位");
                        }
                    }else {
                        // The row is looked up by the current user's id each time save is pressed,
                        // so it reflects the stored state at that moment.
                        DbHelper<UserDbBean> userbean = new DbHelper<>();
                        user = userbean.queryOne(
                                RenameActivity.this, UserDbBean.class, "userid",
                                getCurrent().getUserid());

                        //更新用户本地信息
                        ModifyUserRequestDto dto = new ModifyUserRequestDto();
                        // Position mode sends the new position with the current name, and name
                        // mode sends the current position with the new name, so the request
                        // carries both fields in either case.
                        if(name.equals("更改职位")){
                            dto.setPosition(et_name.getText().toString());
                            dto.setName(getCurrent().getName());
                            user.setPosition(et_name.getText().toString());
                        }else {
                            dto.setPosition(getCurrent().getPosition());
                            dto.setName(et_name.getText().toString());
                            user.setUseralias(et_name.getText().toString());

                        }
                        dto.setUserId(getCurrent().getUserid());
                        // The email comes from the local row rather than from the session user.
                        dto.setEmail(user.getEmail());
                        SaaSClient.modifyUser(RenameActivity.this, dto,
                                new HttpResponseHandler<ModifyUserResponseDto>() {

                                    @Override
                                    public void onSuccess(
                                            ModifyUserResponseDto result) {
                                        // isResult is the success flag for this call. When it is
                                        // false, both the database and the current user are left
                                        // untouched.
                                        if (result.isResult()) {
                                            DbHelper<UserDbBean> userDbBean = new DbHelper<>();
                                            T.showLong(RenameActivity.this, "修改用户信息成功！");
                                            // Persists the in-memory edits made before the
                                            // request, then notifies UserChangeUtil with the
                                            // current user's id and the row's id.
                                            userDbBean.update(
                                                    RenameActivity.this, user);
                                            UserChangeUtil
                                                    .userChange(
                                                            RenameActivity.this,
                                                            getCurrent().getUserid(),
                                                            user.getUserid(), false,
                                                            true);
                                            //修改完本地数据库后，进行current赋值
                                            UserDto userdto = getCurrent();
                                            // Copies several fields from the saved row onto the
                                            // session user and stores it with setCurrent, so later
                                            // getCurrent calls see the new name or position.
                                            userdto.setUsername(user.getUsername());
                                            userdto.setPosition(user.getPosition());
                                            userdto.setName(user.getUseralias());
                                            userdto.setUserstatus(user.getStatus());
                                            userdto.setImg(user.getHeadphoto());
                                            userdto.setPosition(user.getPosition());
                                            setCurrent(userdto);

                                            // Returns the new text under the same "rename" key the
                                            // screen was opened with.
                                            Intent intent2 = new Intent();
                                            intent2.putExtra("rename", et_name.getText().toString());
                                            setResult(RESULT_OK, intent2);
                                            RenameActivity.this.finish();
                                        } else {
                                            T.showLong(RenameActivity.this, "修改用户信息失败，请稍后再试！");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String error) {
                                        // The failure is logged with its code and error, then
                                        // reported either as no network or with a generic busy
                                        // message.
                                        L.e("调用修改用户信息接口出错：code:"
                                                + code + ";error:" + error);
                                        if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                                            T
                                                    .showLong(
                                                            getApplicationContext(),
                                                            SharedPreferencesConstant.NoNetworkMessage);
                                        } else {
                                            T
                                                    .showLong(
                                                            getApplicationContext(),
                                                            "系统繁忙，请稍后再试...");
                                        }
                                    }
                                });
                    }
                }
            }
        }, new CommonTitleBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
        // The layout is inflated after the title bar setup. The save listener reads et_name only
        // when clicked, and by then the field below has been assigned.
        setContentView(R.layout.activity_rename);
        et_name = (EditText) findViewById(R.id.et_name);
        // When prefilling, any value other than the name label is treated as position mode. A
        // loaded user row takes precedence over the session user.
        if (name.equals("更改姓名")) {
            et_name.setText(user!=null?user.getUseralias():getCurrent().getName());
        } else {
            et_name.setText(user!=null?user.getPosition():getCurrent().getPosition());
        }
    }



}
