/*
 * Opens the member picker as soon as the screen is created, shows up to ten of the returned
 * members in a grid with avatars, and keeps the full list for the all-members screen. A click on
 * either button checks each chosen member's user id through MtcUser and appends one entry to the
 * current user's call log in SharedPreferences. For the button that is not btn_voice, it also
 * posts a conference request to the server, using the initiator's mobile from the local user
 * table. The users field is filled only by onActivityResult, so clicks depend on the picker having
 * returned RESULT_OK; any other result closes the activity.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CallConferenceRequestDto;
import com.zalletia.saas.remote.dtos.CallConferenceResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.MemberModel;
import com.zalletia.saas.view.SortModel;
import com.justalk.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 选择成员后发起通话，记录通话日志，电话会议时向服务端发起呼叫
 */
public class UCActivity extends BaseActivity implements OnClickListener {
    private Button btn_Call;
    private Button btn_Video;
    private GridView gridView;
    /**
     * Request code for the member picker; onActivityResult accepts only results carrying this
     * code.
     */
    private static final int RequestCode = 0;
    /**
     * Members returned by the picker; null until onActivityResult receives RESULT_OK, and read by
     * onClick.
     */
    private ArrayList<MemberModel> users;
    private TextView allmam;
    private SharedPreferencesUtils sp;
    /**
     * Every selected member as image and name only, passed whole to AllMembersActivity, while the
     * grid is capped at ten cells.
     */
    private ArrayList<SortModel> sortModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtils(this);
        sortModelList = new ArrayList<SortModel>();
        CommonTitleBar.getTitleBar(this, "发起通话");

        setContentView(R.layout.activity_uc);
        btn_Call = (Button) findViewById(R.id.btn_call);
        btn_Video = (Button) findViewById(R.id.btn_voice);

        allmam = (TextView) findViewById(R.id.allmam);
        allmam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UCActivity.this,
                        AllMembersActivity.class);
                // The member count is sent as a string, e.g. 14 selected members gives "14".
                intent.putExtra("groupnumber", "" + sortModelList.size());
                intent.putExtra("sortModelList", sortModelList);
                intent.putExtra("title", "全部成员");
                startActivity(intent);
            }
        });
        btn_Call.setOnClickListener(this);
        btn_Video.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView);
        // The picker is launched straight from onCreate with "class" set to "ucactivity", so this
        // screen only becomes usable after a member list comes back.
        Intent intent = new Intent(this, SelectMemberActivity.class);
        intent.putExtra("class", "ucactivity");
        startActivityForResult(intent, RequestCode);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a different request code finishes the activity instead of leaving
        // an empty call screen.
        if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
            users = (ArrayList<MemberModel>) data.getSerializableExtra("users");
            ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
            for (MemberModel u :
                    users) {
                SortModel sortModel = new SortModel();
                sortModel.setImg(u.getImg());
                sortModel.setName(u.getName());
                sortModelList.add(sortModel);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", u.getImg());
                // Names longer than three characters are cut to three plus "..", e.g. "Alexander"
                // becomes "Ale.."; sortModelList still gets the full name.
                if (u.getName().length() > 3) {
                    map.put("ItemText", u.getName().substring(0, 3) + "..");
                } else {
                    map.put("ItemText", u.getName());
                }
                // Only the first ten members get a grid cell; the rest are reached through the
                // all-members link, whose label shows the full count.
                if (lstImageItem.size() < 10) {
                    lstImageItem.add(map);
                }
            }

            allmam.setText("全部成员 （" + sortModelList.size() + "）");
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, lstImageItem,
                    R.layout.selected_member_item,
                    new String[]{"ItemImage", "ItemText",}, new int[]{
                    R.id.ItemImage, R.id.ItemText});
            // The binder handles only ImageView cells with a String value, treating that string as
            // an image URL; returning false lets SimpleAdapter bind the text cell itself.
            simpleAdapter.setViewBinder(new ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    boolean result = false;
                    if ((view instanceof ImageView) && (data instanceof String)) {
                        ImageView iv = (ImageView) view;
                        AsynImageLoader loader = new AsynImageLoader();
                        // The cached file is named by the MD5 of the URL inside the
                        // AddressHeadImgs folder, so the same avatar URL always maps to the same
                        // local file.
                        String fileName = MD5Util.MD5((String) data);
                        String localpath = SaaSApplication.getInstance()
                                .getMyFilesDir("AddressHeadImgs")
                                .getPath()
                                + "/" + fileName;
                        loader.showImageAsyn2(UCActivity.this, iv, localpath,
                                (String) data, R.drawable.icon_loading);
                        result = true;
                    }
                    return result;
                }
            });
            gridView.setAdapter(simpleAdapter);
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // True when the clicked button is btn_voice (held in btn_Video), which is logged as 多方视频
        // with type 0; the other button is logged as 电话会议 with type 1 and also sends the
        // conference request below.
        Boolean type = v.getId() == R.id.btn_voice;
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> userIds = new ArrayList<Integer>();
        ArrayList<String> moblies = new ArrayList<>();
        // Every member must pass the Mtc_UserFormUri check; one null result shows a toast and
        // returns before anything is logged or sent. The three lists stay index-aligned because
        // each member adds to all three or to none.
        for (int i = 0; i < this.users.size(); i++) {
            String formuri = MtcUser.Mtc_UserFormUri(3,
                    String.valueOf(this.users.get(i).getUserid()));
            if (formuri != null) {
                userIds.add(this.users.get(i).getUserid());
                names.add(this.users.get(i).getName());
                // The member's position value is what is later sent as that receiver's number.
                moblies.add(this.users.get(i).getPosition());
            } else {
                Toast.makeText(this, "Please enter valid accounts",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String joinName = TextUtils.join(",", names);
        // There is one call log per logged-in user, keyed by the CallLog constant plus "_" plus
        // the user id; if none is stored, a new log is started.
        CallLogBean log = sp.getObject(
                SharedPreferencesConstant.CallLog + "_"
                        + getCurrent().getUserid(), CallLogBean.class);
        if (log == null) {
            log = new CallLogBean();
        }
        // The six lists in CallLogBean each grow by one element per call, so one call is read at
        // the same index in all of them; its icon is stored as an empty string.
        log.getInfos().add(type ? "多方视频" : "电话会议");
        log.getNames().add(names.toArray(new String[names.size()]));
        log.getUserIds().add(userIds.toArray(new Integer[userIds.size()]));
        log.getTimes().add(new Date());
        log.getTypes().add(type ? 0 : 1);
        log.getIcons().add("");
        sp.setObject(
                SharedPreferencesConstant.CallLog + "_"
                        + getCurrent().getUserid(), log);

        // The log is saved before the network request, so a conference attempt stays recorded even
        // if the request later fails.
        if (!type) {
            DbHelper<UserDbBean> userBean = new DbHelper<>();

            final Activity activity = this;
            // Looks up the logged-in user's local row to get the initiator's mobile, using the
            // first match.
            List<UserDbBean> users = userBean.queryForEq(activity, UserDbBean.class, "userid", getCurrent().getUserid());
            //呼叫会议
            T.showLong(this, "正在发起呼叫...");
            CallConferenceRequestDto request = new CallConferenceRequestDto();
            request.setUserid(getCurrent().getUserid());
            request.setInitiator(users.get(0).getMobile());
            // Receivers are the members' position values in selection order, and the title is
            // their names joined by commas, e.g. "Ann,Bob".
            request.setReceiver(moblies.toArray(new String[moblies.size()]));
            request.setTitle(joinName);

            SaaSClient.callConference(this, request, new HttpResponseHandler<CallConferenceResponseDto>() {
                @Override
                public void onSuccess(CallConferenceResponseDto result) {
                    // A reply with isSuccess false shows the server's error text; a transport
                    // failure is split below into the no-network status code and a generic busy
                    // message.
                    T.hideLoading();
                    if (result.isSuccess()) {
                        T.showLong(activity, "已发起会议，请注意接听来电！");
                    } else {
                        T.showLong(activity, "发起呼叫出错：" + result.getError());
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    T.hideLoading();
                    if (statusCode == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                    }
                }
            });
            return;
        }
    }

}
