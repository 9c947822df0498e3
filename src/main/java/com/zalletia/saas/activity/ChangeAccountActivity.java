/*
 * Lists the accounts the user can switch to and moves the app onto the one that is tapped.
 * initView takes the users from the login result stored under Users, or else just the current
 * user, and flattens each into a map that an inline BaseAdapter renders with name, role label,
 * ids, avatar and a check mark. A tap records the selection, clears the saved password and asks
 * the server to move the login from the old user id to the new one. It then refreshes the stored
 * subscription and restarts Main2Activity with the chosen user. That restart happens whichever way
 * the server calls end.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EnterpriseChangeRequestDto;
import com.zalletia.saas.remote.dtos.EnterpriseChangeResponseDto;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.PushUtil;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 切换账号
 */
public class ChangeAccountActivity extends BaseActivity {
    private ListView enterprise_view;
    private BaseAdapter listItemAdapter;// 信息扩展列表

    /**
     * Each map's keys match view id names, so getView copies every value into the view with the
     * same name.
     */
    private ArrayList<HashMap<String, Object>> listItems;// 数据扩展

    /**
     * Row drawn with the checked box. It is -1 until initView runs.
     */
    private int selectItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "账号管理");
        setContentView(R.layout.activity_changeaccount);
        initView();

    }

    private void initView() {
        enterprise_view = (ListView) findViewById(R.id.activity_changeaccount_enterprises);
        listItems = new ArrayList<HashMap<String, Object>>();
        final LoginMobileResponseDto userResponseDto = getSharedPreferences().getObject("Users", LoginMobileResponseDto.class);

        final UserDto user = getCurrent();
        UserDto[] userDtos = null;
        // A stored login result with at least one user lists all of its accounts. Otherwise the
        // current user is the only row.
        if (userResponseDto != null && userResponseDto.getUsers().length > 0) {//云通讯切换账号
            userDtos = userResponseDto.getUsers();
        } else
            userDtos = new UserDto[]{user};
        // Defaults to row 0, so if no listed account shares the current user id, the first row
        // appears selected.
        selectItem = 0;
        int index = 0;
        for (UserDto u : userDtos) {
            // Matches on user id alone. If several rows share that id, the last one wins because
            // the loop keeps overwriting selectItem.
            if (u.getUserid() == user.getUserid()) {
                selectItem = index;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("list_item_account_ename", u.getEname());
            String role = "普通用户";
            // Roles 1 and 2 add the cloud directory admin suffix when islinkadmin is true, and
            // role 4 never does. Any other code keeps the ordinary user label set above.
            switch (u.getRole()) {
                case 1:
                    role = "普通用户";
                    if (u.islinkadmin())
                        role += "+云通讯录管理员";
                    break;
                case 2:
                    role = "产品管理员";
                    if (u.islinkadmin())
                        role += "+云通讯录管理员";
                    break;
                case 4:
                    role = "企业管理员";
                    break;
            }
            map.put("list_item_account_rolename", role);
            // The ids are stored as boxed integers, which is why onItemClick can cast them
            // straight back to int and getView must call toString.
            map.put("list_item_account_eid", u.getEid());
            map.put("list_item_account_userid", u.getUserid());
            map.put("list_item_account_image", u.getImg());
            listItems.add(map);
            index++;
        }
        listItemAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listItems.size();
            }

            @Override
            public Object getItem(int position) {
                return listItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                HashMap<String, Object> selectitem = listItems.get(position);
                // Reuses a recycled row when one is passed in and inflates only when needed.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.list_item_account, parent, false);
                }
                ((TextView) view.findViewById(R.id.list_item_account_ename)).setText((String) selectitem.get("list_item_account_ename"));
                ((TextView) view.findViewById(R.id.list_item_account_rolename)).setText((String) selectitem.get("list_item_account_rolename"));
                ((TextView) view.findViewById(R.id.list_item_account_eid)).setText(selectitem.get("list_item_account_eid").toString());
                ((TextView) view.findViewById(R.id.list_item_account_userid)).setText(selectitem.get("list_item_account_userid").toString());
                ImageView list_item_account_img = (ImageView) view.findViewById(R.id.list_item_account_img);
                final ImageView list_item_image = (ImageView) view.findViewById(R.id.list_item_image);
                // A non-empty avatar URL is loaded asynchronously and cached under AddressHeadImgs
                // in a file named by the MD5 of the URL. Without a URL the default icon is shown.
                if (selectitem.get("list_item_account_image") != null && !TextUtils.isEmpty(selectitem.get("list_item_account_image").toString())) {
                    AsynImageLoader asynImageLoader = new AsynImageLoader();
                    String fileName = MD5Util.MD5(selectitem.get("list_item_account_image").toString());
                    String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                    asynImageLoader.loadImageAsyn(localpath, selectitem.get("list_item_account_image").toString(), new AsynImageLoader.ImageCallback() {
                        @Override
                        public void loadImage(String path, Bitmap bitmap) {
                            Bitmap abit = PicUtil.getRoundedCornerBitmap(bitmap, 85);
                            list_item_image.setImageBitmap(abit);
                        }
                    });
                } else {
                    list_item_image.setImageResource(R.drawable.icon_default_users);

                }
                // Setting both states explicitly also clears a check mark left on a recycled row.
                if (selectItem == position)
                    list_item_account_img.setImageResource(R.drawable.icon_chebox_checked);
                else
                    list_item_account_img.setImageResource(R.drawable.icon_chebox);
                return view;
            }
        };
        enterprise_view.setAdapter(listItemAdapter);
        enterprise_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SaaSApplication.gengxin = false;
                // Starts as the current user, which is the target whenever there is no stored
                // account list or no entry matches both ids below.
                UserDto loginuser = user;
                selectItem = position;
                // Invalidating redraws every row, so the check mark moves to the tapped row at
                // once.
                listItemAdapter.notifyDataSetInvalidated();
                HashMap<String, Object> selectitem = (HashMap<String, Object>) listItemAdapter.getItem(position);
                int eid = (int) selectitem.get("list_item_account_eid");
                int uid = (int) selectitem.get("list_item_account_userid");
                //云通讯录切换账号
                if (userResponseDto != null && userResponseDto.getUsers().length > 0) {
                    for (UserDto u : userResponseDto.getUsers()) {
                        // Both the enterprise id and the user id must match, so rows that share a
                        // user id are told apart.
                        if (u.getEid() == eid && u.getUserid() == uid) {
                            loginuser = u;
                            break;
                        }
                    }
                }
                //清空登录密码
                ChangeAccountActivity.this.getSharedPreferences().setValue("password", "");
                // Final copy so the nested response handlers can reach the chosen user.
                final UserDto user1 = loginuser;
                ChangeAccountActivity.this.getSharedPreferences().setObject("FingerCurrentUserr", loginuser);
                EnterpriseChangeRequestDto dto = new EnterpriseChangeRequestDto();
                // getCurrent still returns the outgoing user here, giving the server the old and
                // the new login ids.
                dto.setOldloginuserid(getCurrent().getUserid());
                dto.setNewloginuserid(loginuser.getUserid());
                SaaSClient.EnterpriseChange(ChangeAccountActivity.this, dto, new HttpResponseHandler<EnterpriseChangeResponseDto>() {
                    @Override
                    public void onSuccess(EnterpriseChangeResponseDto result) {
                        // Subscriptions are fetched for the new user only after the server accepts
                        // the change.
                        SubscriptionsDto subscriptionsDto = new SubscriptionsDto();
                        subscriptionsDto.setUserid(user1.getUserid());
                        SaaSClient.getsubscriptionslist(ChangeAccountActivity.this, subscriptionsDto, new HttpResponseHandler<SubscriptionsResponseDto>() {
                            @Override
                            public void onSuccess(SubscriptionsResponseDto result) {
                                // Stores the first subscription, or null when the list is empty or
                                // missing, so the previous account's subscription is not carried
                                // over.
                                if (result.getSubscriptions() != null) {
                                    if (result.getSubscriptions().size() > 0) {
                                        getSharedPreferences().setObject("subscriptions", result.getSubscriptions().get(0));
                                    } else {
                                        getSharedPreferences().setObject("subscriptions", null);
                                    }

                                } else {
                                    getSharedPreferences().setObject("subscriptions", null);
                                }

                                // The chosen user inherits the outgoing user's login type before
                                // replacing it.
                                user1.setLogintype(getCurrent().getLogintype());
                                // Main2Activity.instance must be non-null here. It receives the
                                // new user and is finished, and a fresh Main2Activity is started
                                // before this screen closes.
                                PushUtil.removePush(ChangeAccountActivity.this);
                                Main2Activity.instance.SetCurrentUserInfo(user1);
                                Main2Activity.instance.finish();
                                startActivity(new Intent(ChangeAccountActivity.this, Main2Activity.class));
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                // On this path the same switch runs, but the subscription stored
                                // for the previous account is left untouched.
                                super.onFailure(code, error);
                                user1.setLogintype(getCurrent().getLogintype());
                                PushUtil.removePush(ChangeAccountActivity.this);
                                Main2Activity.instance.SetCurrentUserInfo(user1);
                                Main2Activity.instance.finish();
                                startActivity(new Intent(ChangeAccountActivity.this, Main2Activity.class));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // A rejected change request ends in the same local switch, so every server
                        // outcome loads the chosen account.
                        user1.setLogintype(getCurrent().getLogintype());
                        PushUtil.removePush(ChangeAccountActivity.this);
                        Main2Activity.instance.SetCurrentUserInfo(user1);
                        Main2Activity.instance.finish();
                        startActivity(new Intent(ChangeAccountActivity.this, Main2Activity.class));
                        finish();
                    }
                });
            }
        });
    }
}
