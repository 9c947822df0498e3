package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;

/**
 * 个人信息：head photo, name, job and email of the current user. Name and job open RenameActivity,
 * photo and email open ModifyUserActivity. When the name has changed the result is RESULT_OK with
 * "ischanggename" true, which ShezhiActivity passes on to the main screen.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView user_img;
    private TextView user_name;
    private TextView user_position;
    private TextView user_email;
    /**
     * The name shown when the screen opened; a different name on a later resume means it changed.
     */
    private String firstName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "个人信息");
        setContentView(R.layout.activity_user);
        user_img = (ImageView) findViewById(R.id.user_img);
        user_name = (TextView) findViewById(R.id.user_name);
        user_position = (TextView) findViewById(R.id.user_position);
        user_email = (TextView) findViewById(R.id.user_email);
        findViewById(R.id.rl_user_image).setOnClickListener(this);
        findViewById(R.id.rl_user_name).setOnClickListener(this);
        findViewById(R.id.rl_user_position).setOnClickListener(this);
        findViewById(R.id.rl_user_email).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local user row is what the editors update; the stored current user is the fallback.
        UserDbBean user = new DbHelper<UserDbBean>().queryOne(this, UserDbBean.class, "userid", getCurrent().getUserid());
        // When the local row is missing, the stored current user is used; email has no such
        // fallback and shows empty.
        String name = user != null ? user.getUseralias() : getCurrent().getName();
        user_name.setText(name);
        user_position.setText(user != null ? user.getPosition() : getCurrent().getPosition());
        user_email.setText(user != null ? user.getEmail() : "");
        String userImgUrl = user != null ? user.getHeadphoto() : getCurrent().getImg();
        if (!TextUtils.isEmpty(userImgUrl)) {
            // The file is named by the MD5 of the url, so a new photo url is cached as a new file.
            String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()
                    + "/" + MD5Util.MD5(userImgUrl);
            new AsynImageLoader2().showImageAsyn2(this, user_img, localpath, userImgUrl, R.drawable.icon_loading);
        } else {
            // No url: the default head image.
            user_img.setImageResource(R.drawable.icon_default_users);
        }
        // The first resume records the starting name; later resumes compare against it. A null
        // name leaves firstName unset, so the next resume records again.
        if (firstName == null) {
            firstName = name;
        } else if (!firstName.equals(name)) {
            Intent data = new Intent();
            data.putExtra("ischanggename", true);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_name:
                // The extra picks which field RenameActivity edits; the new value appears on the
                // next onResume.
                startActivity(new Intent(this, RenameActivity.class).putExtra("rename", "更改姓名"));
                break;
            case R.id.rl_user_position:
                startActivity(new Intent(this, RenameActivity.class).putExtra("rename", "更改职位"));
                break;
            // Photo and email share one editor.
            case R.id.rl_user_image:
            case R.id.rl_user_email:
                startActivity(new Intent(this, ModifyUserActivity.class));
                break;
        }
    }
}
