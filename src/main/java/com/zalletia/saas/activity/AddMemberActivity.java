/*
 * Lets the user choose people from a contact list fetched from the server and submit them for
 * authorisation under the id passed as "eaid". RefreshData loads the contacts, gives each one a
 * pinyin sort letter, sorts them and builds an AddMemberAdapter. The side letter bar, the search
 * box and the select-all label all work through that adapter. Ticks survive search rebuilds
 * through tickedIds, which keepTicks saves before an adapter is replaced and restoreTicks
 * reapplies after. Sure sends the chosen ids and reacts to the result code; on success it reloads
 * the list after a short delay and sends a broadcast.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.LinkManDto;
import com.zalletia.saas.remote.dtos.LinkManResponseDto;
import com.zalletia.saas.remote.dtos.MemberAuthRequestDto;
import com.zalletia.saas.remote.dtos.MemberAuthResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.AddMemberAdapter;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.PinyinComparator;
import com.zalletia.saas.view.SideBar;
import com.zalletia.saas.view.SortAdapter;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述：添加成员
 */
public class AddMemberActivity extends BaseActivity {

    /**
     * 昵称列表
     */
    private List<SortModel> list;

    private ListView lv;
    private AddMemberAdapter adapter;
    /**
     * User ids ticked so far across adapter rebuilds; entries for rows hidden by the search are
     * kept, because keepTicks only visits rows of the current adapter.
     */
    private HashSet<Integer> tickedIds = new HashSet<Integer>();
    private TextView dialog;
    private SideBar sideBar;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Sent as the request id and passed to the contact-list query; it is 0 when the "eaid" extra
     * is absent.
     */
    private int eaid;

    /**
     * Filled in onCreate from the first local user that has a head photo: the part of that value
     * before the text "path".
     */
    private String imgUrl = "";
    /**
     * Intent action of the broadcast that refreshAuthList sends after a successful submit.
     */
    public static final String action = "sample.broadcast.action";

    private TextView member_count;
    private TextView addmember_tvAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "添加成员");
        setContentView(R.layout.activity_addmember);
        // Both adapters keep a static selected count, which is zeroed here so that a new screen
        // starts with none selected.
        SortAdapter.count = 0;
        AddMemberAdapter.count = 0;

        DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
        List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
        for (UserDbBean user : users) {
            if (!TextUtils.isEmpty(user.getHeadphoto())) {
                String[] urls = user.getHeadphoto().split("path");
                imgUrl = urls[0];
                break;
            }
        }

        initView();
    }

    /**
     * 初始化界面，包括所有UI组件。
     */
    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        eaid = getIntent().getIntExtra("eaid", 0);

        lv = (ListView) findViewById(R.id.lv_addmember);
        member_count = (TextView) findViewById(R.id.member_count);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });

        ClearEditText sClearEditText = (ClearEditText) findViewById(R.id.addmembe_search);
        sClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入的字符串，筛选出满足这个条件的list
                String namestring = s.toString();
                // list is null until the first load succeeds, so typing before then does nothing.
                if (list == null) {
                    return;
                }
                keepTicks();
                if (PublicUtils.isEmpty(namestring)) {
                    // An empty search rebuilds the adapter over the full list, and restoreTicks
                    // carries the ticks over by user id.
                    adapter = new AddMemberAdapter(AddMemberActivity.this, list, true, member_count, addmember_tvAll);
                    restoreTicks();
                    lv.setAdapter(adapter);
                } else {
                    //过滤条件在这里设定
                    ArrayList<SortModel> seachList = new ArrayList<SortModel>();
                    for (SortModel sortModel : list) {
                        // A case-sensitive substring match on the name; seachList keeps the order
                        // of list, which was sorted when loaded.
                        if (sortModel.getName().contains(namestring)) {
                            seachList.add(sortModel);
                        }
                    }

                    Collections.sort(list, pinyinComparator);
                    //根据新的list生成新的adapter
                    adapter = new AddMemberAdapter(AddMemberActivity.this, seachList, true, member_count, addmember_tvAll);
                    restoreTicks();
                    lv.setAdapter(adapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView btnMemberAuth = (TextView) findViewById(R.id.addmember_btnMemberAuth);
        btnMemberAuth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sure();
            }
        });


        // Assigned after the search listener is set but before RefreshData builds the first
        // adapter, which is given this view.
        addmember_tvAll = (TextView) findViewById(R.id.addmember_tvAll);
        addmember_tvAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The label text itself is the toggle state: "全选" means select everything now, and
                // any other text means clear.
                if (addmember_tvAll.getText().equals("全选")) {
                    addmember_tvAll.setText("取消全选");
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getIsSelected().put(i, true);
                    }
                    // The count shows ticked rows of the current adapter against the full list, so
                    // 3 search hits out of 10 contacts give 3/10; both static counts take the same
                    // number.
                    member_count.setText("已选授权人数：" + adapter.getList().size() + "/" + list.size());
                    SortAdapter.count = adapter.getList().size();
                    AddMemberAdapter.count = adapter.getList().size();
                } else {
                    addmember_tvAll.setText("全选");
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getIsSelected().get(i)) {
                            adapter.getIsSelected().put(i, false);
                        }
                    }

                    // Clearing resets the shown count and both static counts to zero.
                    member_count.setText("已选授权人数：0/" + list.size());
                    SortAdapter.count = 0;
                    AddMemberAdapter.count = 0;

                }
                dataChanged();
            }
        });

        // RefreshData is asynchronous, and its callbacks hide the loading indicator.
        T.showLoading(AddMemberActivity.this, "正在加载数据...");
        RefreshData();
    }

    /**
     * Collects ids from the ticked rows of the current adapter plus the ticked contacts that the
     * search hides, and sends them. Returns at once if no list has loaded yet.
     */
    private void Sure() {
        if (adapter == null) {
            return;
        }
        String ids = "";
        keepTicks();
        HashMap<Integer, Boolean> selectlist = adapter.getIsSelected();
        Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            int key = entry.getKey();
            boolean val = entry.getValue();
            if (val) {
                SortModel user = adapter.getList().get(key);
                // Each id is followed by a comma, so users 4 and 7 give "4,7,", which is trimmed
                // to "4,7" below.
                ids += user.getUserid() + ",";
            }

        }
        // Contacts hidden by the search come from tickedIds; the contains check keeps rows that
        // are on screen from being added twice.
        for (SortModel m : list) {
            if (tickedIds.contains(m.getUserid()) && !adapter.getList().contains(m)) {
                ids += m.getUserid() + ",";
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        // An empty string here means nothing was ticked anywhere.
        if (ids.equals("")) {
            T.show(getApplicationContext(), "未选择进行授权的成员", 1);
        } else {
            MemberAuthRequestDto request = new MemberAuthRequestDto();
            request.setId(eaid);
            request.setUids(ids);
            request.setEnterpriseid(getCurrent().getEid());
            request.setUserid(getCurrent().getUserid());
            T.showLoading(AddMemberActivity.this, "正在提交申请...");
            SaaSClient.memberAuth(AddMemberActivity.this, request, new HttpResponseHandler<MemberAuthResponseDto>() {

                @Override
                public void onSuccess(final MemberAuthResponseDto result) {
                    T.hideLoading();

                    // A failed result shows the server's error, or the generic busy text when that
                    // error is empty.
                    if (!result.isSuccess()) {
                        String error = result.getError();
                        if (PublicUtils.isEmpty(result.getError()))
                            error = "系统繁忙，请稍后再试...";
                        T.show(AddMemberActivity.this, error, 1);
                    } else {
                        MemberAuthResponseDto dto = result;
                        // With paymodel 1, codes 0, 2 and 4 to 8 show the message and stop. Code 3
                        // also opens OrderDetailActivity for the returned applyid and stops. Codes
                        // 1, 9 and 10 show the message and go on to the refresh, and unlisted
                        // codes go on without a message.
                        if (dto.getPaymodel() == 1) {
                            switch (result.getResultcode()) {
                                case 0:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 1:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    break;
                                case 2:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 3:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    Intent intent = new Intent(AddMemberActivity.this, OrderDetailActivity.class);
                                    intent.putExtra("applyid", result.getApplyid());
                                    startActivity(intent);
                                    return;
                                case 4:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 5:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 6:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 7:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 8:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 9:
                                case 10:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    break;
                            }
                        }
                        // For paymodel 2, code 8 shows the message and stops, while codes 9 and 10
                        // show it and continue. Paymodel 1 reaches this switch only with codes 1,
                        // 9, 10 or unlisted ones.
                        if (dto.getPaymodel() == 1 || dto.getPaymodel() == 2) {
                            switch (result.getResultcode()) {
                                case 8:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    return;
                                case 9:
                                case 10:
                                    T.show(AddMemberActivity.this, result.getError(), 1);
                                    break;
                            }
                        }

                        // A Handler made without a Looper posts to the looper of the thread
                        // running this callback. After 1500 ms the list is reloaded from the
                        // server, the select-all label is reset and the broadcast is sent;
                        // isSuccess is already true on this branch.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    SortAdapter.count = 0;
                                    T.showLoading(AddMemberActivity.this, "正在刷新数据...");
                                    RefreshData();
                                    addmember_tvAll.setText("全选");
                                    refreshAuthList();
                                }
                            }
                        }, 1500);


                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    T.hideLoading();
                    // A lost network gets its own message; other failures show the error text, or
                    // the busy text when that text is empty.
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        String s = TextUtils.isEmpty(error) ? "系统繁忙，请稍后再试..." : error;
                        T.showLong(AddMemberActivity.this, s);
                    }
                }
            });
        }
    }

    /**
     * Fetches the contacts for the enterprise and eaid, then replaces list and the adapter
     * wholesale, so ticks held in the old adapter are dropped; tickedIds is not touched.
     */
    private void RefreshData() {
        SaaSClient.getLinkmanList(AddMemberActivity.this, getCurrent().getEid(), eaid, new HttpResponseHandler<LinkManResponseDto>() {

            @Override
            public void onSuccess(LinkManResponseDto result) {
                list = new ArrayList<SortModel>();

                // A null user list leaves list empty, which gives a 0/0 count and an empty
                // adapter.
                if (result.getUsers() != null) {
                    for (LinkManDto user : result.getUsers()) {
                        SortModel model = new SortModel();
                        model.setUserid(user.getUserId());
                        model.setName(user.getName());

                        if (!TextUtils.isEmpty(user.getBigheadimg()))
                            model.setImg(user.getBigheadimg());

                        model.setJob(user.getPosition());
                        // 汉字转换成拼音
                        String sortString = characterParser.getSelling(user.getName()).substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            // 正则表达式，判断首字母是否是英文字母
                            model.setSortLetters(sortString.toUpperCase());
                        } else {
                            model.setSortLetters("#");
                        }

                        list.add(model);
                    }
                }
                member_count.setText("已选授权人数：0/" + list.size());
                Collections.sort(list, pinyinComparator);

                adapter = new AddMemberAdapter(AddMemberActivity.this, list, true, member_count, addmember_tvAll);
                lv.setAdapter(adapter);
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    // Unlike the submit failure, this message always appends the error text to the
                    // busy text.
                    T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    /**
     * Syncs tickedIds with the current adapter: a ticked row adds its user id, and an unticked or
     * unset row removes it. Does nothing before the first adapter exists.
     */
    private void keepTicks() {
        if (adapter == null) {
            return;
        }
        HashMap<Integer, Boolean> sel = adapter.getIsSelected();
        for (int i = 0; i < adapter.getList().size(); i++) {
            int uid = adapter.getList().get(i).getUserid();
            if (Boolean.TRUE.equals(sel.get(i))) {
                tickedIds.add(uid);
            } else {
                tickedIds.remove(uid);
            }
        }
    }

    /**
     * Only sets ticks to true, for rows whose user id is in tickedIds, and never clears one. Both
     * callers run it right after assigning a new adapter, so adapter is not null here.
     */
    private void restoreTicks() {
        for (int j = 0; j < adapter.getList().size(); j++) {
            if (tickedIds.contains(adapter.getList().get(j).getUserid())) {
                adapter.getIsSelected().put(j, true);
            }
        }
    }

    /**
     * 通知更新数据及View
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends an intent with the action constant above and no extras.
     */
    private void refreshAuthList() {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
}
