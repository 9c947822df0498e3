/*
 * Lets the user pick colleagues from the current enterprise's member table in the local database,
 * or place a call to one of them. RefreshData builds the full list, leaving out the current user
 * (when asked), members with a nonzero status and members the caller already chose. The search box
 * rebuilds the adapter for each query. keepTicks and restoreTicks carry ticks between adapters
 * through tickedIds, keyed by user id. Confirming returns the ticked members plus the earlier
 * choices. When launched with class "ucactivity", tapping a row asks the server to connect the
 * current user and the tapped member by phone, and records the call in a per-user log in shared
 * preferences.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.MemberAdapter;
import com.zalletia.saas.view.MemberModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectMemberActivity extends BaseActivity implements
        CommonTitleBar.OnBackButtonClickListener, CommonTitleBar.OnRightButtonClickListener {

    private ListView lv;
    private MemberAdapter mAdapter;
    private SharedPreferencesUtils sp;
    private RelativeLayout rl_all;
    private String callerName;
    /**
     * Members chosen before this screen opened, read from the "selectedusers" extra; RefreshData
     * keeps them out of the list and onRightButtonClick appends them to the result.
     */
    private ArrayList<MemberModel> selectedusers = new ArrayList<MemberModel>();
    /**
     * Full unfiltered member list; each search result is a subset of these same objects, which
     * onRightButtonClick relies on to find ticks that are hidden by the current filter.
     */
    private ArrayList<MemberModel> list;
    /**
     * User ids ticked across filter changes, needed because the adapter's selection map is keyed
     * by row position and is lost each time a new adapter is built.
     */
    private HashSet<Integer> tickedIds = new HashSet<Integer>();
    /**
     * When true, which is the default if the extra is absent, the signed-in user is left out of
     * the list.
     */
    private boolean IsFilterCurrent;
    private Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "选择联系人", "确定", this, this);
        setContentView(R.layout.activity_select_member);
        // Any value other than "ucactivity", including a missing extra, becomes "a", so the later
        // checks only ever tell two modes apart: call mode and pick mode.
        callerName = getIntent().getStringExtra("class");
        if (callerName == null || !callerName.equals("ucactivity")) {
            callerName = "a";
        }
        sp = new SharedPreferencesUtils(this);
        IsFilterCurrent = getIntent().getBooleanExtra("filterCurrent", true);
        selectedusers = (ArrayList<MemberModel>) getIntent().getSerializableExtra(
                "selectedusers");
        if (selectedusers == null) {
            selectedusers = new ArrayList<MemberModel>();
        }
        //获取用户通讯录
        initView();
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        if (callerName.equals("ucactivity")) {
            rl_all.setVisibility(View.GONE);
        }
        // lv is assigned inside initView, so this listener can only be attached after that call.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only call mode reacts here; in pick mode a row tap does nothing in this
                // listener.
                if (callerName.equals("ucactivity")) {
                    //呼叫对方
                    //给自己
                    DbHelper<UserDbBean> userBean = new DbHelper<UserDbBean>();
                    // Both lookups expect at least one row: get(0) below reads the current user's
                    // mobile as the initiator and the tapped member's mobile as the receiver.
                    final List<UserDbBean> users = userBean.queryForEq(SelectMemberActivity.this,
                            UserDbBean.class, "userid", getCurrent().getUserid());
                    //给对方
                    final List<UserDbBean> reusers = userBean.queryForEq(
                            SelectMemberActivity.this,
                            UserDbBean.class,
                            "userid",
                            mAdapter.getList().get(position).getUserid()
                    );
                    // The progress toast is shown before the request is sent; both callbacks call
                    // T.hideLoading before showing their own message.
                    T.showLong(SelectMemberActivity.this, "正在发起呼叫...");
                    CallSimpleRequestDto request = new CallSimpleRequestDto();
                    request.setUserid(getCurrent().getUserid());
                    request.setInitiator(users.get(0).getMobile());
                    request.setReceiver(reusers.get(0).getMobile());
                    SaaSClient.callSimple(SelectMemberActivity.this, request,
                            new HttpResponseHandler<CallSimpleResponseDto>() {
                                @Override
                                public void onSuccess(CallSimpleResponseDto result) {
                                    T.hideLoading();
                                    if (result.isSuccess()) {
                                        T.showLong(SelectMemberActivity.this, "已发起呼叫，请注意接听来电！");
                                        // Only a successful call is logged, with type 4 and the
                                        // tapped member as the related person.
                                        if (reusers.get(0) != null) {
                                            //保存通话记录
                                            SelectMemberActivity.this.saveLog("点击拨号", 4, reusers.get(0));
                                        }
                                    } else {
                                        // Error "001" gets its own message; any other error text
                                        // is shown to the user as it arrives.
                                        if(result.getError().equals("001")){
                                            T.showLong(SelectMemberActivity.this, "您本月通话时长已用完，请下月再使用");
                                        }else{
                                            T.showLong(SelectMemberActivity.this, "发起呼叫出错：" + result.getError());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int code, String error) {
                                    T.hideLoading();
                                    // A no-network code gets the shared no-network message; every
                                    // other failure code gets a generic busy message.
                                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                                        T.showLong(SelectMemberActivity.this, SharedPreferencesConstant.NoNetworkMessage);
                                    } else {
                                        T.showLong(SelectMemberActivity.this.getApplicationContext(), "系统繁忙，请稍后再试...");
                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * @param info      保存信息文字描述
     * @param type      保存信息类型
     * @param enterUser 保存情况相关联的人对象
     */
    private void saveLog(String info, int type, UserDbBean enterUser) {
        // The log is read, extended and written back under a key that ends with the current user
        // id, so each signed-in user keeps a separate history; a missing entry starts an empty
        // log.
        CallLogBean c = sp.getObject(SharedPreferencesConstant.CallLog + "_"
                + SelectMemberActivity.this.getCurrent().getUserid(), CallLogBean.class);
        if (c == null) {
            c = new CallLogBean();
        }
        c.getInfos().add(info);
        // Name, id and icon are appended only for a nonzero user id, while info, time and type are
        // appended on every call, so the first three lists can end up shorter than the other
        // three.
        if (enterUser.getUserid() != 0) {
            c.getNames().add(new String[]{enterUser.getUsername()});
            c.getUserIds().add(new Integer[]{enterUser.getUserid()});
            c.getIcons().add(enterUser.getHeadphoto());
        }
        c.getTimes().add(new Date());
        c.getTypes().add(type);

        sp.setObject(SharedPreferencesConstant.CallLog + "_"
                + SelectMemberActivity.this.getCurrent().getUserid(), c);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_addmember);
        ClearEditText sClearEditText = (ClearEditText) findViewById(R.id.addmembe_search);
        //获取editText输入框的值
        sClearEditText.addTextChangedListener(new TextWatcher() {
            //在EditText文字中任何地方改变文字时调用
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String namestring = s.toString();
                // Must run before mAdapter is replaced, because it reads the ticks from the
                // adapter that is still showing.
                keepTicks();
                if (PublicUtils.isEmpty(namestring)) {
                    // A new adapter is built on every keystroke; earlier checkbox choices are
                    // carried over by user id.
                    mAdapter = new MemberAdapter(list, getApplicationContext(),
                            null, callerName);
                    // Runs before setAdapter so the rebuilt rows are drawn with their restored
                    // ticks.
                    restoreTicks();
                    lv.setAdapter(mAdapter);
                } else {
                    ArrayList<MemberModel> seachList = new ArrayList<MemberModel>();
                    for (MemberModel memberModel : list) {
                        // Plain case-sensitive substring match on the name, which RefreshData
                        // fills from the member's alias.
                        if (memberModel.getName().contains(namestring)) {
                            seachList.add(memberModel);
                        }
                    }
                    mAdapter = new MemberAdapter(seachList, getApplicationContext(),
                            null, callerName);
                    restoreTicks();
                    lv.setAdapter(mAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        final CheckBox cbAll = (CheckBox) findViewById(R.id.addmember_cbAll);
        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on the rows of the adapter now shown, so with a filter active only the
                // matching members are ticked; these ticks reach tickedIds the next time keepTicks
                // runs.
                if (cbAll.isChecked()) {
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        mAdapter.getIsSelected().put(i, true);
                    }
                } else {
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        if (mAdapter.getIsSelected().get(i)) {
                            mAdapter.getIsSelected().put(i, false);
                        }
                    }
                }
                dataChanged();
            }
        });
        // Needs lv, so it must stay after findViewById above.
        RefreshData();
    }

    private void RefreshData() {
        DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
        // Loads every member whose enterpriseid equals the current user's enterprise id; a null
        // result leaves the list empty.
        List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid",
                getCurrent().getEid());
        list = new ArrayList<MemberModel>();
        if (users != null) {
            for (UserDbBean user : users) {
                //滤除当前用户及非激活状态
                if ((IsFilterCurrent && user.getUserid() == getCurrent().getUserid()) || user.getStatus() != 0) {
                    continue;
                }
                boolean hadselected = false;
                //滤除已选择的
                for (MemberModel p : selectedusers) {
                    // Earlier choices are matched by user id, not by object, so a fresh model for
                    // the same person is still skipped.
                    if (p.getUserid() == user.getUserid()) {
                        hadselected = true;
                        break;
                    }
                }
                if (!hadselected) {
                    MemberModel model = new MemberModel();
                    model.setUserid(user.getUserid());
                    model.setName(user.getUseralias());
                    model.setImg(user.getHeadphoto());
                    // The model's position field is filled with the member's mobile number.
                    model.setPosition(user.getMobile());
                    list.add(model);
                }
            }
        }

        mAdapter = new MemberAdapter(list, getApplicationContext(), null, callerName);
        lv.setAdapter(mAdapter);
    }

    private void dataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the shown adapter's ticks into tickedIds by user id. Example: rows [id 7, id 9] with
     * only row 1 ticked adds 9 and removes 7, so unticking a row inside a filter clears it as
     * well. Ids not shown in the current adapter are left untouched.
     */
    private void keepTicks() {
        HashMap<Integer, Boolean> sel = mAdapter.getIsSelected();
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            int uid = mAdapter.getList().get(i).getUserid();
            // Boolean.TRUE.equals treats a missing map entry as unticked instead of unboxing null.
            if (Boolean.TRUE.equals(sel.get(i))) {
                tickedIds.add(uid);
            } else {
                tickedIds.remove(uid);
            }
        }
    }

    /**
     * Only sets ticks to true; rows whose id is not in tickedIds keep whatever state the new
     * adapter started with.
     */
    private void restoreTicks() {
        for (int j = 0; j < mAdapter.getList().size(); j++) {
            if (tickedIds.contains(mAdapter.getList().get(j).getUserid())) {
                mAdapter.getIsSelected().put(j, true);
            }
        }
    }

    @Override
    public void onBackButtonClick() {// 返回
        Intent intent = new Intent();
        // Result code 0 is Activity.RESULT_CANCELED; no member data is put in the intent.
        setResult(0, intent);

        finish();

    }

    @Override
    public void onRightButtonClick() {// 确定
        ArrayList<MemberModel> users = new ArrayList<MemberModel>();
        // Syncs tickedIds first so the loop over list below sees the latest state of the shown
        // rows.
        keepTicks();
        HashMap<Integer, Boolean> selectlist = mAdapter.getIsSelected();

        Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            int key = entry.getKey();
            boolean val = entry.getValue();
            if (val) {
                // The map key is a row position in the current, possibly filtered, adapter list.
                MemberModel user = mAdapter.getList().get(key);
                users.add(user);
            }
        }
        // Adds members ticked earlier but hidden by the current filter. Example: list [A id 7, B
        // id 9], B ticked, then the search leaves only A; the map loop adds nothing, and this loop
        // adds B because 9 is in tickedIds and B is not in the adapter list.
        for (MemberModel m : list) {
            if (tickedIds.contains(m.getUserid()) && !mAdapter.getList().contains(m)) {
                users.add(m);
            }
        }
        // Earlier choices go last, so they appear after the new picks in the returned list.
        users.addAll(selectedusers);
        // With nothing to return, the screen stays open and shows a toast instead of finishing.
        if (users.size() == 0) {
            T.show(getApplicationContext(), "请选择联系人", 1);
        } else {
            Intent intent = new Intent();
            intent.putExtra("users", users);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
