/*
 * Shows the current enterprise's contacts from the local database as a list sorted by pinyin
 * initial, with a letter side bar for jumping, a search box that filters by name or pinyin prefix,
 * shortcut entries to other screens, and batch deletion with checkboxes. onCreateView wires the
 * delete bar and the select-all row through initView. onResume then starts two incremental syncs
 * through LoadLinkmanIncrement, and each successful sync rebuilds the list from the database
 * through RefreshAddressbook and filledData. SourceDateList holds the full sorted list, and the
 * adapter shows either that list or a filtered copy. Deletion runs confirm dialog, then
 * SureDelete, then the server call, then a local record of each deleted user and a fresh user
 * sync.
 */
package com.zalletia.saas.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.AddUserActivity;
import com.zalletia.saas.activity.DepartmentActivity;
import com.zalletia.saas.activity.LinkManDetailActivity;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.activity.MobilephoneActivity;
import com.zalletia.saas.activity.ShownGroupsActivity;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanRequestDto;
import com.zalletia.saas.remote.dtos.DeleteEnterpriseLinkmanResponseDto;
import com.zalletia.saas.remote.dtos.DeleteResultDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.saasutil.UserChangeUtil;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.PinyinComparator;
import com.zalletia.saas.view.SideBar;
import com.zalletia.saas.view.SortAdapter;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LinkmanFragment extends BaseFragment {


    /**
     * Kept as a field but never passed to any log call here; lifecycle tracing uses System.out
     * instead.
     */
    private String TAG = "LinkmanFragment";
    private View view;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;

    private ClearEditText mClearEditText;
    private LinearLayout lladduser;
    private LinearLayout lldepartment;
    private LinearLayout llgroup;
    private LinearLayout llphone;
    private Context context;
    private Button btnSure;
    private Button btnCancel;
    private LinearLayout ll_all;
    private CheckBox cbAll;
    /**
     * Public so code outside the fragment can show the batch-delete bar; this class only ever
     * hides it.
     */
    public RelativeLayout lldeleteusers;

    private CharacterParser characterParser;
    /**
     * Full list of active contacts built by filledData and sorted with pinyinComparator; it is
     * replaced on every refresh and is never filtered in place.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * Read only by the sync failure callbacks, which hide the loading indicator while it is empty.
     */
    private CharSequence dataString;

    /**
     * This callback and the other lifecycle callbacks that only print a trace line change no
     * state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("LinkmanFragment____onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("LinkmanFragment____onCreateView");
        // The layout must be inflated and stored in view before initView runs, because every
        // findViewById there goes through this field.
        view = inflater.inflate(R.layout.ftagment_linkman, container, false);
        context = getActivity();
        initView();
        return view;
    }

    /**
     * Binds the widgets that live for the whole view and sets up the delete bar and the select-all
     * row. The list data and its adapter are created later in onResume, so the listeners here read
     * adapter only when tapped.
     */
    private void initView() {
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        Drawable drawable = getResources().getDrawable(R.drawable.list_item_addressbook_bg);
        sortListView.setSelector(drawable);
        lladduser = (LinearLayout) view.findViewById(R.id.activity_main_ll_addusers);
        lldepartment = (LinearLayout) view.findViewById(R.id.main_addressbook_ll_department);
        llgroup = (LinearLayout) view.findViewById(R.id.main_addressbook_ll_group);
        llphone = (LinearLayout) view.findViewById(R.id.main_addressbook_ll_phone);

        //角色不为4且不是联系人管理员时隐藏添加用户入口
        if (getCurrent().getRole() != 4 && !getCurrent().islinkadmin()) {
            lladduser.setVisibility(View.GONE);
        }
        btnSure = (Button) view.findViewById(R.id.linkman_Sure);
        btnCancel = (Button) view.findViewById(R.id.linkman_Cancel);
        lldeleteusers = (RelativeLayout) view.findViewById(R.id.activity_main_rl_deleteusers);
        // Disables the button before showing the dialog so repeated taps cannot queue several
        // deletes. The dialog is not cancelable, so it closes only through its two buttons: Cancel
        // re-enables the button, and OK leaves it disabled until SureDelete or its network
        // callback enables it again.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSure.setEnabled(false);
                new AlertDialog.Builder(context).setTitle("删除提示").setMessage("您确定删除选中的联系人吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SureDelete();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        btnSure.setEnabled(true);
                    }
                }).show();
            }
        });
        //关闭批量删除
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lldeleteusers.setVisibility(View.GONE);
                cbAll.setChecked(false);
                ShowCheckBox(false);
                cbAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_checked));
            }
        });

        //全选
        cbAll = (CheckBox) view.findViewById(R.id.linkman_cbAll);

        // The checkbox ignores taps on its own; the whole ll_all row toggles it, so the checked
        // state and its drawable are always changed together in one place.
        cbAll.setClickable(false);
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbAll.isChecked()) {
                    cbAll.setChecked(false);
                } else {
                    cbAll.setChecked(true);
                }

                // Selecting all marks each position 0..size-1 of the list the adapter currently
                // shows and sets the shared SortAdapter.count to that size. For example, with 5
                // rows visible the map gets keys 0 to 4 set to true and count becomes 5. Clearing
                // sets those entries back to false and count to 0.
                if (cbAll.isChecked()) {
                    cbAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chebox_checked));
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getIsSelected().put(i, true);
                    }
                    SortAdapter.count = adapter.getList().size();
                } else {
                    cbAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_checked));
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getIsSelected().get(i)) {
                            adapter.getIsSelected().put(i, false);
                        }
                    }
                    SortAdapter.count = 0;
                }

                dataChanged();
            }

        });
    }

    /**
     * Redraws the rows so the checkbox states written into the adapter's selection map become
     * visible.
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a comma separated id string from the selected rows and sends one delete request. The
     * selection map is keyed by the row position in adapter.getList(), so the whole list is put in
     * the adapter while it is read, and ticks a search hides count too; the search is shown again
     * after.
     */
    private void SureDelete() {
        // ids and userDbBeanList are filled in the same loop, so index n of the split id string
        // and index n of the list always refer to the same person. Their order follows the
        // HashMap's iteration, not the row order on screen.
        String ids = "";
        List<SortModel> userDbBeanList = new ArrayList<SortModel>();

        adapter.updateListView(SourceDateList);
        HashMap<Integer, Boolean> selectlist = adapter.getIsSelected();
        Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            int key = entry.getKey();
            boolean val = entry.getValue();
            if (val) {
                SortModel user = adapter.getList().get(key);
                ids += user.getUserid() + ",";
                userDbBeanList.add(user);
            }
        }
        // Re-applies whatever is typed in the search box so the screen goes back to the filtered
        // view after the full list was swapped in for reading.
        filterData(mClearEditText.getText().toString());

        // Drops the trailing separator. For example, ticking users 12 and 7 builds "12,7," and
        // sends "12,7".
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // An empty string means no row was ticked. The button disabled in the click handler has to
        // be re-enabled here, because no network call will do it.
        if (ids.equals("")) {
            T.show(context, "未选择要删除的联系人", 1);
            btnSure.setEnabled(true);
        } else {
            T.showLoading(context, "正在删除...");
            DeleteEnterpriseLinkmanRequestDto dto = new DeleteEnterpriseLinkmanRequestDto();
            dto.setEnterpriseId(getCurrent().getEid());
            dto.setUserid(getCurrent().getUserid());
            dto.setIds(ids);
            // A final copy is needed because the anonymous handler below reads the id string after
            // this method has returned.
            final String finalIds = ids;
            SaaSClient.deleteLinkman(context, dto, new HttpResponseHandler<DeleteEnterpriseLinkmanResponseDto>() {

                @Override
                public void onSuccess(DeleteEnterpriseLinkmanResponseDto result) {
                    btnSure.setEnabled(true);
                    T.hideLoading();
                    // A true result can still carry a list of people the server would not delete.
                    // Their names are shown together in one toast and kept in refused, so the loop
                    // below skips them.
                    if (result.isResult()) {
                        List<String> refused = new ArrayList<String>();
                        if (result.getUsers().size() > 0) {
                            String users = "以下管理员不能删除:\n";
                            for (DeleteResultDto user : result.getUsers()
                                    ) {
                                users += user.getName() + "\n";
                                refused.add(user.getName());
                            }
                            T.showShort(context, users);
                        }
                        lldeleteusers.setVisibility(View.GONE);
                        // Pulls the changed user set from the server; when it succeeds,
                        // RefreshAddressbook rebuilds the list and the adapter, which also clears
                        // the checkboxes.
                        GetEnterpriseUsersIncrement();
                        String[] idstring = finalIds.split(",");
                        for (int n = 0; n < idstring.length; n++) {
                            // The server names the people it refused; they are not deleted.
                            if (refused.contains(userDbBeanList.get(n).getName())) {
                                continue;
                            }
                            // Each accepted id is handled here and then stored as a
                            // DelectedUserDbBean with its enterprise id, user id, alias and photo
                            // taken from the matching SortModel, one database row per deleted
                            // person.
                            UserChangeUtil.groupChange(context, getCurrent().getUserid(), Integer.valueOf(idstring[n]));
                            //保存已从集团内删除的用户
                            DbHelper<DelectedUserDbBean> delectedUserDbBeanDbHelper = new DbHelper<DelectedUserDbBean>();
                            DelectedUserDbBean delectedUserDbBean = new DelectedUserDbBean();
                            delectedUserDbBean.setEnterpriseid(getCurrent().getEid());
                            delectedUserDbBean.setUserid(Integer.valueOf(idstring[n]));
                            delectedUserDbBean.setUseralias(userDbBeanList.get(n).getName());
                            delectedUserDbBean.setHeadphoto(userDbBeanList.get(n).getImg());
                            delectedUserDbBeanDbHelper.create(context, delectedUserDbBean);
                        }
                    } else {
                        // Falls back to a generic failure text when the server gives no message.
                        String errmsg = result.getErrmsg();
                        if (TextUtils.isEmpty(errmsg)) {
                            errmsg = "删除失败";
                        }
                        T.showShort(context, errmsg);
                    }

                }

                @Override
                public void onFailure(int code, String error) {
                    T.hideLoading();
                    // In the no-network case only the stored offline message is shown. Other
                    // failures show a busy message with the error text appended and re-enable the
                    // delete button.
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(context, "系统繁忙，请稍后再试..." + error);
                        btnSure.setEnabled(true);
                    }
                }

            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("LinkmanFragment____onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("LinkmanFragment____onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("LinkmanFragment____onResume");
        ((Main2Activity) getActivity()).defaultTab = 3;

        // Starts the department sync and the user sync one after the other without waiting. Each
        // one, on success, calls changeCurrent and rebuilds the list from the database, so the
        // list may be rebuilt twice.
        LoadLinkmanIncrement.GetDepartmentIncrement(getContext(), true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                changeCurrent();
                RefreshAddressbook(false);
            }

            @Override
            public void onSynFailure(int code, String error) {
                if (TextUtils.isEmpty(dataString)) {
                    T.hideLoading();
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    }
                }
            }

        });

        // Also reused after a delete and after adding a user, so the new server state reaches the
        // local database and then the list.
        GetEnterpriseUsersIncrement();
        // Draws the list straight away from what is already in the database, before either sync
        // returns.
        initAddressBookView();

        // Leaves any batch-delete mode open from before, since the rebuilt adapter starts without
        // ticks.
        lldeleteusers.setVisibility(View.GONE);
    }

    public void GetEnterpriseUsersIncrement() {
        LoadLinkmanIncrement.GetEnterpriseUsersIncrement(getContext(), true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                changeCurrent();
                RefreshAddressbook(false);
            }

            @Override
            public void onSynFailure(int code, String error) {
                if (TextUtils.isEmpty(dataString)) {
                    T.hideLoading();
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    }
                }
            }

        });
    }

    /**
     * Sets up the sorting helpers before RefreshAddressbook is called, because filledData and the
     * comparator depend on characterParser and pinyinComparator. It is run again after a user has
     * been added.
     */
    private void initAddressBookView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);

        lldepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DepartmentActivity.class);
                intent.putExtra("depatmentid", 0);
                intent.putExtra("departmentName", "");
                startActivity(intent);
            }
        });
        // Launched with request code 201, which onActivityResult checks for along with result code
        // 200 to know a user may have been added.
        lladduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddUserActivity.class);
                startActivityForResult(intent, 201);

            }
        });

        llgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ShownGroupsActivity.class));
            }
        });
        llphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MobilephoneActivity.class));
            }
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no contact starts with that letter, and in
                // that case the list is not moved.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        RefreshAddressbook(false);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 200 from the request-201 launch of AddUserActivity triggers a re-sync
        // and a rebuild; any other result leaves the list unchanged.
        if (requestCode == 201 && resultCode == 200) {
            GetEnterpriseUsersIncrement();
            initAddressBookView();
        }
    }

    /**
     * Keeps a contact when the filter text occurs anywhere in its name or when the name's full
     * pinyin starts with the text. For example, "zh" matches a name whose pinyin begins with "zh"
     * even if the name has no Latin letters.
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // With an empty filter the source list itself is used, so the sort below reorders
            // SourceDateList in place instead of a copy.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);

    }


    /**
     * Rebuilds SourceDateList from the database and installs a new adapter. A new adapter brings a
     * new selection map, so any ticks from before are lost, and the search text is not re-applied.
     */
    private void RefreshAddressbook(boolean isShowCB) {
        SourceDateList = filledData();

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(context, SourceDateList, isShowCB, null, null, "");
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(listViewItemClickListener);
    }

    /**
     * Toggles checkbox mode by replacing the adapter over the full SourceDateList. The list then
     * shows all contacts even if the search box still holds text.
     */
    public void ShowCheckBox(boolean isShow) {
        adapter = new SortAdapter(context, SourceDateList, isShow, null, null, "");
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(listViewItemClickListener);
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData() {
        List<SortModel> mSortList = null;
        boolean updated = false;
        // updated is set to false on the line above, so this block runs on every call.
        if (updated == false) {

            DbHelper<UserDbBean> userDbBean = new DbHelper<>();
            List<UserDbBean> users = userDbBean.queryForEq(context, UserDbBean.class, "enterpriseid", getCurrent().getEid());

            //只保留状态为0的用户
            List<UserDbBean> copyusers = new ArrayList<>();
            if (users != null && users.size() > 0) {
                for (UserDbBean u : users
                        ) {
                    if (u.getStatus() == 0)
                        copyusers.add(u);
                }
                users = copyusers;
            }

            mSortList = new ArrayList<>();

            for (UserDbBean user : users) {
                SortModel sortModel = new SortModel();
                sortModel.setName(user.getUseralias());
                sortModel.setImg(user.getHeadphoto());
                sortModel.setJob(user.getPosition());
                sortModel.setMobile(user.getMobile());
                sortModel.setEmail(user.getEmail());
                sortModel.setIsadmin(user.getIsadmin());
                sortModel.setUserid(user.getUserid());
                // Contacts without a department, including the literal text "null", are shown
                // under the enterprise name.
                if (PublicUtils.isEmpty(user.getDepartments()) || user.getDepartments().equals("null")) {
                    sortModel.setDepartmentname(getCurrent().getEname());
                } else {
                    sortModel.setDepartmentname(user.getDepartmentnames());
                }

                //汉字转换成拼音
                String sortString = characterParser.getSelling(user.getUseralias()).substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {//正则表达式
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                mSortList.add(sortModel);
            }
            // Stores the built list in shared preferences under "Linkmen" on every refresh and
            // closes any loading indicator that is still open.
            getSharedPreferences().setObject("Linkmen", mSortList);
            T.hideLoading();
        }
        return mSortList;
    }


    /**
     * 搜出出来的条目点击事件
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            //这里要利用adapter.getItem(position)来获取当前position所对应的对象
            SortModel item = (SortModel) adapter.getItem(position);
            Intent intent = new Intent(context, LinkManDetailActivity.class);
            intent.putExtra("userid", item.getUserid());
            startActivity(intent);
        }
    };

    /**
     * Like the other trace-only lifecycle callbacks, it prints a line after calling the superclass
     * and changes nothing else.
     */
    @Override
    public void onPause() {
        super.onPause();
        System.out.println("LinkmanFragment____onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("LinkmanFragment____onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("LinkmanFragment____onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("LinkmanFragment____onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println("LinkmanFragment____onDetach");
    }
}
