/*
 * Lets the user pick one or more chats to receive a forwarded message or shared images, then sends
 * the content to them. Candidates come from three local database tables: conversations that have a
 * latest message, the user's groups and colleagues in the same enterprise. Each candidate becomes
 * a MessageForwardedItem keyed by a "person_" or "group_" conversation id, and the one matching
 * the incoming groupid extra is left out. In single-choice mode a row tap sends after a confirm
 * dialog; in multi-choice mode up to 9 items collect in selectlist, shown in a grid, and the title
 * bar's right button sends to all of them. Typing in the search box swaps the recent list for
 * filtered group and contact lists, and formtype chooses between forwarding content as is and
 * compressing each shared image first.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.MessageForwardedItem;
import com.zalletia.saas.bean.MessageItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.ForwardedMessageUtil;
import com.zalletia.saas.util.AlertMessageDialogHelper;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FaceConversionUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.view.ClearEditText;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.NativeUtil;

public class MessageForwardedActivity extends BaseActivity {

    /**
     * Conversation key of the chat the content comes from, read from the "groupid" extra; every
     * candidate list skips the item with this id, and the share path names its compressed-image
     * folder after it.
     */
    private String groupid;
    /**
     * Content type passed on to ForwardedMessageUtil unchanged; defaults to 1 when the extra is
     * absent.
     */
    private int contenttype;
    private String content;
    /**
     * Local file path, or, when multiple is set, a comma-separated list of paths; the share path
     * splits it into one send per image.
     */
    private String local;
    private int audiolength;
    /**
     * 0 forwards an existing message as is; any other value takes the share path in messagesend
     * and the 9-image check in onCreate.
     */
    private int formtype;
    /**
     * 0 means local holds a single path; any other value means local is split on commas.
     */
    int multiple;



    /**
     * Screen density, read in onCreate and handed to FaceConversionUtil when building expression
     * spans.
     */
    float density;

    private Gson gson = new Gson();
    private ListView lvlastgroup;
    private RelativeLayout rllastgroup;
    private RelativeLayout rllastgroupEmpty;
    private RelativeLayout rllinkmenEmpty;
    /**
     * Recent-conversation candidates built once by initlastgroupData; shown only while the search
     * box is empty.
     */
    private List<MessageForwardedItem> mfgroups;
    /**
     * Group candidates built by initusergroupData; a search filters this list into
     * usergroupmessagelist.
     */
    private List<MessageForwardedItem> mfusergroups;
    private ListView lvusergroup;
    private RelativeLayout rlusergroup;
    private RelativeLayout rlusergroupEmpty;
    private ListView lvlinkmen;
    private RelativeLayout rllinkmen;
    /**
     * Enterprise colleague candidates built by initlinkmenData; a search filters them into
     * linkmenmessagelist.
     */
    private List<MessageForwardedItem> mflinkmen;
    private LinearLayout rlcreategroup;

    /**
     * True while checkboxes are shown; rows then toggle selection instead of sending on tap.
     */
    private boolean isMultipleChoice = false;
    /**
     * True only in multi-choice mode with at least one selected item; the right title button then
     * sends instead of switching modes.
     */
    private boolean isChoiceOk = false;
    private LinearLayout choosegrouplayout;
    private GridView selectgrouplist;
    /**
     * Targets chosen in multi-choice mode, matched by id and capped at 9 by the checkbox handler.
     * It is not cleared on mode switches, so turning multi-choice back on restores the earlier
     * selection.
     */
    private List<MessageForwardedItem> selectlist;
    /**
     * Views of the selection grid cached by position, cleared each time showngroupmb rebuilds the
     * grid so a position never returns the view of an item that has moved or left.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
    private ClearEditText messagegroupsearch;
    /**
     * Current search text; empty means no filtering, and the group and contact sections are then
     * hidden.
     */
    private String searchkey = "";
    /**
     * Current user loaded from shared preferences; its userid prefixes the group and person ids
     * built from database rows.
     */
    private UserDto userDto;
    private boolean isSearch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button either sends or switches modes. When isChoiceOk is set, all selected
        // ids go to messagesend in one call; otherwise the mode flips and the label, grid and
        // lists are redrawn. Example: with three items chosen, turning multi-choice off and on
        // again sets the label to "确定(3)" and isChoiceOk to true, so the next tap sends.
        CommonTitleBar.getTitleBar(this,"","多选",
                new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                if(isChoiceOk){
                    //发送确认操作
                    List<String> groupids = new ArrayList<String>();
                    for(MessageForwardedItem item : selectlist){
                        groupids.add(item.getId());
                    }
                    // Guards the send so messagesend never receives an empty id list.
                    if(groupids.size() != 0){
                        messagesend(groupids);
                    }
                }else{
                    isChoiceOk = false;
                    Button rightButton = (Button)findViewById(R.id.head_TitleActionBtn);
                    // The flag must flip before the adapters are rebuilt below, since that rebuild
                    // is what shows or hides the row checkboxes.
                    isMultipleChoice = !isMultipleChoice;
                    if(isMultipleChoice){
                        if(selectlist != null && selectlist.size() > 0){
                            rightButton.setText("确定("+selectlist.size()+")");
                            isChoiceOk = true;
                        }else{
                            rightButton.setText("单选");
                        }
                        if(selectlist != null && selectlist.size() > 0) {
                            choosegrouplayout.setVisibility(View.VISIBLE);
                            selectgrouplist.setVisibility(View.VISIBLE);
                        }
                        else{
                            choosegrouplayout.setVisibility(View.GONE);
                            selectgrouplist.setVisibility(View.GONE);
                        }
                    }else{
                        rightButton.setText("多选");
                        choosegrouplayout.setVisibility(View.GONE);
                        selectgrouplist.setVisibility(View.GONE);
                    }
                    // While a search is active the recent list stays hidden and the filtered
                    // sections stay shown, so a mode switch keeps the search layout.
                    if(isSearch) {
                        rllastgroup.setVisibility(View.GONE);
                        lvlastgroup.setVisibility(View.GONE);
                        rlusergroup.setVisibility(View.VISIBLE);
                        lvusergroup.setVisibility(View.VISIBLE);
                        rllinkmen.setVisibility(View.VISIBLE);
                        lvlinkmen.setVisibility(View.VISIBLE);
                    }
                    // All three adapters are recreated because each one captures isMultipleChoice
                    // when it is built.
                    initlvlastgroup();
                    initlvusergroup();
                    initlvlinkmen();
                }
            }
        },new CommonTitleBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                // Back returns RESULT_CANCELED with an empty intent, so the caller can tell that
                // nothing was sent.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                MessageForwardedActivity.this.finish();
            }
        });
        setContentView(R.layout.activity_message_forwarded);
        density = getResources().getDisplayMetrics().density;
        // Extras describing what to send; the defaults are contenttype 1, audiolength 0, formtype
        // 0 (forward) and multiple 0 (single path).
        groupid = getIntent().getStringExtra("groupid");
        contenttype = getIntent().getIntExtra("contenttype",1);
        content = getIntent().getStringExtra("content");
        local = getIntent().getStringExtra("local");
        audiolength = getIntent().getIntExtra("audiolength",0);
        formtype = getIntent().getIntExtra("formtype",0);
        multiple = getIntent().getIntExtra("multiple",0);
        userDto = getSharedPreferences().getObject("CurrentUser",UserDto.class);
        // Must run after the extras are read, since the candidate builders exclude groupid.
        initView();
        // Shares are limited to 9 images. For example, local "a.jpg,b.jpg" with multiple 1 yields
        // 2 paths and passes, while 10 paths open a dialog whose buttons both leave this screen,
        // the confirm button by opening Main2Activity.
        if(formtype == 1){
            String[] locals;
            if(multiple == 0){
                locals = new String[]{local};
            }else{
                locals = local.split(",");
            }
            if(locals.length > 9){
                AlertMessageDialogHelper.showDialog(this, "提醒", "每次最多只能分享9张图片。\r\n是否留在"+this.getResources().getString(R.string.app_name)+"?", "确定", "取消", new AlertMessageDialogHelper.OnButtonClickListener() {
                    @Override
                    public void onAssignButtonClick() {
                            Intent intent = new Intent(MessageForwardedActivity.this,Main2Activity.class);
                            MessageForwardedActivity.this.startActivity(intent);
                            MessageForwardedActivity.this.finish();
                    }

                    @Override
                    public void onCancelButtonClick() {
                        MessageForwardedActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the views, wires the create-group entry and the search box, builds the three candidate
     * lists from the database and draws the recent list. The order matters: mfgroups, mflinkmen
     * and mfusergroups must be filled before any adapter reads them. selectlist is created only at
     * the end, so nothing may touch it before this method returns.
     */
    private void initView() {
        rllastgroup = (RelativeLayout)findViewById(R.id.message_last_layout);
        rlusergroup = (RelativeLayout)findViewById(R.id.message_usergroup_layout);
        rllinkmen = (RelativeLayout)findViewById(R.id.message_linkmen_layout);
        rllastgroupEmpty = (RelativeLayout)findViewById(R.id.message_last_layout_Empty);
        rlusergroupEmpty = (RelativeLayout)findViewById(R.id.message_usergroup_layout_Empty);
        rllinkmenEmpty = (RelativeLayout)findViewById(R.id.message_linkmen_layout_Empty);
        choosegrouplayout = (LinearLayout)findViewById(R.id.choose_group_layout);

        lvlastgroup = (ListView)findViewById(R.id.lv_group_last);
        lvlinkmen = (ListView)findViewById(R.id.lv_group_linkmen);
        lvusergroup = (ListView)findViewById(R.id.lv_group_usergroup);
        selectgrouplist = (GridView)findViewById(R.id.select_group_list);
        rlcreategroup = (LinearLayout)findViewById(R.id.message_create_group_layout);
        // Creating a group starts CreateGroupsActivity with formtype 1 under request code 101;
        // onActivityResult picks up the result and offers to send to the new group.
        rlcreategroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageForwardedActivity.this,CreateGroupsActivity.class);
                intent.putExtra("formtype",1);
                startActivityForResult(intent, 101);
            }
        });
        messagegroupsearch = (ClearEditText)findViewById(R.id.message_group_search);
        messagegroupsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("test", "onTextChanged=========");
                searchkey = s.toString();
                isSearch = !TextUtils.isEmpty(searchkey);
                if(isSearch) {
                    rllastgroup.setVisibility(View.GONE);
                    lvlastgroup.setVisibility(View.GONE);
                    rlusergroup.setVisibility(View.VISIBLE);
                    lvusergroup.setVisibility(View.VISIBLE);
                    rllinkmen.setVisibility(View.VISIBLE);
                    lvlinkmen.setVisibility(View.VISIBLE);
                }else{
                    rllastgroup.setVisibility(View.VISIBLE);
                    lvlastgroup.setVisibility(View.VISIBLE);
                    rlusergroup.setVisibility(View.GONE);
                    lvusergroup.setVisibility(View.GONE);
                    rllinkmen.setVisibility(View.GONE);
                    lvlinkmen.setVisibility(View.GONE);
                }
                initlvlastgroup();
                initlvusergroup();
                initlvlinkmen();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        messagegroupsearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        initlastgroupData();

        initlinkmenData();

        initusergroupData();

        // Registers a callback with ThreadHandlerHelper under code 1; when it delivers a message
        // whose what is 1, loadGroupList refreshes the group tables from the server.
        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
            @Override
            public void handlerMessageCallback(Message androidmsg) {
                if(androidmsg.what == 1) {
                    loadGroupList();
                }
            }
        });
        // Only the recent list is drawn here; the group and contact lists are first drawn by a
        // search or a mode switch, which is when they become visible.
        initlvlastgroup();
        selectlist = new ArrayList<MessageForwardedItem>();
    }

    /**
     * Builds mfgroups from the current user's conversation rows. A row is kept only if its id
     * starts with "person_" or "group_", it is not the current chat, and newmid is above 0, so
     * conversations without a latest message never appear. Kept rows become MessageItem objects,
     * are sorted by MessageItem's own ordering, and are then converted into MessageForwardedItem
     * with a preview and a shortened title.
     */
    private void initlastgroupData() {
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        List<GroupDbBean> groups =  groupbean.queryForEq(this, GroupDbBean.class, "userid", getCurrent().getUserid());
        List<MessageItem> messagelist =new ArrayList<MessageItem>();
        if(groups != null && groups.size() > 0) {
            Log.i("test", "groups====="+groups.size());
            for(int index = 0; index< groups.size(); index++){
                GroupDbBean groupshown = groups.get(index);
                if(!groupshown.getGroupid().startsWith("person_") && !groupshown.getGroupid().startsWith("group_")){
                    continue;
                }
                if(groupshown.getGroupid().equals(groupid)) {//不分享给当前窗口
                    continue;
                }
                if(groupshown.getNewmid() <= 0){
                    continue;
                }
                // An exception while converting a row, such as a non-numeric objectid making
                // Integer.valueOf throw, drops only that row.
                try {
                    MessageItem item = new MessageItem();
                    item.setImg(groupshown.getImage());
                    item.setCount(groupshown.getUnreadnumber());
                    item.setGroupId(groupshown.getGroupid());
                    item.setTitle(groupshown.getName());
                    item.setTyp(groupshown.getNewmcontenttype());
                    item.setRid(Integer.valueOf(groupshown.getObjectid()));

                    // Preview text: type 1 shows the message text, type 2 an image placeholder,
                    // and any other type a voice-message placeholder.
                    if (groupshown.getNewmcontenttype() == 1) {
                        item.setDesc(groupshown.getNewmcontent());
                    } else if (groupshown.getNewmcontenttype() == 2) {
                        item.setDesc("[图片]");
                    } else {
                        item.setDesc("[语音消息]");
                    }
                    String time = groupshown.getModifiedtime();
                    // Rows without a modified time get the current time as "yyyy-MM-dd HH:mm:ss",
                    // so every item has a time before sorting.
                    if(TextUtils.isEmpty(time)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        time = (format.format(new Date()));
                    }
                    item.setTime(time);
                    messagelist.add(item);
                }catch (Exception e){

                }
            }
        }
        mfgroups =new ArrayList<MessageForwardedItem>();
        if(messagelist.size() > 0) {
            Collections.sort(messagelist);
            for (MessageItem item : messagelist) {
                MessageForwardedItem mf = new MessageForwardedItem();
                mf.setId(item.getGroupId());
                mf.setImg(item.getImg());
                // Only text previews become expression spans; the placeholders stay plain strings.
                if (item.getTyp() == 1) {
                    mf.setMessage(getSpannableString(item.getDesc()));
                } else {
                    mf.setMessage(item.getDesc());
                }
                String title = "";
                // Titles over 10 characters are cut to 10 plus "...", so a 14-character name shows
                // its first 10 characters followed by "..."; null or short titles pass through
                // unchanged.
                if(!TextUtils.isEmpty(item.getTitle()) && item.getTitle().length() > 10) {
                    title += item.getTitle().substring(0, 10)+"...";
                }else{
                    title = item.getTitle();
                }
                mf.setName(title);
                // Type 1 marks a person chat and type 2 a group chat; createSimpleAdapter uses it
                // to pick the default avatar.
                if (item.getGroupId().startsWith("person_")) {
                    mf.setType(1);
                } else if (item.getGroupId().startsWith("group_")) {
                    mf.setType(2);
                }
                mf.setIsSelect(false);
                mfgroups.add(mf);
            }
        }
    }

    /**
     * Builds mfusergroups from the user's group membership rows, turning each group number into a
     * conversation key "group_<userid>_<groupid>"; with user 7 and group 42 the id is
     * "group_7_42". The current chat is skipped, names over 10 characters are shortened as in the
     * recent list, and a missing name becomes an empty string.
     */
    private void initusergroupData() {
        DbHelper<UserGroupDbBean> userGroupbean = new DbHelper<UserGroupDbBean>();
        List<UserGroupDbBean> usergroups =  userGroupbean.queryForEq(this, UserGroupDbBean.class, "userid", getCurrent().getUserid());
        mfusergroups =new ArrayList<MessageForwardedItem>();
        // An empty result leaves mfusergroups empty, which a search then reports with the
        // section's empty-state layout.
        if(usergroups.size() > 0) {
            for (UserGroupDbBean item : usergroups) {
                String id = "group_"+String.valueOf(userDto.getUserid())+"_"+ String.valueOf(item.getGroupid());
                if(id.equals(groupid)) {//不分享给当前窗口
                    continue;
                }
                MessageForwardedItem mf = new MessageForwardedItem();
                mf.setId(id);
                mf.setImg(item.getImage());
                String title = "";
                if(!TextUtils.isEmpty(item.getName())) {
                    if(item.getName().length() > 10) {
                        title += item.getName().substring(0, 10) + "...";
                    } else {
                        title = item.getName();
                    }
                }
                mf.setName(title);
                mf.setType(2);
                mf.setIsSelect(false);
                mfusergroups.add(mf);
            }
        }
    }

    /**
     * Builds mflinkmen from every user row that shares the current enterprise id, keyed
     * "person_<my userid>_<their userid>"; with me as 7 and a colleague as 12 the id is
     * "person_7_12". The row's position fills the preview line and its alias the name, and the
     * current chat is skipped.
     */
    private void initlinkmenData() {
        DbHelper<UserDbBean> userbean = new DbHelper<UserDbBean>();
        List<UserDbBean> linkmen =  userbean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
        mflinkmen =new ArrayList<MessageForwardedItem>();
        if(linkmen.size() > 0) {
            for (UserDbBean item : linkmen) {
                String id = "person_"+String.valueOf(userDto.getUserid())+"_"+ String.valueOf(item.getUserid());
                if(id.equals(groupid)) {//不分享给当前窗口
                    continue;
                }
                MessageForwardedItem mf = new MessageForwardedItem();
                mf.setId(id);
                mf.setImg(item.getHeadphoto());
                mf.setMessage(item.getPosition());
                mf.setName(item.getUseralias());
                mf.setType(1);
                mf.setIsSelect(false);
                mflinkmen.add(mf);
            }
        }
    }

    /**
     * Attaches a fresh adapter over mfgroups that reflects the current mode. A row tap sends to
     * that conversation only in single-choice mode; in multi-choice mode selection goes through
     * the row checkbox instead. The empty-state layout shows whenever mfgroups has no items.
     */
    private void initlvlastgroup() {
        lvlastgroup.setAdapter(createSimpleAdapter(isMultipleChoice,mfgroups));
        lvlastgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if(!isMultipleChoice) {
                    MessageForwardedItem item = mfgroups.get(position);
                    forwardedOne(item.getId());
                }
            }
        });
        if(mfgroups.size() == 0){
            rllastgroupEmpty.setVisibility(View.VISIBLE);
        }else{
            rllastgroupEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Filters mfusergroups by searchkey into usergroupmessagelist and shows the result. With no
     * key the field points at mfusergroups itself rather than at a copy. An item matches when its
     * display name contains the key, so "Sa" keeps "Sales team"; names over 10 characters were
     * already cut, so only the shown text is searched. Row taps index usergroupmessagelist, so it
     * must stay the list handed to the adapter.
     */
    private void initlvusergroup() {
        usergroupmessagelist = new ArrayList<MessageForwardedItem>();
        if(TextUtils.isEmpty(searchkey)) {
            usergroupmessagelist = mfusergroups;
        }else {
            for (MessageForwardedItem item : mfusergroups) {
                //判断标题
                if (item.getName().contains(searchkey)) {
                    usergroupmessagelist.add(item);
                }
            }
        }
        lvusergroup.setAdapter(createSimpleAdapter(isMultipleChoice,usergroupmessagelist));
        lvusergroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(!isMultipleChoice) {
                    MessageForwardedItem item = usergroupmessagelist.get(position);
                    forwardedOne(item.getId());
                }
            }

        });
        // With a key, either the list or the empty-state layout shows; without one the whole
        // section is hidden, matching the search box listener.
        if(!TextUtils.isEmpty(searchkey)) {
            if(usergroupmessagelist.size() == 0) {
                rlusergroupEmpty.setVisibility(View.VISIBLE);
                lvusergroup.setVisibility(View.GONE);
            }else{
                rlusergroupEmpty.setVisibility(View.GONE);
                lvusergroup.setVisibility(View.VISIBLE);
            }
        }else{
            rlusergroup.setVisibility(View.GONE);
            lvusergroup.setVisibility(View.GONE);
            rlusergroupEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Filtered lists that the adapters render and the click listeners index by position; both are
     * reassigned on every rebuild.
     */
    List<MessageForwardedItem> usergroupmessagelist;
    List<MessageForwardedItem> linkmenmessagelist;
    /**
     * Applies the same filtering and visibility rules as initlvusergroup to mflinkmen and
     * linkmenmessagelist; contacts are matched by alias.
     */
    private void initlvlinkmen() {
        linkmenmessagelist = new ArrayList<MessageForwardedItem>();
        if(TextUtils.isEmpty(searchkey)) {
            linkmenmessagelist = mflinkmen;
        }else {
            for (MessageForwardedItem item : mflinkmen) {
                //判断标题
                if (item.getName().contains(searchkey)) {
                    linkmenmessagelist.add(item);
                }
            }
        }
        lvlinkmen.setAdapter(createSimpleAdapter(isMultipleChoice,linkmenmessagelist));
        lvlinkmen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(!isMultipleChoice) {
                    MessageForwardedItem item = linkmenmessagelist.get(position);
                    forwardedOne(item.getId());
                }
            }

        });
        if(!TextUtils.isEmpty(searchkey)) {
            if(linkmenmessagelist.size() == 0) {
                rllinkmenEmpty.setVisibility(View.VISIBLE);
                lvlinkmen.setVisibility(View.GONE);
            }else{
                rllinkmenEmpty.setVisibility(View.GONE);
                lvlinkmen.setVisibility(View.VISIBLE);
            }
        }else{
            rllinkmen.setVisibility(View.GONE);
            lvlinkmen.setVisibility(View.GONE);
            rllinkmenEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Turns expression codes in text into image spans through FaceConversionUtil, passing the
     * fixed value 55 and the screen density.
     */
    private SpannableString getSpannableString(String m) {
        return FaceConversionUtil.getInstace().getExpressionString(this, m, 55,density);
    }

    /**
     * Builds a row adapter over messagelist that bypasses SimpleAdapter's own data: getCount and
     * getView read messagelist directly, so the null data and mapping arguments are never used.
     * The mode flag is captured at creation, which is why callers rebuild the adapter whenever
     * isMultipleChoice changes.
     */
    private SimpleAdapter createSimpleAdapter(final boolean ismultipleChoice,final List<MessageForwardedItem> messagelist) {
        SimpleAdapter adapter = new SimpleAdapter(this, null
                , R.layout.list_item_messagegroup
                , null
                , null) {

            @Override
            public int getCount() {
                return messagelist.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View localView = null;
                // Recycled rows are reused, so every field below is set on each call to overwrite
                // the previous item's content.
                if (convertView != null) {
                    localView = convertView;
                } else {
                    localView = getLayoutInflater().inflate(
                            R.layout.list_item_messagegroup, parent, false);
                }
                final MessageForwardedItem item = messagelist.get(position);
                if (item != null) {
                    TextView gn = (TextView) localView
                            .findViewById(R.id.list_item_group_name);
                    gn.setText(item.getName());

                    TextView gm = (TextView) localView
                            .findViewById(R.id.list_item_group_message);
                    String message = "";
                    if(item.getMessage() != null && !TextUtils.isEmpty(item.getMessage())) {
                        // Previews over 15 characters show the first 15 plus "...", so a
                        // 20-character text keeps 15. Both branches call toString, which turns a
                        // spanned preview into plain text in the row.
                        if(item.getMessage().length()> 15){
                            message = item.getMessage().toString().substring(0,15)+"...";
                        }else{
                            message = item.getMessage().toString();
                        }
                    }
                    gm.setText(message);
                    final ImageView imgImageView = (ImageView) localView
                            .findViewById(R.id.list_item_group_img);
                    if(!TextUtils.isEmpty(item.getImg())) {
                        AsynImageLoader imageLoader = new AsynImageLoader();
                        String localpath = "";
                        // Remote avatars are cached under the "AddressHeadImgs" files folder,
                        // named by the MD5 of the URL, so the same URL always maps to the same
                        // file; any other value is taken as a local path.
                        if(item.getImg().toLowerCase().startsWith("http://")|| item.getImg().toLowerCase().startsWith("https://")) {
                            String fileName = MD5Util.MD5(item.getImg());
                            if (item.getType() != 1) {
                                String relativePath = "GroupImgs/" + groupid.replace("group_" + String.valueOf(getCurrent().getUserid()) + "_", "");
                            }
                            localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                        }else{
                            localpath = item.getImg();
                        }
                        // Passes both the cache path and the original value; the callback rounds
                        // the bitmap with radius 85 and sets it only when rounding returns a
                        // bitmap.
                        imageLoader.loadImageAsyn(localpath, item.getImg(), new AsynImageLoader.ImageCallback() {

                            @Override
                            public void loadImage(String path, Bitmap bitmap) {
                                Bitmap bitmapAfter = PicUtil.getRoundedCornerBitmap(bitmap, 85f);
                                if (bitmapAfter != null) {
                                    imgImageView.setImageBitmap(bitmapAfter);
                                }
                            }
                        });
                    }else{
                        // Without an image, people get the default user icon and groups the group
                        // icon.
                        if(item.getType() == 1){
                            imgImageView.setImageResource(R.drawable.icon_default_user);
                        }else{
                            imgImageView.setImageResource(R.drawable.message_drhh);
                        }
                    }
                    final CheckBox groupcb = (CheckBox)localView.findViewById(R.id.list_item_group_cb);
                    // In multi-choice mode the checkbox state comes from selectlist by id rather
                    // than from item.isSelect, so a conversation offered by more than one list
                    // shows the same check in each.
                    if(ismultipleChoice) {
                        boolean isselect = false;
                        if(selectlist != null && selectlist.size() > 0) {
                            for(MessageForwardedItem sitem: selectlist){
                                if(TextUtils.equals(sitem.getId(), item.getId())){
                                    isselect = true;
                                    break;
                                }
                            }
                        }
                        groupcb.setChecked(isselect);
                        groupcb.setVisibility(View.VISIBLE);
                        groupcb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Toggles item.isSelect, then adds or removes the matching entry
                                // in selectlist. A new id is added only while fewer than 9 are
                                // selected; a tenth opens an alert whose confirm button clears the
                                // flag and unchecks the box. Each change to the list calls
                                // showngroupmb to redraw the label and the grid.
                                final boolean isSelect = !item.isSelect();
                                item.setIsSelect(isSelect);
                                if(isSelect){
                                    boolean ishas = false;
                                    if(selectlist != null && selectlist.size() > 0) {
                                        for(MessageForwardedItem sitem: selectlist){
                                            if(TextUtils.equals(sitem.getId(), item.getId())){
                                                ishas = true;
                                                break;
                                            }
                                        }
                                    }
                                    // The id check keeps one id from being added twice, even if it
                                    // is offered by more than one list.
                                    if(!ishas) {
                                        if (selectlist == null || selectlist.size() < 9) {
                                            selectlist.add(item);
                                            showngroupmb();
                                        } else {
                                            AlertMessageDialogHelper.showAlertDialog(MessageForwardedActivity.this, "提醒", "最多只能选择9个联系人和群组", "确定", new AlertMessageDialogHelper.OnButtonClickListener() {
                                                @Override
                                                public void onAssignButtonClick() {
                                                    item.setIsSelect(false);
                                                    groupcb.setChecked(false);
                                                }

                                                @Override
                                                public void onCancelButtonClick() {
                                                }
                                            });
                                        }
                                    }
                                }else{
                                    // Removal goes by id, so it also finds an entry that was added
                                    // from another list's item object.
                                    MessageForwardedItem findItem = null;
                                    if(selectlist != null && selectlist.size() > 0) {
                                        for(MessageForwardedItem sitem: selectlist){
                                            if(TextUtils.equals(sitem.getId(), item.getId())){
                                                findItem = sitem;
                                                break;
                                            }
                                        }
                                    }
                                    if(findItem != null) {
                                        selectlist.remove(findItem);
                                        showngroupmb();
                                    }
                                }
                            }
                        });
                    }else{
                        groupcb.setVisibility(View.GONE);
                    }
                }
                return localView;
            }
        };
        return adapter;
    }

    /**
     * Redraws the multi-choice state from selectlist. The right button reads "确定(n)" with
     * isChoiceOk true when items are chosen, or "单选" with isChoiceOk false when none are. It then
     * rebuilds the selection grid adapter and shows the grid only while it has items.
     */
    private void showngroupmb() {
        if(selectlist == null){
            selectlist = new ArrayList<MessageForwardedItem>();
        }
        Button rightButton = (Button)findViewById(R.id.head_TitleActionBtn);
        if(selectlist != null && selectlist.size() > 0){
            rightButton.setText("确定("+selectlist.size()+")");
            isChoiceOk = true;
        }else{
            rightButton.setText("单选");
            isChoiceOk = false;
        }
        // Clears the cached grid views because positions shift after a removal; without this,
        // position 1 could keep showing an item that moved or left.
        viewMap.clear();
        SimpleAdapter sim_adapter = new SimpleAdapter(this, null
                , R.layout.list_item_groupmb
                , null
                , null) {
            @Override
            public int getCount() {
                return selectlist.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView1 = null;
                // Views are cached by position rather than recycled, so each avatar loads once per
                // rebuild.
                if(viewMap.containsKey(position) && viewMap.get(position) != null){
                    convertView1 = viewMap.get(position);
                }else{
                    convertView1 = getLayoutInflater().inflate(
                            R.layout.list_item_groupmb, parent, false);
                    final ImageView imgImageView = (ImageView) convertView1.findViewById(R.id.image);
                    final MessageForwardedItem item = selectlist.get(position);
                    if(!TextUtils.isEmpty(item.getImg())) {
                        AsynImageLoader imageLoader = new AsynImageLoader();
                        String localpath = "";
                        if(item.getImg().toLowerCase().startsWith("http://")|| item.getImg().toLowerCase().startsWith("https://")) {
                            String fileName = MD5Util.MD5(item.getImg());
                            if (item.getType() != 1) {
                                String relativePath = "GroupImgs/" + groupid.replace("group_" + String.valueOf(getCurrent().getUserid()) + "_", "");
                            }
                            localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                        }else{
                            localpath = item.getImg();
                        }
                        imageLoader.loadImageAsyn(localpath, item.getImg(), new AsynImageLoader.ImageCallback() {

                            @Override
                            public void loadImage(String path, Bitmap bitmap) {
                                Bitmap bitmapAfter = PicUtil.getRoundedCornerBitmap(bitmap, 85f);
                                if (bitmapAfter != null) {
                                    imgImageView.setImageBitmap(bitmapAfter);
                                }
                            }
                        });
                    }
                    String title = "";
                    // Grid labels keep only 2 characters plus "..." for names over 3 characters,
                    // so "Alice" becomes "Al..." while "Bob" stays whole.
                    if(item.getName().length()>3) {
                        title = item.getName().substring(0,2)+ "...";
                    }else{
                        title = item.getName();
                    }
                    TextView textView = (TextView) convertView1.findViewById(R.id.text);
                    textView.setText(title);
                    viewMap.put(position, convertView1);
                }
                return convertView1;
            }
        };
        selectgrouplist.setAdapter(sim_adapter);
        if(selectlist.size() > 0) {
            selectgrouplist.setVisibility(View.VISIBLE);
            choosegrouplayout.setVisibility(View.VISIBLE);
        }
        else{
            selectgrouplist.setVisibility(View.GONE);
            choosegrouplayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, worded for sending when formtype is 0 and for sharing otherwise, and
     * on confirm sends to the single given id. The parameter hides the groupid field here, so the
     * id passed in is the target, not the source chat.
     */
    private void forwardedOne(final String groupid) {
        AlertMessageDialogHelper.showDialog(this, "提醒", formtype==0?"确定要发送给选择的联系人或者群组吗？":"确定要分享给选择的联系人或者群组吗？", "确定", "取消", new AlertMessageDialogHelper.OnButtonClickListener() {
            @Override
            public void onAssignButtonClick() {

                List<String> groupids = new ArrayList<String>();
                groupids.add(groupid);
                messagesend(groupids);
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
    }

    /**
     * Fetches the user's groups from the server and mirrors them locally. For each group it finds
     * the membership row by groupid and userid and creates or updates it with the name, member ids
     * and member count; it then ensures a matching conversation row exists and copies the group
     * name onto it. A userids value of "3,8,15" stores count 3, and an empty value stores 0 and an
     * empty string. The group list is redrawn afterwards, any exception ends the loop with a log
     * entry, and a failed request does nothing.
     */
    private void loadGroupList() {

        SaaSClient.GetGroupList(MessageForwardedActivity.this, getCurrent().getUserid(), new HttpResponseHandler<GetMessageGroupResponseDto[]>() {
            @Override
            public void onSuccess(GetMessageGroupResponseDto[] groups) {
                try {
                    if (groups != null && groups.length > 0) {
                        DbHelper<UserGroupDbBean> groupBean = new DbHelper<UserGroupDbBean>();
                        for (GetMessageGroupResponseDto group : groups) {
                            Map<String, Object> where = new HashMap<String, Object>();
                            where.put("groupid", group.getGroupid());
                            where.put("userid", getCurrent().getUserid());
                            UserGroupDbBean usergroup = groupBean.queryOne(MessageForwardedActivity.this, UserGroupDbBean.class, where);
                            int number = 0;
                            String userids = "";
                            if (!TextUtils.isEmpty(group.getUserids())) {
                                userids = group.getUserids();
                                number = userids.split(",").length;
                            }
                            if (usergroup == null) {
                                usergroup = new UserGroupDbBean();
                                usergroup.setGroupid(group.getGroupid());
                                usergroup.setUserid(getCurrent().getUserid());
                                usergroup.setName(group.getName());
                                usergroup.setGroupnumber(number);
                                usergroup.setAlluserids(userids);

                                groupBean.create(MessageForwardedActivity.this, usergroup);
                            } else {
                                usergroup.setGroupid(group.getGroupid());
                                usergroup.setUserid(getCurrent().getUserid());
                                usergroup.setName(group.getName());
                                usergroup.setGroupnumber(number);
                                usergroup.setAlluserids(userids);
                                groupBean.update(MessageForwardedActivity.this, usergroup);
                            }
                            // getGroupGroup is called with creation enabled, so it never returns
                            // null here; a new conversation row starts with an empty name, which
                            // the comparison below replaces with the group name.
                            GroupDbBean groupdb = getGroupGroup(group.getGroupid(), "", null, true);
                            if (!groupdb.getName().equals(usergroup.getName())) {
                                DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
                                groupdb.setName(usergroup.getName());
                                groupbean.update(MessageForwardedActivity.this, groupdb);
                            }
                        }
                        initlvusergroup();
                    }
                } catch (Exception e) {
                    L.e("BaseActivity", e.toString());
                }
                // Reached whether or not the loop threw, since the catch above swallows the
                // exception.
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * Looks up the conversation row "group_<userid>_<gid>" and returns the first match. When none
     * exists it returns null if iscreated is false; otherwise it inserts a group row with no
     * unread count, newmid 0, an empty text preview and the current time, and returns it. Because
     * newmid is 0, initlastgroupData leaves such rows out of the recent list.
     */
    private GroupDbBean getGroupGroup(int gid, String name, String image, boolean iscreated) {
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        List<GroupDbBean> groups =  groupbean.queryForEq(this, GroupDbBean.class, "groupid", "group_"+String.valueOf(getCurrent().getUserid())+"_"+String.valueOf(gid));
        GroupDbBean group = null;
        if(groups!=null && groups.size() != 0){
            group = groups.get(0);
        }else if(!iscreated){

        }else {
            group = new GroupDbBean();
            group.setGroupid("group_"+String.valueOf(getCurrent().getUserid())+"_"+String.valueOf(gid));
            group.setName(name);
            group.setImage(image);
            group.setType(2);
            group.setObjectid(String.valueOf(gid));
            group.setUserid(getCurrent().getUserid());
            group.setUnreadnumber(0);
            group.setNewmid(0);
            group.setNewmcontenttype(1);
            group.setNewmcontent("");
            group.setModifiedtime(TimeUtil.getTime(new java.util.Date(),"yyyy-MM-dd HH:mm:ss"));
            groupbean.create(this,group);
        }
        return group;
    }

    /**
     * Sends to every id in groupids. Forwarding hands the original content and path to
     * ForwardedMessageUtil once for all targets, tells each registered GroupEventHandler to reload
     * its groups, and closes the screen. Sharing sends each image path separately after
     * compression, then asks whether to stay in the app; both answers notify the handlers before
     * leaving.
     */
    private void messagesend(final List<String> groupids) {
        if(formtype == 0) {
            //消息转发
            T.showLoading(MessageForwardedActivity.this, "正在转发...");

            ForwardedMessageUtil.ForwardedMessage(this, getCurrent().getUserid(), contenttype, content, local, audiolength, groupids);

            T.hideLoading();
            T.showLong(MessageForwardedActivity.this, "已转发");
            // Every registered GroupEventHandler gets onInitGroups; a null or empty registry is
            // skipped.
            ArrayList<GroupEventHandler> groupList = SaaSApplication.groupEventHandlerUtil.events;
            if (groupList != null && groupList.size() > 0) {
                for (GroupEventHandler handler : groupList) {
                    handler.onInitGroups();
                }
            }
            finish();
        }else{
            //消息分享

            String[] locals;
            // Same split as in onCreate: one path when multiple is 0, otherwise comma-separated
            // paths. For example, "a.jpg,,b.jpg" gives three entries, and the empty one is skipped
            // below.
            if(multiple == 0){
                locals = new String[]{local};
            }else{
                locals = local.split(",");
            }
            if(locals.length > 0) {
                T.showLoading(MessageForwardedActivity.this, "正在分享...");
                for(final String path:locals) {
                    if(!TextUtils.isEmpty(path)) {
                        // Each non-empty path gets its own ThreadHandlerHelper callback. When it
                        // delivers what 1, NativeUtil compresses the image into a UUID-named file
                        // under "SmallImg/<groupid>", and that file, not the original, is sent to
                        // all targets.
                        ThreadHandlerHelper.ThreadHandler(this, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
                            @Override
                            public void handlerMessageCallback(Message androidmsg) {
                                if (androidmsg.what == 1) {
                                    // groupid here is the activity field, the source chat, so
                                    // compressed files go under the source conversation's folder.
                                    String headphotoDirPath = SaaSApplication.getInstance().getMyFilesDir("SmallImg/" + groupid).getPath();
                                    String name = java.util.UUID.randomUUID().toString();
                                    String filepath = headphotoDirPath + "/" + name;
                                    NativeUtil.compressBitmap(path, filepath);
                                    ForwardedMessageUtil.ForwardedMessage(MessageForwardedActivity.this, getCurrent().getUserid(), contenttype, content, filepath, audiolength, groupids);
                                }
                            }
                        });
                    }


                }
                T.hideLoading();
                T.showLong(MessageForwardedActivity.this, "已分享");
            }
            // The result dialog opens however many paths were sent. Both buttons notify the group
            // handlers; confirm then opens Main2Activity, while cancel only finishes.
            AlertMessageDialogHelper.showDialog(this, "提醒", "已分享成功。\r\n是否留在"+this.getResources().getString(R.string.app_name)+"?", "确定", "取消", new AlertMessageDialogHelper.OnButtonClickListener() {
                @Override
                public void onAssignButtonClick() {
                    ArrayList<GroupEventHandler> groupList = SaaSApplication.groupEventHandlerUtil.events;
                    if (groupList != null && groupList.size() > 0) {
                        for (GroupEventHandler handler : groupList) {
                            handler.onInitGroups();
                        }
                    }
                    Intent intent = new Intent(MessageForwardedActivity.this,Main2Activity.class);
                    MessageForwardedActivity.this.startActivity(intent);
                    MessageForwardedActivity.this.finish();
                }

                @Override
                public void onCancelButtonClick() {
                    ArrayList<GroupEventHandler> groupList = SaaSApplication.groupEventHandlerUtil.events;
                    if (groupList != null && groupList.size() > 0) {
                        for (GroupEventHandler handler : groupList) {
                            handler.onInitGroups();
                        }
                    }
                    MessageForwardedActivity.this.finish();
                }
            });



        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 201) {
            String groupid = data.getExtras().getString("groupid");

            forwardedOne(groupid);
        }
    }
}
