/*
 * Lets the user type feedback and send it to the server together with the user id, app version and
 * build string. A boolean gate stops a second send while one is in flight. Every outcome reopens
 * the gate: empty text, server success or refusal, and request failure. Only a successful result
 * closes the screen.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.FeedbackRequestDto;
import com.zalletia.saas.remote.dtos.FeedbackResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.EnvironmentUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.T;

public class FeedbackActivity extends BaseActivity{

    private TextView activity_feedback_content;
    private Button activity_feedback_post;
    /**
     * true means a send may start; the click handler clears it and each path of SumitFeedback sets
     * it back.
     */
    private boolean submitting=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "意见反馈");
        setContentView(R.layout.activity_feedback);
        activity_feedback_post=(Button)findViewById(R.id.activity_feedback_post);
        activity_feedback_post.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(submitting){
                    submitting=false;
                    SumitFeedback();
                }
            }
        });
        activity_feedback_content=(TextView)findViewById(R.id.activity_feedback_content);
    }

    private void SumitFeedback(){
        String content=activity_feedback_content.getText().toString().trim();
        // Whitespace-only input counts as empty because of the trim above, so nothing is sent and
        // the gate reopens.
        if(TextUtils.isEmpty(content)){
            submitting=true;
            T.showLong(this,"请填写反馈内容");
        } else{
            FeedbackRequestDto dto=new FeedbackRequestDto();
            // The later setUserid call, which uses getCurrent(), overwrites this value before
            // sending.
            dto.setUserid(getSharedPreferences().getObject("CurrentUser", UserDto.class).getUserid());
            String version = EnvironmentUtil.getVersion(this);   //版本号
            String build =getResources().getString(R.string.build);
            dto.setVersion(version);
            dto.setBuild(build);
            dto.setContent(content);
            dto.setUserid(getCurrent().getUserid());
            dto.setClienttype(0);
            SaaSClient.Feedback(this, dto, new HttpResponseHandler<FeedbackResponseDto>() {
                @Override
                public void onSuccess(FeedbackResponseDto result) {

                    // A reply whose result is false keeps the screen open so the user can try
                    // again.
                    if (result.isResult()) {
                        submitting=true;
                        T.showLong(FeedbackActivity.this, "反馈成功！感谢您对移动云的一贯支持。");
                        finish();
                    }else {
                        submitting=true;
                        T.showLong(FeedbackActivity.this, "提交失败，请稍后再试！");
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    // Reopens the gate before showing the error, so a retry is possible.
                    submitting=true;
                    L.e("调用平台登录接口出错：" + "code:" + code + ";error:" + error);
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(FeedbackActivity.this, "提交失败，请稍后再试！");
                    }
                }
            });
        }
    }
}
