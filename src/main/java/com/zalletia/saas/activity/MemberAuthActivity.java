/*
 * Shows the members authorised to use one installed enterprise app, and lets the user enter an
 * edit mode to select members and revoke their access, or open the add-member screen. onCreate
 * sets the layout and calls initView, which reads the app from the intent, wires the buttons and
 * starts the first RefreshData load. RefreshData fetches the members by install id, rebuilds list
 * and the position-keyed isSelected map, and installs a new adapter. The click handlers and the
 * adapter's getView share show and isSelected, so handlers change them and then redraw rows. A
 * matching broadcast reloads the list, and Sure reloads it after a successful revoke.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.AppManageModel;
import com.zalletia.saas.view.MemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description:成员授权管理Activity
 */
public class MemberAuthActivity extends BaseActivity {
    /**
     * Head-bar action button; edit mode gives it a cancel label, and tapping it leaves edit mode.
     */
    private TextView rightButton;

    private Button back;

    private ListView lv;

    /**
     * Members from the last successful load, indexed by list row; stays null until RefreshData
     * first succeeds.
     */
    private ArrayList<MemberModel> list;

    private SimpleAdapter simpleAdapter;

    /**
     * Set in initView to the text before the first "path" in the first non-empty head photo among
     * the enterprise's users; stays empty if no user has one.
     */
    private String imgUrl = "";

    private TextView btnAddMember;

    private AppManageModel app;
    private TextView tvAppName;

    /**
     * Install id taken from the intent's app model; it keys the list fetch, the revoke request and
     * the add-member screen.
     */
    private int enterpriseAppInstallId;
    private TextView btnUnAuth;

    /**
     * Selection keyed by row position, not by member; RefreshData sets each index from 0 to size-1
     * to false, and the revoke loop ignores keys at or past list.size().
     */
    private HashMap<Integer, Boolean> isSelected;
    /**
     * Comma-joined install ids of the selected members, rebuilt on each revoke tap and handed to
     * Sure.
     */
    String ids = "";

    private TextView tv_all;
    private TextView tv_count;
    private TextView tv_edit;
    private TextView memberauth;

    /**
     * Edit-mode flag; getView reads it to show or hide each row's checkbox.
     */
    private Boolean show = false;

    /**
     * Any broadcast with the action registered in onCreate reloads the member list; onDestroy
     * unregisters it, keeping the pair balanced.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RefreshData();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memberauth);

        // Must follow setContentView because initView looks up views in that layout; it also
        // starts the first load.
        initView();

        rightButton = (TextView) findViewById(R.id.head_TitleActionBtn);
        back = (Button) findViewById(R.id.head_TitleBackBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Leaves edit mode by restoring the read-only buttons and clearing show, then redraws rows
        // so the checkboxes hide; isSelected is kept as it is.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_edit.setVisibility(View.VISIBLE);
                tv_all.setVisibility(View.GONE);
                btnUnAuth.setVisibility(View.GONE);
                btnAddMember.setVisibility(View.GONE);
                memberauth.setVisibility(View.VISIBLE);

                show = false;

                simpleAdapter.notifyDataSetChanged();
                rightButton.setText("");
            }
        });

        IntentFilter filter = new IntentFilter("sample.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        isSelected = new HashMap<Integer, Boolean>();

        DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();

        // Local database users of the current enterprise, used only to derive imgUrl.
        List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());

        for (UserDbBean user : users) {
            if (!TextUtils.isEmpty(user.getHeadphoto())) {
                // split cuts at the first "path"; for example "img/path/1.png" gives "img/".
                imgUrl = user.getHeadphoto().split("path")[0];
                break;
            }
        }

        // The caller must put the app as the serializable "data" extra.
        app = (AppManageModel) getIntent().getSerializableExtra("data");
        enterpriseAppInstallId = app.getEnterpriseAppInstallId();
        lv = (ListView) findViewById(R.id.lv_memberauth);
        ImageView tvImg = (ImageView) findViewById(R.id.memberauth_app_img);
        tvAppName = (TextView) findViewById(R.id.memberauth_app_title);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_all = (TextView) findViewById(R.id.memberauth_tvAll);
        tvAppName.setText(app.getName());

        AsynImageLoader loader = new AsynImageLoader();
        // The icon is cached under AppImgs/<appid>/ and named by the MD5 of its URL, so each URL
        // maps to one file; the loader gets the local path, the remote URL and a loading
        // placeholder.
        String fileName = MD5Util.MD5(app.getImg());

        String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + app.getAppid()).getPath() + "/"
                + fileName;
        loader.showImageAsyn2(this, tvImg, localpath, app.getImg(), R.drawable.icon_loading);

        btnUnAuth = (TextView) findViewById(R.id.memberauth_btnMemberUnAuth);
        btnAddMember = (TextView) findViewById(R.id.memberauth_btnAddMember);
        memberauth = (TextView) findViewById(R.id.memberauth);

        // Entering edit mode shows select-all and unauthorise only when members exist, while
        // add-member is always shown. list is assigned only in RefreshData's success callback, so
        // taps before a completed load are ignored.
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null || simpleAdapter == null) {
                    return;
                }
                tv_edit.setVisibility(View.GONE);
                if (list.size() > 0) {
                    tv_all.setVisibility(View.VISIBLE);
                    btnUnAuth.setVisibility(View.VISIBLE);
                }
                btnAddMember.setVisibility(View.VISIBLE);
                memberauth.setVisibility(View.GONE);

                show = true;

                simpleAdapter.notifyDataSetChanged();
                rightButton.setText("取消");


            }
        });

        // Revoke flow: collects install ids of the rows marked true, then asks for confirmation
        // before calling Sure.
        btnUnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ids = "";

                Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    int key = entry.getKey();
                    boolean val = entry.getValue();

                    // Skips false entries and keys left over past the current list size.
                    if (val && list.size() > key) {

                        MemberModel user = list.get(key);

                        // For example, rows 0 and 2 with install ids 11 and 15 give "11,15,"
                        // before the trim below; the order follows the map's iteration.
                        ids = ids + user.getUserAppInstallid() + ",";
                    }
                }

                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }

                // An empty ids means nothing was selected, so only a toast is shown and no request
                // is sent.
                if (ids.equals("")) {
                    T.show(getApplicationContext(), "未选择进行取消授权的成员", Toast.LENGTH_LONG);
                    btnUnAuth.setEnabled(true);
                } else {
                    // The dialog is not cancellable, so only its two buttons close it; the
                    // positive one sends the ids built by this tap.
                    new AlertDialog.Builder(MemberAuthActivity.this).setTitle("取消授权提示")
                            .setMessage("您确定取消已选中成员的使用权限吗？").setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();

                                    Sure(ids);

                                    btnUnAuth.setEnabled(true);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            btnUnAuth.setEnabled(true);
                        }
                    }).show();
                }
            }
        });

        // Opens the add-member screen with this app's install id as the "eaid" extra.
        btnAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), AddMemberActivity.class);
                intent.putExtra("eaid", enterpriseAppInstallId);
                startActivity(intent);
            }
        });

        // Chooses the branch by the label's current text: select-all marks every row true and
        // switches the label; otherwise every true row is set false and the label switches back.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tv_all.getText().equals("全选")) {
                    tv_all.setText("取消全选");
                    for (int i = 0; i < list.size(); i++) {
                        isSelected.put(i, true);
                    }
                } else {
                    tv_all.setText("全选");
                    for (int i = 0; i < list.size(); i++) {
                        // The get unboxes safely here because RefreshData put an entry for every
                        // index in list.
                        if (isSelected.get(i)) {
                            isSelected.put(i, false);
                        }
                    }
                }

                simpleAdapter.notifyDataSetChanged();
            }
        });

        // Either RefreshData callback hides this indicator.
        T.showLoading(this, "正在加载数据...");
        RefreshData();
    }

    /**
     * Sends the revoke request with the install id, the selected ids and the current session's
     * enterprise and user ids. The server message is shown on any reply; 1500 ms later, if the
     * reply reports success, the list reloads and the select-all label resets.
     */
    private void Sure(String ids) {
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

                T.show(MemberAuthActivity.this, result.getError(), Toast.LENGTH_LONG);

                // The Handler binds to the looper of the thread running onSuccess.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            T.showLoading(MemberAuthActivity.this, "正在刷新数据...");
                            RefreshData();

                            // The reload sets every row unselected, so the label returns to
                            // select-all to match.
                            tv_all.setText("全选");
                        }
                    }
                }, 1500);
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();

                // The no-network code gets a fixed message; other failures show the server error,
                // or a default busy message when it is empty.
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    error = TextUtils.isEmpty(error) ? "系统繁忙，请稍后再试..." : error;

                    T.showLong(MemberAuthActivity.this, error);
                }
            }
        });
    }

    /**
     * Fetches the member list for the install id. On success it rebuilds list, resets every
     * position in isSelected to false, updates the count and replaces the adapter; on failure it
     * only hides the loader and shows a message.
     */
    private void RefreshData() {
        SaaSClient.getMemberAuthList(this, enterpriseAppInstallId,
                new HttpResponseHandler<UserAppInstallResponseDto>() {
                    @Override
                    public void onSuccess(final UserAppInstallResponseDto result) {
                        list = new ArrayList<MemberModel>();
                        if (result.getUsers() != null) {
                            for (UserAppInstallDto user : result.getUsers()) {
                                MemberModel model = new MemberModel();
                                model.setUserAppInstallid(user.getUserAppInstallId());
                                model.setUserid(user.getUserid());
                                model.setName(user.getUsername());
                                // An empty big head image leaves the model's image unset, so
                                // getView skips loading a picture for that row.
                                if (!TextUtils.isEmpty(user.getBigheadimg())) {
                                    model.setImg(user.getBigheadimg());
                                }
                                model.setPosition(user.getPosition());
                                list.add(model);
                            }
                        }

                        for (int i = 0; i < list.size(); i++) {
                            isSelected.put(i, false);
                        }

                        int membernumber = list.size();
                        // For example, three members show "3人".
                        tv_count.setText(membernumber + "人");

                        // The data and mapping arguments are null because getCount and getView are
                        // overridden and read list directly.
                        simpleAdapter = new SimpleAdapter(MemberAuthActivity.this, null,
                                R.layout.list_item_memberauth, null, null) {

                            // Changes by one on each checkbox or row tap in this adapter.
                            int count = 0;

                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {

                                // A fresh row is inflated on every call and convertView is
                                // ignored, so no state carries over from recycled rows.
                                View view = LayoutInflater.from(MemberAuthActivity.this)
                                        .inflate(R.layout.list_item_memberauth, null);

                                final ImageView ivImg = (ImageView) view.findViewById(R.id.list_item_memberauth_img);
                                final CheckBox cb = (CheckBox) view.findViewById(R.id.list_item_memberauth_cb);
                                TextView tvName = (TextView) view.findViewById(R.id.list_item_memberauth_name);
                                String userImgUrl = list.get(position).getImg();

                                // The checkbox appears only in edit mode.
                                if (show == true) {
                                    cb.setVisibility(View.VISIBLE);
                                } else if (show == false) {
                                    cb.setVisibility(View.GONE);
                                }


                                if (!TextUtils.isEmpty(userImgUrl)) {
                                    AsynImageLoader loader = new AsynImageLoader();
                                    String fileName = MD5Util.MD5(userImgUrl);

                                    // Head images are cached under AddressHeadImgs and named by
                                    // the MD5 of their URL; the callback rounds the corners with
                                    // radius 85 before showing the image.
                                    String localpath = SaaSApplication.getInstance()
                                            .getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                                    loader.loadImageAsyn(localpath, userImgUrl, new AsynImageLoader.ImageCallback() {
                                        @Override
                                        public void loadImage(String imageUrl, Bitmap bitmap) {
                                            Bitmap roundedCornerBitmap = PicUtil
                                                    .getRoundedCornerBitmap(bitmap, 85);
                                            ivImg.setImageBitmap(roundedCornerBitmap);
                                        }
                                    });

                                }

                                //解决列表重用问题
                                if (isSelected.get(position)) {
                                    cb.setBackgroundResource(R.drawable.icon_chebox_checked);

                                } else {
                                    cb.setBackgroundResource(R.drawable.no_checked);
                                }

                                // Names of 15 or more characters show their first 15 plus "..."; a
                                // 20-character name becomes 15 characters and "...", and a name of
                                // exactly 15 still gets the suffix.
                                if (list.get(position).getName().length() >= 15) {
                                    tvName.setText(list.get(position).getName().substring(0, 15) + "...");
                                } else {
                                    tvName.setText(list.get(position).getName());
                                }

                                // Flips this row's selection and sets its drawable directly
                                // instead of redrawing the list; any deselect turns the label back
                                // to select-all.
                                cb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        isSelected.put(position, !isSelected.get(position));
                                        if (!isSelected.get(position)) {
                                            count--;
                                            if (tv_all.getText().equals("取消全选")) {
                                                tv_all.setText("全选");
                                            }
                                            cb.setBackgroundResource(R.drawable.no_checked);
                                        } else {
                                            count++;
                                            cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                                        }
                                    }
                                });

                                // A tap anywhere on the row toggles the same way, whether or not
                                // the checkbox is visible.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.i("test", "............" + position);

                                        isSelected.put(position, !isSelected.get(position));
                                        if (!isSelected.get(position)) {
                                            count--;
                                            if (tv_all.getText().equals("取消全选")) {
                                                tv_all.setText("全选");
                                            }
                                            cb.setBackgroundResource(R.drawable.no_checked);
                                        } else {
                                            count++;
                                            cb.setBackgroundResource(R.drawable.icon_chebox_checked);
                                        }
                                    }
                                });

                                return view;
                            }

                        };

                        // The new adapter replaces the old one, while show is not touched, so edit
                        // mode lasts across reloads.
                        lv.setAdapter(simpleAdapter);

                        T.hideLoading();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        T.hideLoading();

                        // The no-network case gets a fixed message; otherwise the raw error is
                        // appended to the busy text.
                        if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                            T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                        } else {
                            T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                        }
                    }
                });
    }
}
