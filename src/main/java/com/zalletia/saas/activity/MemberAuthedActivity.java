/*
 * Shows which members are authorized for one installed enterprise app and lets the user open an
 * editor for that list. initView fills the header from the AppManageModel passed as the "data"
 * extra, then RefreshData fetches the members for its enterpriseAppInstallId and rebuilds the
 * ListView adapter. A broadcast with action "sample.broadcast.action" triggers the same refresh;
 * the receiver is registered in onCreate and unregistered in onDestroy, so the two must stay
 * paired. Sure sends an un-auth request for a set of ids and refreshes once the server reports
 * success. imgUrl is worked out once from locally stored users and prefixes every member's
 * head-image URL.
 */
package com.zalletia.saas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.MemberUnAuthRequestDto;
import com.zalletia.saas.remote.dtos.MemberUnAuthResponseDto;
import com.zalletia.saas.remote.dtos.UserAppInstallDto;
import com.zalletia.saas.remote.dtos.UserAppInstallResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.AppManageModel;
import com.zalletia.saas.view.MemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员授权页面
 */
public class MemberAuthedActivity extends BaseActivity {
    /**
     * App chosen by the caller; the same object is forwarded to MemberAuthActivity when the edit
     * button is tapped.
     */
    private AppManageModel app;
    private TextView tv_count;
    private TextView tv_edit;
    private SimpleAdapter simpleAdapter;
    /**
     * Replaced with a new list on each successful refresh; the anonymous adapter reads this field
     * directly, so it always shows the latest response.
     */
    private ArrayList<MemberModel> list;
    private ListView lv;
    /**
     * Stays empty when no stored user of this enterprise has a head photo, and member image URLs
     * then start directly with "path=".
     */
    private String imgUrl = "";
    /**
     * Copied from app in initView and used by both the list fetch and the un-auth request.
     */
    private int enterpriseAppInstallId;
    private TextView tvAppName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this,"成员授权");
        setContentView(R.layout.activity_memberauthed);
        initView();

        // Registered after initView because a broadcast calls RefreshData, which needs
        // enterpriseAppInstallId and lv to be set already.
        IntentFilter filter = new IntentFilter("sample.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver outlives the activity and Android reports it as leaked.
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        DbHelper<UserDbBean> userDbBean = new DbHelper();
        // Looks up locally stored users of the current enterprise only to find a head-photo URL
        // prefix.
        List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
        for(UserDbBean user : users)
        {
            if(!TextUtils.isEmpty(user.getHeadphoto()))
            {
                // Keeps the text before the first "path", for example "base?path=p1" gives
                // "base?"; RefreshData later appends "path=" plus each member's value. Only the
                // first user with a non-empty photo is used, because of the break.
                imgUrl = user.getHeadphoto().split("path")[0];
                break;
            }
        }
        // The "data" extra is required; if it is missing, the next line throws a
        // NullPointerException.
        app = (AppManageModel) getIntent().getSerializableExtra("data");
        enterpriseAppInstallId = app.getEnterpriseAppInstallId();
        lv = (ListView) findViewById(R.id.lv_memberauth);
        ImageView tvImg = (ImageView) findViewById(R.id.memberauth_app_img);
        tvAppName = (TextView)findViewById(R.id.memberauth_app_title);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        final TextView tvAppDesc = (TextView)findViewById(R.id.memberauth_app_desc);
        tvAppName.setText(app.getName());
        tvAppDesc.setText(app.getDesc());
        AsynImageLoader loader = new AsynImageLoader();
        // The icon is cached under AppImgs/<appid> with a file name that is the MD5 of the image
        // URL, so the same URL always maps to the same file.
        String fileName = MD5Util.MD5(app.getImg());
        final String localpath = SaaSApplication.getInstance().
                getMyFilesDir("AppImgs/" + app.getAppid()).getPath() + "/" + fileName;
        loader.showImageAsyn2(this, tvImg,
                localpath, app.getImg(), R.drawable.icon_loading);
        // RefreshData hides this dialog on both success and failure.
        T.showLoading(this, "正在加载数据...");
        RefreshData();
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MemberAuthActivity.class);
                intent.putExtra("data",app);
                startActivity(intent);
            }
        });

    }
    /**
     * ids is sent as given; its format is whatever the server expects for the member list.
     */
    private void Sure(final String ids) {
        MemberUnAuthRequestDto request = new MemberUnAuthRequestDto();
        request.setId(enterpriseAppInstallId);
        request.setIds(ids);
        request.setEnterpriseid(getCurrent().getEid());
        request.setUserid(getCurrent().getUserid());
        T.showLoading(this, "正在提交申请...");
        SaaSClient.memberUnAuth(this, request, new HttpResponseHandler<MemberUnAuthResponseDto>() {
            @Override
            public void onSuccess(final MemberUnAuthResponseDto result) {
                T.hideLoading();
                // The server's message is shown whether or not the request succeeded.
                T.show(MemberAuthedActivity.this, result.getError(), Toast.LENGTH_LONG);
                final Handler handler = new Handler();
                // The refresh starts 1.5 s after the message, and only if the result reports
                // success; on failure only the message remains.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (result.isSuccess()) {
                            T.showLoading(MemberAuthedActivity.this, "正在刷新数据...");
                            RefreshData();
                        }
                    }
                }, 1500);
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                // A no-network status code gets the shared no-network text; any other failure
                // shows the server error, or a busy message when that error is empty.
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    String s = TextUtils.isEmpty(error)?"系统繁忙，请稍后再试...":error;
                    T.showLong(MemberAuthedActivity.this, s);
                }
            }
        });

    }

    private void RefreshData() {
        SaaSClient.getMemberAuthList(MemberAuthedActivity.this, enterpriseAppInstallId, new HttpResponseHandler<UserAppInstallResponseDto>() {
            @Override
            public void onSuccess(UserAppInstallResponseDto result) {
                // A response with null users gives an empty list, so the count shows "0人" and the
                // list is empty.
                list = new ArrayList<MemberModel>();
                if (result.getUsers() != null)
                    for (UserAppInstallDto dto : result.getUsers()) {
                        MemberModel model = new MemberModel();
                        model.setUserAppInstallid(dto.getUserAppInstallId());
                        model.setUserid(dto.getUserid());
                        model.setName(dto.getUsername());
                        if (!TextUtils.isEmpty(dto.getBigheadimg()))
                            model.setImg(imgUrl + "path=" + dto.getBigheadimg());
                        model.setPosition(dto.getPosition());
                        list.add(model);
                    }
                final int membernumber = list.size();
                // For example, 3 members display as "3人".
                tv_count.setText(membernumber+"人");
                // The base adapter gets null data and mappings; getCount and getView are
                // overridden to read list, so SimpleAdapter's own binding is never used.
                simpleAdapter = new SimpleAdapter(MemberAuthedActivity.this, null, R.layout.list_item_memberauthed, null, null) {
                    @Override
                    public int getCount() {
                        return list.size();
                    }

                    @Override
                    public View getView(final int i, View view, ViewGroup viewGroup) {
                        // A new row view is inflated on every call and any recycled view is
                        // ignored, so each row starts without a stale image.
                        view = LayoutInflater.from(MemberAuthedActivity.this).inflate(R.layout.list_item_memberauthed, null);
                        final ImageView ivImg = (ImageView) view.findViewById(R.id.list_item_memberauth_img);
                        final TextView tvName = (TextView) view.findViewById(R.id.list_item_memberauth_name);
                        final TextView tvPosition = (TextView) view.findViewById(R.id.list_item_memberauth_position);
                        String userImgUrl = list.get(i).getImg();
                        if (!TextUtils.isEmpty(userImgUrl)) {
                            AsynImageLoader loader = new AsynImageLoader();
                            String fileName = MD5Util.MD5(userImgUrl);
                            final String localpath = SaaSApplication.getInstance().
                                    getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;

                            loader.loadImageAsyn(localpath, userImgUrl, new AsynImageLoader.ImageCallback() {
                                @Override
                                public void loadImage(String path, Bitmap bitmap) {
                                    // Rounds the downloaded bitmap's corners with radius 85 before
                                    // showing it.
                                    bitmap = PicUtil.getRoundedCornerBitmap(bitmap, 85);
                                    ivImg.setImageBitmap(bitmap);
                                }
                            });
                        }
                        // Names of 15 or more characters keep their first 15 and get "..."
                        // appended; a 20-character name shows 15 characters plus "...", and a name
                        // of exactly 15 also gets the suffix.
                        if (list.get(i).getName().length() >= 15) {
                            tvName.setText(list.get(i).getName().substring(0, 15) + "...");
                        } else {
                            tvName.setText(list.get(i).getName());
                        }
                        tvPosition.setText(list.get(i).getPosition());
                        return view;
                    }
                };
                // Replaces the whole adapter on each refresh, then hides the loading dialog opened
                // by initView or Sure.
                lv.setAdapter(simpleAdapter);
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    // The raw error text is appended to the busy message.
                    T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    /**
     * Any broadcast with the registered action reloads the member list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            RefreshData();
        }
    };

}
