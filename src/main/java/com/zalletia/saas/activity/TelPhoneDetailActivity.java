/*
 * Shows one contact's details and offers two actions: open a text message to the number, or ask
 * the server to set up a call between the current user's mobile and that number. The name, phone
 * number and background index all come from the launching Intent, and the name must be non-null
 * because its length is read directly. A successful call request leads to saveLog, which appends
 * an entry to a per-user call log kept in SharedPreferences. That log's key is the CallLog
 * constant plus "_" and the user id.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CallSimpleRequestDto;
import com.zalletia.saas.remote.dtos.CallSimpleResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;

import java.util.Date;
import java.util.List;

public class TelPhoneDetailActivity extends BaseActivity {
    private int imageIndex;
    private ImageView linkman_user_img;
    private TextView iv_name;
    private TextView linkman_user_name;
    private TextView linkman_user_mobile;
    private ImageView linkman_user_sendmessage;
    private ImageView linkman_user_callmobile;
    private String name;
    private String phoneNumber;
    private SharedPreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "个人信息");
        this.setContentView(R.layout.activity_telphonedetail);
        sp=new SharedPreferencesUtils(this);
        // The "count" extra picks the header background. The default of -1, or any value outside
        // 0–4, leaves the layout's own image in place.
        imageIndex = this.getIntent().getIntExtra("count", -1);
        name = this.getIntent().getStringExtra("name");
        phoneNumber = this.getIntent().getStringExtra("phoneNumber");
        linkman_user_img = (ImageView) this.findViewById(R.id.linkman_user_img);
        linkman_user_name = (TextView) this.findViewById(R.id.linkman_user_name);
        linkman_user_sendmessage = (ImageView) this.findViewById(R.id.linkman_user_sendmessage);
        linkman_user_callmobile = (ImageView) this.findViewById(R.id.linkman_user_callmobile);
        iv_name = (TextView) this.findViewById(R.id.iv_name);
        linkman_user_mobile = (TextView) this.findViewById(R.id.linkman_user_mobile);
        linkman_user_mobile.setText(phoneNumber);
        linkman_user_name.setText(name);
        if (imageIndex == 0) linkman_user_img.setImageDrawable(getResources().getDrawable(R.drawable.phoneback1));
        if (imageIndex == 1) linkman_user_img.setImageDrawable(getResources().getDrawable(R.drawable.phoneback2));
        if (imageIndex == 2) linkman_user_img.setImageDrawable(getResources().getDrawable(R.drawable.phoneback3));
        if (imageIndex == 3) linkman_user_img.setImageDrawable(getResources().getDrawable(R.drawable.phoneback4));
        if (imageIndex == 4) linkman_user_img.setImageDrawable(getResources().getDrawable(R.drawable.phoneback5));
        // The avatar text is the last two characters of the name, so a three-character name "ABC"
        // shows "BC". Names of two characters or fewer are shown whole.
        if (name.length() > 2) {
            iv_name.setText(name.substring(name.length() - 2, name.length()));
        } else {
            iv_name.setText(name);
        }
        linkman_user_sendmessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An smsto: URI with ACTION_SENDTO opens the messaging app with a draft addressed
                // to the number and an empty body.
                Uri uri = Uri.parse("smsto:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
        });
        linkman_user_callmobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DbHelper<UserDbBean> userBean =new DbHelper<UserDbBean>();
                // Looks up the local user rows whose userid matches the logged-in user. The first
                // row's mobile becomes the call initiator, so at least one row must exist.
                List<UserDbBean> users=userBean.queryForEq(TelPhoneDetailActivity.this, UserDbBean.class, "userid",getCurrent().getUserid());
                T.showLong(TelPhoneDetailActivity.this, "正在发起呼叫...");
                CallSimpleRequestDto request = new CallSimpleRequestDto();
                request.setUserid(getCurrent().getUserid());
                request.setInitiator(users.get(0).getMobile());
                request.setReceiver(phoneNumber);
                // The call request is asynchronous: both callbacks hide the loading indicator
                // before showing a toast with the outcome.
                SaaSClient.callSimple(TelPhoneDetailActivity.this, request, new HttpResponseHandler<CallSimpleResponseDto>() {
                    @Override
                    public void onSuccess(CallSimpleResponseDto result) {
                        T.hideLoading();
                        if (result.isSuccess()) {
                            T.showLong(TelPhoneDetailActivity.this, "已发起呼叫，请注意接听来电！");
                            // Only a successful request is written to the call log, with type 4.
                            saveLog("点击拨号",4);
                        } else {
                            // Error code "001" gets its own message saying the monthly call time
                            // is used up. Any other code is shown as-is after a generic prefix.
                            if (result.getError().equals("001")) {
                                T.showLong(TelPhoneDetailActivity.this, "您本月通话时长已用完，请下月再使用");

                            } else {
                                T.showLong(TelPhoneDetailActivity.this, "发起呼叫出错：" + result.getError());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();
                        // Failures are split into the no-network status code, which shows the
                        // shared no-network message, and everything else, which shows a busy
                        // message.
                        if (code == SharedPreferencesConstant.NoNetworkStatusCode)
                            T.showLong(
                                    getApplicationContext(),
                                    SharedPreferencesConstant.NoNetworkMessage);
                        else
                            T
                                    .showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                    }
                });
            }
        });
    }
    /**
     * Reads the whole stored CallLogBean, appends one element to each of its six parallel lists,
     * then writes it back under the same per-user key. Index i in infos, names, userIds, icons,
     * times and types describes one entry, so every list must grow together or later entries
     * misalign.
     */
    private void saveLog(String info,int type){
        CallLogBean	log=sp.getObject(SharedPreferencesConstant.CallLog+"_"+getCurrent().getUserid(), CallLogBean.class);
        // When nothing is stored yet for this user, an empty log is started.
        if(log==null){
            log=new CallLogBean();
        }
        log.getInfos().add(info);
        log.getNames().add(new String[]{name, phoneNumber});
        // The user id is always stored as 0 and the icon as "meeting" for entries written here;
        // the call log's redial calls the number stored after the name.
        log.getUserIds().add(new Integer[]{0});
        log.getIcons().add("meeting");
        log.getTimes().add(new Date());
        log.getTypes().add(type);
        sp.setObject(SharedPreferencesConstant.CallLog+"_"+getCurrent().getUserid(), log);
    }
}
