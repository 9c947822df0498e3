/*
 * Lets the user rate and comment on an app whose id arrives in the intent extra "id". The title
 * bar's right button passes the title and content fields to Currentcomment(). That method checks
 * that both fields and the rating are set, then posts an AddCommentRequestDto through
 * SaaSClient.AppAddComment. The fabiao flag keeps a second submit from going out while one is
 * pending. On success the activity returns result code 203 and finishes.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AddCommentRequestDto;
import com.zalletia.saas.remote.dtos.AddCommentResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;

import java.math.BigDecimal;

public class AppCommentActivity extends BaseActivity {
    private int id;
    private UserDto current;
    private EditText title;
    private EditText content;
    private RatingBar starlevel;
    private AppCommentActivity CurrentComment;
    /**
     * Set just before sending, and cleared on success, on a false result and on failure, so a
     * later tap can submit again.
     */
    private boolean fabiao = false;
    private AppCommentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        CommonTitleBar.getTitleBar(this, "评论", "发表", new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                Currentcomment(title.getText().toString(), content.getText().toString());
            }
        }, null);
        id = getIntent().getIntExtra("id", -1);
        // A missing id gives -1 and finish() is called, but onCreate still runs to the end.
        if (id == -1) {
            finish();
        }
        // Read once here; its userid is put into the request.
        current = getSharedPreferences().getObject("CurrentUser", UserDto.class);
        setContentView(R.layout.activity_appcomment);
        CurrentComment = this;
        initView();

    }

    /**
     * Each empty input reports its own message and returns before any request is built.
     */
    protected void Currentcomment(String title, String conent) {
        if (TextUtils.isEmpty(title)) {
            T.showShort(this, "标题不能为空");
            return;
        }
        if (TextUtils.isEmpty(conent)) {
            T.showShort(this, "评论内容不能为空");
            return;
        }
        // A rating of 0 means the user has not rated yet, so the submit is refused.
        float star = starlevel.getRating();
        if (star == 0) {
            T.showShort(this, "您还没有评分哟 ！");
            return;
        }

        if (!fabiao) {
            fabiao = true;
            AddCommentRequestDto addcommentrequestdto = new AddCommentRequestDto();
            addcommentrequestdto.setTitle(title);
            addcommentrequestdto.setContent(conent);
            addcommentrequestdto.setUserid(current.getUserid());
            addcommentrequestdto.setAppid(id);
            // The float is widened to double before conversion, so half-step ratings stay exact;
            // for example, 3.5f becomes 3.5.
            addcommentrequestdto.setStarlevel(new BigDecimal(star));
            addcommentrequestdto.setClienttype(0);
            T.showLoading(this, "正在提交数据...");
            SaaSClient.AppAddComment(this, addcommentrequestdto, new HttpResponseHandler<AddCommentResponseDto>() {
                @Override
                public void onSuccess(AddCommentResponseDto result) {
                    T.hideLoading();
                    if (result.isResult()) {
                        T.showLong(activity, "发表成功！");
                        // Code 203 reaches the caller's onActivityResult once finish() runs.
                        setResult(203);
                        fabiao = false;
                        finish();
                    }else{
                        fabiao = false;
                        T.showLong(AppCommentActivity.this, "发表失败！" + result.getErrmsg());
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    fabiao = false;
                    T.hideLoading();
                    // A no-network status gets the shared no-network message, and every other
                    // failure gets a generic busy message.
                    if (statusCode == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(),
                                SharedPreferencesConstant.NoNetworkMessage);
                    } else
                        T.showLong(AppCommentActivity.this, "系统繁忙，请稍后再试...");
                }
            });

        }


    }

    /**
     * Called after setContentView so the views exist; Currentcomment() relies on these three
     * fields being bound.
     */
    private void initView() {
        title = (EditText) findViewById(R.id.edheadline);
        content = (EditText) findViewById(R.id.edcomment);
        starlevel = (RatingBar) findViewById(R.id.score);
    }
}
