/*
 * Shows one level of an enterprise's department tree from the local database: sub-department rows
 * with headcounts that include their descendants come first, then that level's active members
 * sorted by pinyin initial. onCreate starts a department sync and a user sync, and their callbacks
 * refresh the cached user. The user sync callback also rebuilds the rows, and onResume rebuilds
 * them again whenever the screen comes back. Admins can long-press a department to rename or
 * delete it, add a sub-department, or switch to a checkbox mode that sends chosen members to the
 * assignment screen. Child screens of this same class report back through onActivityResult, which
 * lowers the headcount in the title and can pass that number further up with setResult.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.EnterpriseLinkman;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.DeleteDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.DeleteDepartmentResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.LinkmanAdapter;
import com.zalletia.saas.view.PinyinComparators;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 部门，人员Activity
 */
public class DepartmentActivity extends Activity {

    /**
     * Request code used when opening UpdateDepartmentActivity from the long-press popup.
     */
    private static final int UpdateDepartmentRequestCode = 100;
    /**
     * Request code for AssignDepartmentActivity; its result is handled in onActivityResult, where
     * the "num" extra lowers the title count.
     */
    private static final int AssignDepartmentRequestCode = 101;

    /**
     * The activity itself, used by ShowCheckBox when it builds a new adapter.
     */
    private Context context;

    private ImageView head_title_right;
    private TextView name;
    private ImageView button_back;
    private TextView tv_all;
    /**
     * Cached logged-in user read from preferences under "CurrentUser"; changeCurrent overwrites it
     * after each sync, and getCurrent loads it lazily.
     */
    private UserDto current;
    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Rows for the list: department rows (itemtype 1) first, then person rows (itemtype 2);
     * initData rebuilds it from scratch.
     */
    private List<EnterpriseLinkman> linkmans;
    private ListView departmentAndLinmen;
    private LinkmanAdapter adapter;
    /**
     * Heading text in the form "name(N人)"; onActivityResult reads N back from the text between "("
     * and "人", so that format must be kept.
     */
    private String titleString = "";
    /**
     * Department shown on this screen; 0 or below means the enterprise root, which is also the
     * value when the extra is absent.
     */
    private int depatmentid;
    private CharacterParser characterParser;
    private PinyinComparators pinyinComparator;
    private ImageView iv_kongbai;
    private ImageView iv1, iv2;
    /**
     * Whether the list shows checkboxes; it is forwarded to child screens so that checkbox mode
     * carries down into sub-departments.
     */
    private Boolean showcheck = false;
    /**
     * Confirm button of the selection bar; it is also handed to LinkmanAdapter, which can change
     * it while items are ticked.
     */
    public static TextView btnSure;
    private TextView btnCancel;
    /**
     * Number of people moved out of a department, read from a child screen's result and subtracted
     * from the title count.
     */
    int assignnum;
    /**
     * Active members listed at this level; when it is null or empty the select-all label is
     * hidden.
     */
    List<UserDbBean> users;
    /**
     * Passed to each new LinkmanAdapter; onResume resets it to 0 and the select-all toggle sets it
     * to the list size.
     */
    private int count = 0;
    private String departmentName;
    /**
     * True when checkbox mode was turned on here through the menu rather than inherited from a
     * parent screen; Cancel and onActivityResult use it to decide between leaving the mode and
     * finishing.
     */
    private boolean back = false;
    public RelativeLayout lldeleteusers;
    /**
     * Set after a successful assignment in a sub-department, so that the next initData keeps the
     * adjusted title instead of rebuilding it from departmentName.
     */
    private boolean fenpei = false;
    /**
     * Screen density, used to turn dp offsets into pixels when placing the long-press popup.
     */
    float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        titleString = "";
        depatmentid = getIntent().getIntExtra("depatmentid", 0);
        departmentName = (String) getIntent().getSerializableExtra("departmentName");
        // Checkbox mode is inherited only inside a real department; the root screen always starts
        // without checkboxes.
        if (depatmentid > 0) {
            showcheck = getIntent().getBooleanExtra("showcheck", false);
        }
        density = this.getResources().getDisplayMetrics().density;
        // The department sync callback only refreshes the cached user; the rows are built by the
        // user sync callback below and by onResume.
        LoadLinkmanIncrement.GetDepartmentIncrement(this, true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                changeCurrent();
            }
        });

        //加载联系人
        LoadLinkmanIncrement.GetEnterpriseUsersIncrement(this, true, new LoadIncrementCallBack() {
            @Override
            public void onTreatedSuccess() {
                // Once users have synced, the user is reloaded, the rows are rebuilt from the
                // database, and the title is redrawn, in the same order as onResume.
                changeCurrent();

                initData();

                initViews(linkmans);

                name = (TextView) findViewById(R.id.name);
                name.setText(titleString);


            }
        });

        Log.i("test", ".............." + titleString);
        // The layout is set here, so every findViewById call below depends on it.
        setContentView(R.layout.activity_department);
        tv_all = (TextView) this.findViewById(R.id.tv_all);
        if (tv_all != null) {
            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text decides the direction: "全选" selects and anything else clears.
                    // Only person rows are marked in the adapter's position-keyed map, and
                    // department rows are left alone. In both branches count is set to the full
                    // list size; for example 2 departments and 3 people mark positions 2 to 4 and
                    // set count to 5.
                    if (tv_all.getText().equals("全选")) {
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (adapter.getList().get(i).getItemtype() == 2) {
                                adapter.getIsSelected().put(i, true);
                            }
                        }
                        count = adapter.getList().size();
                        dataChanged();
                        // The confirm button takes the title colour when everything is selected
                        // and goes back to the plain text colour when the selection is cleared.
                        btnSure.setTextColor(getResources().getColor(R.color.title_background));
                        tv_all.setText("取消全选");
                    } else {
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            if (adapter.getList().get(i).getItemtype() == 2) {
                                adapter.getIsSelected().put(i, false);
                            }
                        }
                        count = adapter.getList().size();
                        dataChanged();
                        btnSure.setTextColor(getResources().getColor(R.color.text_color));
                        tv_all.setText("全选");
                    }
                }
            });
        }

        // Select-all is hidden when this level has no people; users is still null here until
        // initData has run.
        if (users == null || users.size() == 0) {
            tv_all.setVisibility(View.GONE);
        }
        iv_kongbai = (ImageView) findViewById(R.id.iv_kongbai);

        head_title_right = (ImageView) this.findViewById(R.id.head_title_right);
        button_back = (ImageView) this.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The menu button opens the add/assign popup; onResume and initViews make it visible only
        // for role 4 or link admins.
        head_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddOrAssignDepartment();
            }
        });
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        Log.i("test", ".........." + depatmentid);
        // The root screen shows iv1 and the iv_kongbai image; a department screen shows iv2
        // instead.
        if (depatmentid <= 0) {
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.GONE);
            iv_kongbai.setVisibility(View.VISIBLE);
        } else {
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.VISIBLE);
            iv_kongbai.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the logged-in user from preferences again, as a sync may have stored a changed one.
     */
    protected void changeCurrent() {
        current = getSharedPreferences().getObject(
                "CurrentUser", UserDto.class);
    }

    /**
     * Loads the user from preferences only on first use; after that the cached value is returned
     * until changeCurrent replaces it.
     */
    protected UserDto getCurrent() {
        if (current == null) {
            current = getSharedPreferences().getObject(
                    "CurrentUser", UserDto.class);
        }
        return current;
    }

    /**
     * Synchronized so that two first-time callers cannot each create their own preferences helper.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils(this);
        }
        return sharedPreferencesUtils;
    }

    /**
     * 添加或分配部门
     */
    private void AddOrAssignDepartment() {
        // Popup anchored to the top-right corner, sized to its content, and closed by a touch
        // outside it.
        final Dialog dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        win.setAttributes(params);
        dialog.setContentView(R.layout.bumen_select);
        LinearLayout ll_add = (LinearLayout) dialog.findViewById(R.id.ll_add);
        LinearLayout ll_fenpei = (LinearLayout) dialog.findViewById(R.id.ll_fenpei);
        // "Assign" turns on checkbox mode from this screen: it shows the selection bar and
        // select-all and hides back and menu. Setting back to true makes Cancel simply leave the
        // mode instead of finishing the screen.
        ll_fenpei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lldeleteusers.setVisibility(View.VISIBLE);
                button_back.setVisibility(View.GONE);
                tv_all.setVisibility(View.VISIBLE);
                head_title_right.setVisibility(View.GONE);
                ShowCheckBox(true);
                dialog.cancel();
                showcheck = true;
                btnSure.setTextColor(getResources().getColor(R.color.text_color));
                back = true;
                tv_all.setText("全选");
                if (users == null || users.size() == 0) {
                    tv_all.setVisibility(View.GONE);
                }
            }
        });
        // "Add" opens AddDepartmentActivity with this level as the parent. The name sent is the
        // enterprise name at the root, or else departmentName with its count suffix cut off, for
        // example "Sales(12人)" becomes "Sales".
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DepartmentActivity.this, AddDepartmentActivity.class);
                intent.putExtra("depatmentid", depatmentid);
                String depname = departmentName;
                if (depatmentid <= 0) {
                    depname = getCurrent().getEname();
                } else if (depname.indexOf("(") >= 0) {
                    depname = depname.substring(0, depname.indexOf("("));
                }
                intent.putExtra("departmentName", depname);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds users, titleString and linkmans from the local database for the current level;
     * onResume and the user sync callback call it before initViews.
     */
    private void initData() {
        DbHelper<DepartmentDbBean> departmentDbBean = new DbHelper<DepartmentDbBean>();
        DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
        List<DepartmentDbBean> departments = new ArrayList<DepartmentDbBean>();
        users = new ArrayList<UserDbBean>();

        characterParser = CharacterParser.getInstance();

        //获取
        List<DepartmentDbBean> alldepartments = departmentDbBean.queryForEq(this, DepartmentDbBean.class, "enterpriseid", getCurrent().getEid());
        List<UserDbBean> allusers = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
        List<UserDbBean> copyallusers = new ArrayList<UserDbBean>();
        // Only users with status 0 are kept, and the filtered list replaces allusers for every
        // count below.
        if (allusers != null && allusers.size() > 0) {
            for (UserDbBean u : allusers) {
                if (u.getStatus() == 0) {
                    copyallusers.add(u);
                }
            }
            allusers = copyallusers;
        }
        // Root level: shows top-level departments (parent 0) and the users who belong to no
        // department.
        if (depatmentid <= 0) {
            //查询父部门
            Map<String, Object> where = new HashMap<>();
            where.put("enterpriseid", getCurrent().getEid());
            where.put("parent", 0);
            departments = departmentDbBean.queryForFieldValues(this, DepartmentDbBean.class, where);

            // The root title uses the enterprise name, cut to 10 characters plus "..." when
            // longer, with the number of all active users; a 12-character name and 40 users give
            // its first 10 characters plus "...(40人)".
            int totalcount = 0;
            if (allusers != null && allusers.size() > 0)
                totalcount = allusers.size();
            if (getCurrent().getEname().length() > 10) {
                titleString = getCurrent().getEname().substring(0, 10) + "...(" + totalcount + "人)";
            } else {
                titleString = getCurrent().getEname() + "(" + totalcount + "人)";
            }
            //加载没有部门的人
            for (UserDbBean u : allusers) {
                // A user counts as having no department when the field is empty, the literal text
                // "null", or "0".
                if (PublicUtils.isEmpty(u.getDepartments()) || u.getDepartments().equals("null") || u.getDepartments().equals("0"))
                    users.add(u);
            }

        } else {
            // Unless an assignment has already adjusted it, the title comes from the
            // departmentName extra. A title longer than 14 characters that contains "(" is cut to
            // 8 characters plus "..." and keeps its count, so "Research and Development(25人)"
            // becomes "Research...(25人)".
            if (!fenpei) {
                this.titleString = departmentName;
                Log.i("test", "..titleString........" + titleString);
                if (titleString.length() > 14 && titleString.indexOf("(") >= 0) {
                    String s = titleString.substring(0, 8) + "...";
                    String numstr = titleString.substring(titleString.indexOf("(") + 1, titleString.indexOf("人"));
                    titleString = s + "(" + numstr + "人)";
                }
            } else {
                fenpei = true;
            }


            // Inside a department, the rows are its direct children plus the users whose
            // departments value matches this id, again keeping only status 0.
            departments = departmentDbBean.queryForEq(this, DepartmentDbBean.class, "parent", depatmentid);

            users = userDbBean.queryForEq(this, UserDbBean.class, "departments", depatmentid);
            if (users != null && users.size() > 0) {
                List<UserDbBean> copyusers = new ArrayList<UserDbBean>();
                for (UserDbBean u : users) {
                    if (u.getStatus() == 0) {
                        copyusers.add(u);
                    }
                }
                users = copyusers;
            }
        }

        linkmans = new ArrayList<EnterpriseLinkman>();
        // For each listed department, every department whose dotted path contains ".id." is
        // collected. Wrapping both sides in dots stops id 5 from matching 15 or 51; for example
        // the path "1.5.9" becomes ".1.5.9.", which contains ".5.". Active users whose departments
        // value equals one of the collected ids are then counted.
        for (DepartmentDbBean d : departments) {
            String id = "." + d.getId() + ".";
            List<String> departmentids = new ArrayList<String>();
            for (DepartmentDbBean de : alldepartments) {
                if (("." + de.getPath() + ".").contains(id)) {
                    departmentids.add(String.valueOf(de.getId()));
                }
            }
            int count = 0;
            for (UserDbBean u : allusers) {
                if (departmentids.contains(u.getDepartments())) {
                    count++;
                }
            }
            EnterpriseLinkman m = new EnterpriseLinkman();
            // A department row carries only its id and a "name(N人)" label; the person fields are
            // set to empty strings.
            m.setItemtype(1);
            m.setDepartmentid(d.getId());
            m.setName(d.getName() + "(" + count + "人)");
            m.setImg("");
            m.setEmail("");
            m.setJob("");
            m.setMobile("");
            linkmans.add(m);
        }


        // Person rows are sorted on their own and appended after the department rows, so
        // departments always stay at the top.
        List<EnterpriseLinkman> SourceDateList = new ArrayList<EnterpriseLinkman>();
        for (UserDbBean u : users) {
            EnterpriseLinkman m = new EnterpriseLinkman();
            m.setItemtype(2);
            m.setDepartmentid(0);
            m.setName(u.getUseralias());
            m.setImg(u.getHeadphoto());
            m.setEmail(u.getEmail());
            m.setJob(PublicUtils.isEmpty(u.getPosition()) ? "" : u.getPosition().trim());
            m.setMobile(u.getMobile());
            m.setDepartments(u.getDepartments());
            m.setDepartmentnames(u.getDepartmentnames());
            m.setIsadmin(u.getIsadmin());
            m.setUserid(u.getUserid());
            // The sort letter is the first letter of the name's pinyin in upper case; anything
            // outside A–Z is grouped under "#".
            String pinyin = characterParser.getSelling(u.getUseralias());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                m.setSortLetters(sortString.toUpperCase());
            } else {
                m.setSortLetters("#");
            }
            SourceDateList.add(m);
        }
        pinyinComparator = new PinyinComparators();
        Collections.sort(SourceDateList, pinyinComparator);
        linkmans.addAll(SourceDateList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen clears the count, rebuilds the rows, and resets the bars to
        // normal mode before checkbox mode is applied again when it is active.
        count = 0;
        initData();
        initViews(linkmans);
        name = (TextView) findViewById(R.id.name);
        name.setText(titleString);
        // Tapping confirm disables it; it is enabled again here so that a return from the
        // assignment screen allows another submit.
        this.btnSure.setEnabled(true);
        lldeleteusers.setVisibility(View.GONE);
        if (getCurrent().getRole() == 4 || getCurrent().islinkadmin()) {
            this.head_title_right.setVisibility(View.VISIBLE);
        }
        this.button_back.setVisibility(View.VISIBLE);
        tv_all.setVisibility(View.GONE);
        // Checkbox mode that is still active, for example inherited from the parent, shows the
        // selection bar and hides navigation.
        if (showcheck) {
            lldeleteusers.setVisibility(View.VISIBLE);
            head_title_right.setVisibility(View.GONE);
            button_back.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
            ShowCheckBox(showcheck);
        }
        tv_all.setText("全选");
        if (users == null || users.size() == 0) {
            tv_all.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化界面
     *
     * @param linkmans
     */
    private void initViews(List<EnterpriseLinkman> linkmans) {
        //删除选择条
        lldeleteusers = (RelativeLayout) findViewById(R.id.activity_department_rl_deleteusers);
        // The selection bar views are looked up on every rebuild, and the static btnSure is
        // replaced each time.
        btnSure = (TextView) findViewById(R.id.linkman_Sure);
        btnSure.setTextColor(getResources().getColor(R.color.text_color));
        btnCancel = (TextView) findViewById(R.id.linkman_Cancel);
        btnSure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Disabled on tap to stop repeat submits; AssignDepartment enables it again when
                // nothing is selected.
                DepartmentActivity.this.btnSure.setEnabled(false);
                AssignDepartment();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DepartmentActivity.this.lldeleteusers.setVisibility(View.GONE);
                if (getCurrent().getRole() == 4 || getCurrent().islinkadmin()) {
                    DepartmentActivity.this.head_title_right.setVisibility(View.VISIBLE);
                }
                DepartmentActivity.this.button_back.setVisibility(View.VISIBLE);
                DepartmentActivity.this.tv_all.setVisibility(View.GONE);
                // At the root, or when the mode was turned on here, Cancel only hides the
                // checkboxes. In a sub-screen that inherited the mode, it finishes with RESULT_OK
                // and no assignnum, so the parent reads 0 and finishes too unless its own back
                // flag is set, which unwinds the chain of screens.
                if (depatmentid == 0 || back) {
                    ShowCheckBox(false);
                    showcheck = false;
                } else {
                    Intent intent = new Intent(DepartmentActivity.this, DepartmentActivity.class);
                    DepartmentActivity.this.setResult(Activity.RESULT_OK, intent);
                    DepartmentActivity.this.finish();
                }
            }
        });

        departmentAndLinmen = (ListView) this.findViewById(R.id.lv_enterpriselinkmen);

        // The adapter receives the confirm button, the department id and count along with the rows
        // and checkbox state.
        adapter = new LinkmanAdapter(DepartmentActivity.this, linkmans, showcheck, null, btnSure, depatmentid, count);

        departmentAndLinmen.setAdapter(adapter);

        departmentAndLinmen.setOnItemClickListener(listViewItemClickListener);
        // The long-press rename/delete menu is attached only for role 4 or link admins.
        if (getCurrent().getRole() == 4 || getCurrent().islinkadmin()) {
            UpdateOrDelDepartment();
            this.head_title_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分配部门
     */
    private void AssignDepartment() {
        // Walks the adapter's selection map, whose keys are list positions, and takes the user id
        // of each ticked row.
        ArrayList<Integer> ids = new ArrayList<>();
        List<EnterpriseLinkman> userDbBeanList = new ArrayList<>();
        HashMap<Integer, Boolean> selectlist = adapter.getIsSelected();
        Iterator iter = selectlist.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int key = (Integer) entry.getKey();
            boolean val = (Boolean) entry.getValue();
            if (val) {
                EnterpriseLinkman user = adapter.getList().get(key);
                ids.add(Integer.valueOf(user.getUserid()));
                userDbBeanList.add(user);
            }
        }
        // With nothing ticked, the screen stays and the button is enabled again; otherwise the ids
        // go to AssignDepartmentActivity together with this department's id.
        if (ids.size() == 0) {
            btnSure.setEnabled(true);
        } else {
            Intent intent = new Intent(this, AssignDepartmentActivity.class);
            intent.putExtra("depatmentid", depatmentid);
            intent.putIntegerArrayListExtra("userids", ids);
            startActivityForResult(intent, AssignDepartmentRequestCode);
        }
    }

    /**
     * 数据变更
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否显示复选框
     *
     * @param isShow
     */
    public void ShowCheckBox(boolean isShow) {
        // Toggles checkboxes by building a new adapter over the same rows and attaching it and the
        // click listener again.
        adapter = new LinkmanAdapter(context, linkmans, isShow, null, btnSure, depatmentid, count);
        departmentAndLinmen.setAdapter(adapter);
        departmentAndLinmen.setOnItemClickListener(listViewItemClickListener);
        showcheck = isShow;
    }

    /**
     * 修改或删除部门
     */
    private void UpdateOrDelDepartment() {
        // Only department rows open the menu, yet the long press is consumed for every row because
        // the listener returns true.
        departmentAndLinmen.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final EnterpriseLinkman en = (EnterpriseLinkman) adapter.getItem(position);
                if (en.getItemtype() == 1) {

                    final Dialog dialog = new Dialog(DepartmentActivity.this, R.style.custom_dialog);
                    dialog.setCanceledOnTouchOutside(true);
                    Window win = dialog.getWindow();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    // Places the popup near the pressed row by converting dp to pixels; at
                    // position 0 with density 2 this gives (2×53×2) − (80×2) = 52 px from the top.
                    params.y = (int) (((position + 2) * 53) * density) - (int) (80 * density);
                    win.setAttributes(params);
                    dialog.setContentView(R.layout.select_bumen);
                    LinearLayout ll_xiugai = (LinearLayout) dialog.findViewById(R.id.ll_xiugai);
                    LinearLayout ll_shanchu = (LinearLayout) dialog.findViewById(R.id.ll_shanchu);
                    ll_xiugai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rename screen receives the department id, its name without the
                            // count suffix, and the parent's name, which is the enterprise name at
                            // the root.
                            Intent intent = new Intent(DepartmentActivity.this, UpdateDepartmentActivity.class);
                            intent.putExtra("depatmentid", en.getDepartmentid());
                            String depname = en.getName();
                            if (depname.indexOf("(") >= 0) {
                                depname = depname.substring(0, depname.indexOf("("));
                            }
                            intent.putExtra("departmentName", depname);
                            String parentDepName = departmentName;
                            if (depatmentid <= 0) {
                                parentDepName = getCurrent().getEname();
                            } else if (parentDepName.indexOf("(") >= 0) {
                                parentDepName = parentDepName.substring(0, parentDepName.indexOf("("));
                            }
                            intent.putExtra("parentDepartmentName", parentDepName);

                            startActivityForResult(intent, UpdateDepartmentRequestCode);
                            dialog.cancel();
                        }
                    });
                    ll_shanchu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete asks for confirmation first; both buttons close the popup and
                            // the alert, and only the positive one calls DeleteDepartment.
                            new AlertDialog.Builder(DepartmentActivity.this).setTitle("删除提示")
                                    .setMessage("您确定删除该部门吗？")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogs, int which) {
                                            dialog.cancel();
                                            dialogs.cancel();
                                            DeleteDepartment(en);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogs, int which) {
                                    dialog.cancel();
                                    dialogs.cancel();
                                }
                            }).show();
                        }
                    });
                    dialog.show();
                }
                return true;
            }
        });
    }

    /**
     * 删除部门
     *
     * @param dep
     */
    private void DeleteDepartment(final EnterpriseLinkman dep) {
        // Sends the enterprise id, department id and current user id to the server while a loading
        // indicator is shown; the indicator is hidden on both success and failure.
        T.showLoading(this, "正在删除...");
        DeleteDepartmentRequestDto dto = new DeleteDepartmentRequestDto();
        dto.setEnterpriseid(getCurrent().getEid());
        dto.setDepartmentid(dep.getDepartmentid());
        dto.setUserid(getCurrent().getUserid());
        SaaSClient.deleteDepartment(this, dto, new HttpResponseHandler<DeleteDepartmentResponseDto>() {
            @Override
            public void onSuccess(DeleteDepartmentResponseDto result) {
                T.hideLoading();
                // Only after the server confirms are the local rows with that department id
                // removed. The same row object is then taken out of linkmans and the adapter
                // refreshed, while sub-departments and users stay in the database.
                if (result.isResult()) {
                    //删除部门数据
                    DbHelper<DepartmentDbBean> depDbBean = new DbHelper<DepartmentDbBean>();
                    List<DepartmentDbBean> deps = depDbBean.queryForEq(DepartmentActivity.this, DepartmentDbBean.class, "id", dep.getDepartmentid());
                    if (deps != null && deps.size() > 0) {
                        for (DepartmentDbBean p : deps) {
                            depDbBean.remove(DepartmentActivity.this, p);
                        }
                    }
                    linkmans.remove(dep);
                    adapter.updateListView(linkmans);
                    T.showLong(DepartmentActivity.this, "删除部门成功");
                } else {
                    String error = result.getErrmsg();
                    T.showLong(DepartmentActivity.this, "删除部门失败：" + error);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                // The no-network status code gets its own message; every other failure shows a
                // generic busy notice.
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                }
            }
        });
    }


    /**
     * ListView的点击事件
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Department rows open this same activity one level down, passing the name with its
            // count and the current checkbox state under request code 1, which onActivityResult
            // handles.
            EnterpriseLinkman en = (EnterpriseLinkman) adapter.getItem(position);
            Intent intent;
            switch (en.getItemtype()) {
                case 1://部门
                    intent = new Intent(DepartmentActivity.this, DepartmentActivity.class);
                    intent.putExtra("depatmentid", en.getDepartmentid());
                    intent.putExtra("departmentName", en.getName());
                    intent.putExtra("showcheck", showcheck);
                    DepartmentActivity.this.startActivityForResult(intent, 1);
                    break;
                case 2://人员
                    SortModel item = new SortModel();
                    item.setName(en.getName());
                    item.setEmail(en.getEmail());
                    item.setImg(en.getImg());
                    item.setJob(en.getJob());
                    item.setMobile(en.getMobile());
                    item.setSortLetters("");
                    item.setIsadmin(en.getIsadmin());
                    item.setUserid(en.getUserid());
                    // A person with no department, stored as empty or the text "null", is given
                    // the enterprise name as their department.
                    if (PublicUtils.isEmpty(en.getDepartments()) || en.getDepartments().equals("null")) {
                        item.setDepartmentname(getCurrent().getEname());
                    } else {
                        item.setDepartmentname(en.getDepartmentnames());
                    }
                    // The detail screen is opened with the user id only.
                    Intent detailintent = new Intent(DepartmentActivity.this, LinkManDetailActivity.class);
                    detailintent.putExtra("userid", item.getUserid());
                    DepartmentActivity.this.startActivity(detailintent);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Result from a child department screen: the root just leaves checkbox mode. A
            // sub-screen that receives 0 and did not turn on the mode itself finishes with
            // RESULT_OK, which passes the cancel upward.
            case 1:
                if (resultCode == RESULT_OK) {
                    assignnum = data.getIntExtra("assignnum", 0);
                    if (depatmentid <= 0) {
                        showcheck = false;
                    } else if (assignnum == 0) {
                        if (!back) {
                            Intent intent = new Intent(this, DepartmentActivity.class);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            back = false;
                            showcheck = false;
                        }
                    }

                    if (getCurrent().getRole() == 4 || getCurrent().islinkadmin()) {
                        name.setText(titleString);
                    }
                    // When the child moved people out, the same number is taken off this title, so
                    // "Sales(12人)" with assignnum 3 becomes "Sales(9人)". The number is also set as
                    // this screen's result so that its parent can lower its own title later.
                    if (assignnum > 0 && depatmentid > 0) {
                        if (titleString.indexOf("(") >= 0) {
                            String depname = titleString.substring(0, titleString.indexOf("("));

                            String numstr = titleString.substring(titleString.indexOf("(") + 1, titleString.indexOf("人"));
                            int newnum = Integer.parseInt(numstr) - assignnum;

                            this.titleString = depname + "(" + newnum + "人)";
                            name.setText(titleString);
                        }
                        if (depatmentid > 0) {
                            Intent intent = new Intent(this, DepartmentActivity.class);
                            intent.putExtra("assignnum", assignnum);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        showcheck = false;
                        tv_all.setText("全选");
                        tv_all.setVisibility(View.GONE);
                    }
                }
                break;
            // Result from the assignment screen: "num" is the number of people moved. Setting
            // fenpei keeps this adjusted title when onResume calls initData after this method
            // returns.
            case AssignDepartmentRequestCode:
                if (resultCode == RESULT_OK) {
                    showcheck = false;
                    if (depatmentid > 0) {
                        fenpei = true;
                        assignnum = data.getExtras().getInt("num", 0);

                        Log.i("test", "assignnum=================" + assignnum);
                        if (this.titleString.indexOf("(") >= 0) {
                            // The count is parsed from the title text, so an error while parsing
                            // leaves the title as it was.
                            try {
                                String depname = this.titleString.substring(0, this.titleString.indexOf("("));

                                String numstr = this.titleString.substring(this.titleString.indexOf("(") + 1, this.titleString.indexOf("人"));
                                int newnum = Integer.parseInt(numstr) - assignnum;
                                this.titleString = depname + "(" + newnum + "人)";
                                Log.i("test", "titleString=================" + this.titleString);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (getCurrent().getRole() == 4 || getCurrent().islinkadmin()) {
                            name.setText(this.titleString);
                        }
                        // The moved count becomes this screen's result, so the parent subtracts it
                        // when the user goes back.
                        if (depatmentid > 0) {
                            Intent intent = new Intent(this, DepartmentActivity.class);
                            intent.putExtra("assignnum", assignnum);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }
                }
                break;
        }
    }
}
