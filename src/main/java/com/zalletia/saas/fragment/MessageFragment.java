package com.zalletia.saas.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.ChatActivity;
import com.zalletia.saas.activity.MailChatMessageActivity;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.activity.PashoAMessageActivity;
import com.zalletia.saas.activity.PublicNewsActivity;
import com.zalletia.saas.activity.SystemMessageActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.AddGroupUserMessage;
import com.zalletia.saas.bean.AppMessage;
import com.zalletia.saas.bean.AppMessageHandle;
import com.zalletia.saas.bean.CreateGroupMessage;
import com.zalletia.saas.bean.GroupMessage;
import com.zalletia.saas.bean.MailchatAppMessageData;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.bean.MessageItem;
import com.zalletia.saas.bean.ModifyGroupMessage;
import com.zalletia.saas.bean.PersonalMessage;
import com.zalletia.saas.bean.PushMessage;
import com.zalletia.saas.bean.RemoveGroupUserMeaasge;
import com.zalletia.saas.bean.SystemMessage;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppMessageDbBean;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.handler.PushMessageEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Content;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.MenuRequest;
import com.zalletia.saas.remote.dtos.Menus;
import com.zalletia.saas.remote.dtos.Subscription;
import com.zalletia.saas.remote.dtos.SubscriptionsDto;
import com.zalletia.saas.remote.dtos.SubscriptionsResponseDto;
import com.zalletia.saas.remote.dtos.Synchronizemessage;
import com.zalletia.saas.remote.dtos.SynchronizemessageResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.saasutil.AppMessageUtil;
import com.zalletia.saas.saasutil.LoadGroupUtil;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.saasutil.NotificationUtil;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.BeepManager;
import com.zalletia.saas.util.FaceConversionUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageFragment extends BaseFragment implements PushMessageEventHandler,
        GroupEventHandler {
    private View view;
    private ListView messages;
    private UserDto userDto;
    private Gson gson;
    public int count;
    private boolean sticky;
    private boolean messgenotice;
    SharedPreferencesUtils prefs;
    private static Date lastloadusertime = null;// 记载组织机构与人员增量的最后时间
    private static int addlastloadusertime = 1000 * 60 * 5;// 加载组织机构与人员增量的时间间隔
    private float density = 0;// 屏幕的 根本密度
    private float scaledDensity = 0;// 屏幕的 字体密度
    private int widthPixels = 0;// 屏幕的宽
    private float maxdeswidth = 0;
    private float wzwidth = 0;
    private float bqwidth = 0;
    private float slhwidth = 0;
    private int slhnumber = 3;
    private String messageid = "0";// 服务器的消息id,读取单位号消息时使用
    private ArrayList<MessageItem> messagelist1; // 初始消息列表(不包含搜索过滤)
    private ArrayList<MessageItem> messagelist;// 当前显示的消息列表
    private String searchText;// 搜索的内容
    private int searchMark = 0;// 搜索标记 0 不搜索 1 搜索包含搜索文字的群组
    private ArrayList<MessageItem> messagelist2 = new ArrayList<MessageItem>();// 记载每次初始化的消息列表,搜索时直接使用
    private MessageAdapter Adapter_message;
    TextView message_count;
    Subscription subscription;
    private boolean hasoffline = false;// 是否需要处理离线消息
    private static BeepManager beepManager;

    //搜索控件
    private ClearEditText clearEditText1;
    private View activity_main_message_image_emty;
    private TextView tv3;

    //群组缓存
    List<GroupDbBean> groups;// 在消息里面 显示 群组
    List<UserGroupDbBean> usergroups;// 用户加入的群组
    DbHelper<GroupDbBean> groupbean;
    private GroupDbBean groupshown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("MessageFragment____onCreate");
        density = getResources().getDisplayMetrics().density;
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        maxdeswidth = widthPixels - 88 * density - 4 * density;
        wzwidth = 12 * scaledDensity / 2;
        bqwidth = 40;
        slhwidth = 12 * scaledDensity / 2;
        if (density > 2) {
            bqwidth = (float) 50;
        }
        gson = new Gson();
        userDto = getCurrent();
        prefs = new SharedPreferencesUtils(getActivity());
        // 清除消息处理接口
        SaaSApplication.getInstance().pushMessageEventHandlerUtil.removeAllEventHandler();
        // 增加消息事件处理接口
        SaaSApplication.getInstance().pushMessageEventHandlerUtil.addEventHandler(this);
        // 清除事件处理接口
        SaaSApplication.getInstance().groupEventHandlerUtil.removeAllEventHandler();
        // 增加事件处理接口
        SaaSApplication.getInstance().groupEventHandlerUtil.addEventHandler(this);
        SaaSApplication.breadyReceive = true;
        message_count = (TextView) getActivity().findViewById(R.id.message_count);
        messageid = prefs.getValue("messageid" + getCurrent().getUserid(), "0");
        subscription = getSharedPreferences().getObject("subscriptions", null);
        if (subscription != null) {
            sticky = prefs.getValue(SharedPreferencesConstant.sticky + getCurrent().getUserid(),
                    false);
            messgenotice = prefs.getValue(
                    SharedPreferencesConstant.messgenotice + getCurrent().getUserid(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("MessageFragment____onCreateView");
        view = inflater.inflate(R.layout.ftagment_message, container, false);
        initView();

        return view;
    }

    private void initView() {
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.instance.changefragement(3, false);
            }
        });
        messages = (ListView) view.findViewById(R.id.listMessage);
        messages.requestDisallowInterceptTouchEvent(true);
        clearEditText1 = (ClearEditText) view.findViewById(R.id.clearEditText1);
        activity_main_message_image_emty = view.findViewById(R.id.activity_main_message_image_emty);
        clearEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                if (!TextUtils.isEmpty(searchText)) {
                    searchMark = 1;
                    changeMessagedata();
                } else {
                    searchMark = 0;
                    changeMessagedata();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                if (!TextUtils.isEmpty(searchText)) {
                    searchMark = 1;
                    changeMessagedata();
                } else {
                    searchMark = 0;
                    changeMessagedata();
                }
            }
        });
    }

    /**
     * 读取公众号消息
     */
    private void getPublicMessage() throws JSONException {
        if (subscription != null) {
            String grouid = subscription.getSubscriptionid() + "";
            DbHelper<MessageDbBean> messagebean = new DbHelper<>();
            getpublicMessage(grouid, messagebean);
        } else {
            SubscriptionsDto subscriptionsDto = new SubscriptionsDto();
            subscriptionsDto.setUserid(getCurrent().getUserid());
            SaaSClient.getsubscriptionslist(getActivity(), subscriptionsDto,
                    new HttpResponseHandler<SubscriptionsResponseDto>() {
                        @Override
                        public void onSuccess(SubscriptionsResponseDto result) {
                            if (result.getSubscriptions() != null) {
                                if (result.getSubscriptions().size() > 0) {
                                    getSharedPreferences().setObject("subscriptions",
                                            result.getSubscriptions().get(0));
                                    subscription = result.getSubscriptions().get(0);
                                    DbHelper<MessageDbBean> messagebean = new DbHelper<>();
                                    String grouid = result.getSubscriptions().get(0)
                                            .getSubscriptionid() + "";
                                    getpublicMessage(grouid, messagebean);
                                } else {
                                    getSharedPreferences().setObject("subscriptions", null);
                                }
                            } else {
                                getSharedPreferences().setObject("subscriptions", null);
                            }

                        }

                        @Override
                        public void onFailure(int code, String error) {
                            super.onFailure(code, error);

                        }
                    });
        }
    }

    private void getpublicMessage(final String finalGrouid, final DbHelper<MessageDbBean> messagebean) {
        SaaSClient.synchronizemessage(getActivity(), messageid + "", getCurrent().getUserid(),
                new HttpResponseHandler<SynchronizemessageResponseDto>() {

                    @Override
                    public void onSuccess(SynchronizemessageResponseDto result) {

                        String responseBody = gson.toJson(result);
                        try {
                            int requestagain = -1;
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONArray resultJsonArray = jsonObject.getJSONArray("SynchronizeMessages");
                            if (result.getSynchronizeMessages().size() > 0) {
                                if (beepManager == null) {
                                    beepManager = new BeepManager(getContext());
                                }
                                Log.i("test", "messgenotice====================" + messgenotice);
                                if (!messgenotice) {
                                    beepManager.playBeepSoundAndVibrate();// 声音和震动
                                }
                                for (int i1 = 0; i1 < result.getSynchronizeMessages().size(); i1++) {
                                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(i1);
                                    MessageItem item = null;
                                    messagelist = new ArrayList<>();
                                    if (messagelist != null) {
                                        for (int index = 0; index < messagelist.size() - 1; index++) {
                                            if (messagelist.get(index).getGroupId().equals("public_" + finalGrouid)) {
                                                item = messagelist.get(index);
                                                break;
                                            }
                                        }
                                    } else {
                                        messagelist = new ArrayList<>();
                                    }
                                    Content content = gson.fromJson(
                                            resultJsonObject.getString("content"), Content.class);
                                    messageid = content.getMessageid() + "";
                                    if (!TextUtils.isEmpty(messageid)) {
                                        prefs.setValue("messageid" + getCurrent().getUserid(), messageid);
                                    }
                                    // 更新消息列表
                                    if (item != null) {
                                        item.setImg("");
                                        item.setGroupId("public_" + finalGrouid + getCurrent().getUserid());
                                        item.setCount(result.getSynchronizeMessages().size());
                                        if (subscription != null) {
                                            item.setDesc(subscription.getSubscriptionalias());
                                        }
                                        item.setTitle(result.getSynchronizeMessages().get(i1).getContent().getMessage());
                                        item.setTime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                        item.setRid(2);
                                        item.setTyp(9);
                                    } else {
                                        MessageItem item1 = new MessageItem();
                                        item1.setImg("");
                                        item1.setGroupId("public_" + finalGrouid + getCurrent().getUserid());
                                        item1.setCount(result.getSynchronizeMessages().size());
                                        item1.setDesc(result.getSynchronizeMessages().get(i1).getContent().getMessage());
                                        if (subscription != null) {
                                            item1.setTitle(subscription.getSubscriptionalias());
                                        }
                                        item1.setTime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                        item1.setTyp(9);
                                        item1.setRid(2);
                                        messagelist.add(0, item1);

                                    }
                                    Collections.sort(messagelist);
                                    if (messagelist.size() != 0) {
                                        messages.setVisibility(View.VISIBLE);
                                    }
                                    requestagain = result.getRequestagain();
                                    MessageDbBean mb = new MessageDbBean();

                                    groupbean = new DbHelper<>();
                                    mb = new MessageDbBean();
                                    GroupDbBean group = LoadGroupUtil.getPublicGroup(getContext(), getCurrent().getUserid(), finalGrouid, "", true);

                                    mb.setRid(result.getSynchronizeMessages().get(i1).getContent().getRid());
                                    mb.setContent(resultJsonObject.getString("content"));
                                    mb.setContenttype(result.getSynchronizeMessages().get(i1).getContent().getType());
                                    mb.setGroupid(group.getGroupid());
                                    mb.setType(9);
                                    mb.setSendid(String.valueOf(""));
                                    mb.setSendtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                    mb.setId(result.getSynchronizeMessages().get(i1).getContent().getMessageid());
                                    messagebean.queryOne(getActivity(), MessageDbBean.class, "id", result.getSynchronizeMessages().get(i1)
                                            .getContent().getMessageid());

                                    messagebean.create(getActivity(), mb);
                                    group.setImage("");
                                    if (subscription != null) {
                                        group.setName(subscription.getSubscriptionalias());
                                    }
                                    group.setUnreadnumber(group.getUnreadnumber() + 1);
                                    group.setNewmid(1);
                                    if (result.getSynchronizeMessages().get(i1).getContent().getType() == 4 || result.getSynchronizeMessages().get(i1).getContent().getType() == 5) {
                                        group.setNewmcontent(result.getSynchronizeMessages().get(i1).getContent().getMaterials().get(0).getTitle());
                                    } else {
                                        group.setNewmcontent(result.getSynchronizeMessages().get(i1).getContent().getMessage());
                                    }
                                    group.setNewmcontenttype(result.getSynchronizeMessages().get(i1).getContent().getType());
                                    group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                                    group.setObjectid("" + getCurrent().getUserid());
                                    group.setType(9);
                                    group.setUserid(getCurrent().getUserid());

                                    groupbean.update(getActivity(), group);
                                }


                                initMessageData();

                                Adapter_message = new MessageAdapter(
                                        messagelist);
                                messages.setAdapter(Adapter_message);
                                setmessageCount(messagelist, message_count);

                                if (requestagain == 1) {//继续同步
                                    getPublicMessage();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        super.onFailure(code, error);

                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("MessageFragment____onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        subscription = getSharedPreferences().getObject("subscriptions", null);
        userDto = getCurrent();// 用户信息
        Date now = new Date();
        if (subscription != null) {
            messgenotice = prefs.getValue(
                    SharedPreferencesConstant.messgenotice + getCurrent().getUserid(), false);
            sticky = prefs.getValue(SharedPreferencesConstant.sticky + getCurrent().getUserid(),
                    false);
        }
        if (lastloadusertime == null
                || lastloadusertime.getTime() + addlastloadusertime < now.getTime()) {
            // 每次进入消息界面检查更新组织机构
            LoadLinkmanIncrement.GetDepartmentIncrement(getContext(), true,
                    new LoadIncrementCallBack() {

                        @Override
                        public void onTreatedSuccess() {

                            changeCurrent();

                        }
                    });

            LoadLinkmanIncrement.GetEnterpriseUsersIncrement(getContext(), true,
                    new LoadIncrementCallBack() {

                        @Override
                        public void onTreatedSuccess() {

                            changeCurrent();
                        }


                    });
            // 检查最后拉取更新的时间
            lastloadusertime = now;
        }
        ((Main2Activity) getActivity()).defaultTab = 0;
        String token = getSharedPreferences().getValue("Pushkey", "");
        if (TextUtils.isEmpty(token)) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(getContext());
        }
        System.out.println("MessageFragment____onResume");
        try {
            initMessageData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (messagelist == null) {
            messagelist = new ArrayList<MessageItem>();
        }

        Adapter_message = new MessageAdapter(messagelist);
        messages.setAdapter(Adapter_message);
        try {
            getPublicMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 更新用户信息
        LoadLinkmanIncrement.GetEnterpriseUsersIncrement(getContext(), true,
                new LoadIncrementCallBack() {

                    @Override
                    public void onTreatedSuccess() {
                        changeCurrent();
                    }

                    @Override
                    public void onSynFailure(int code, String error) {
                    }
                });
        if (subscription != null) {
            MenuRequest menuRequest = new MenuRequest();
            menuRequest.setSubscriptionid(subscription.getSubscriptionid());

            SaaSClient.getsubscriptionsmenu(getActivity(), menuRequest, new HttpResponseHandler<Menus>() {
                @Override
                public void onSuccess(Menus result) {
                    if (result.getMenus() != null) {
                        subscription.setMenus(result.getMenus());
                        getSharedPreferences().setObject("subscriptions", subscription);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    super.onFailure(code, error);

                }
            });
        }
    }

    /**
     * 搜索框 消息改变监听事件
     */
    private void changeMessagedata() {

        if (searchMark == 0) {
            if (messagelist != null) {
                messagelist.clear();
            } else {
                messagelist = new ArrayList<MessageItem>();
            }

            for (int i = 0; i < messagelist2.size(); i++) {
                messagelist.add(messagelist2.get(i));
            }
        } else {
            if (messagelist != null) {
                messagelist.clear();
            } else {
                messagelist = new ArrayList<MessageItem>();
            }
            for (int i = 0; i < messagelist2.size(); i++) {

                String appname = messagelist2.get(i).getTitle();
                if (appname.indexOf(searchText) != -1) {// 包含搜索的内容
                    messagelist.add(messagelist2.get(i));
                }
            }
        }
        Collections.sort(messagelist);
        if (sticky) {
            strickMessge();
        }
        if (Adapter_message != null) {
            Adapter_message.notifyDataSetChanged();
        }

    }

    /**
     * 把公众号消息移到列表最前面
     */
    private void strickMessge() {
        for (int i = 0; i < messagelist.size(); i++) {
            if (messagelist.get(i).getTypes() == 9) {
                messagelist.add(0, messagelist.get(i));
                messagelist.remove(i + 1);
            }

        }

    }

    /**
     * 初始化消息列表
     */
    private void initMessageData() {
        groupbean = new DbHelper<>();
        groups = groupbean.queryForEq(getActivity(), GroupDbBean.class, "userid", getCurrent()
                .getUserid());
        DbHelper<UserGroupDbBean> userGroupbean = new DbHelper<>();
        usergroups = userGroupbean.queryForEq(getActivity(), UserGroupDbBean.class, "userid",
                getCurrent().getUserid());
        String groupids = "";
        if (usergroups != null && usergroups.size() > 0) {
            for (UserGroupDbBean group : usergroups) {
                if (TextUtils.isEmpty(groupids)) {
                    groupids = String.valueOf(group.getGroupid());
                } else {
                    groupids =
                            groupids + "," + String.valueOf(group.getGroupid());
                }
            }
        }
        messagelist1 = new ArrayList<MessageItem>();
        if (messagelist2 != null) {
            messagelist2.clear();
        } else {
            messagelist2 = new ArrayList<MessageItem>();
        }
        if (groups != null && groups.size() > 0) {
            for (int index = 0; index < groups.size(); index++) {
                groupshown = groups.get(index);
                //判断是否有加入此群组
                if (groupshown.getGroupid().startsWith("group")) {
                    if (!TextUtils.isEmpty(groupids)) {
                        String groupid = groupshown.getGroupid().replace(
                                "group_" + getCurrent().getUserid() + "_",
                                "");
                        if (("," + groupids + ",").indexOf(
                                "," + groupid + ",") == -1) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                try {
                    Log.i("test", "..........." + groupshown.getGroupid());
                    if (groupshown.getNewmid() > 0) {
                        MessageItem item = new MessageItem();
                        item.setImg(groupshown.getImage());
                        item.setCount(groupshown.getUnreadnumber());
                        item.setGroupId(groupshown.getGroupid());
                        item.setTitle(groupshown.getName()
                                + (groupshown.getGroupid().startsWith("app_") ? "提醒"
                                : ""));
                        item.setTyp(groupshown.getNewmcontenttype());
                        item.setObjectid(groupshown.getObjectid());
                        if (groupshown.getType() != 3) {
                            item.setRid(Integer
                                    .valueOf(groupshown.getObjectid()));
                        }

                        if (groupshown.getNewmcontenttype() == 1) {
                            item.setDesc(groupshown.getNewmcontent());
                        } else if (groupshown.getNewmcontenttype() == 2) {
                            item.setDesc("[图片]");
                        } else if (groupshown.getNewmcontenttype() == 3) {
                            item.setDesc("[语音消息]");
                        } else {
                            item.setDesc(groupshown.getNewmcontent());
                        }
                        String time = groupshown.getModifiedtime();
                        if (TextUtils.isEmpty(time)) {
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "MM-dd HH:mm:ss");
                            time = format.format(new Date());
                        }
                        item.setTime(time);
                        item.setTypes(groupshown.getType());
                        messagelist1.add(item);

                        messagelist2.add(item);
                    }

                } catch (Exception e) {
                }

            }
        }


        if (messagelist1.size() ==
                0) {
            messages.setVisibility(View.GONE);
        } else {
            messages.setVisibility(View.VISIBLE);
        }
        // 搜索文字处理
        Log.i("test", "messagelist1======" + messagelist1.size() + "searchMark=====" + searchMark);
        if (searchMark == 0)

        {
            messagelist = messagelist1;
        } else {
            if (messagelist != null)

            {
                messagelist.clear();
            } else

            {
                messagelist = new

                        ArrayList<MessageItem>();

            }
            for (int i = 0; i < messagelist1.size(); i++)

            {

                String appname = messagelist1.get(i).getTitle();
                if (appname.indexOf(searchText) != -1) {// 包含搜索的内容
                    messagelist.add(messagelist1.get(i));
                }
            }
        }

        Collections.sort(messagelist);
        if (messagelist != null && messagelist.size() >
                0) {
            clearEditText1.setVisibility(View.VISIBLE);
            activity_main_message_image_emty.setVisibility(View.GONE);
        } else {
            if (searchMark == 1)

            {
                clearEditText1.setVisibility(View.VISIBLE);
            } else

            {
                clearEditText1.setVisibility(View.GONE);
            }
            activity_main_message_image_emty.setVisibility(View.VISIBLE);
        }
        setmessageCount(messagelist, message_count);
        if (sticky) {
            strickMessge();
        }
        if (sticky) {
            strickMessge();
        }
        if (Adapter_message != null)

        {
            Log.i("test", "..Adapter_message...." + messagelist.size());
            Adapter_message.notifyDataSetChanged();
        }

        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageItem item = messagelist.get(position);
                Log.i("test", "item.getGroupId()====================" + item.getGroupId());
                if (item.getGroupId().startsWith("person_")) {

                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("groupid", item.getGroupId());
                    startActivity(intent);
                } else if (item.getGroupId().startsWith("group_")) {

                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("groupid", item.getGroupId());
                    startActivity(intent);
                } else if (item.getGroupId().startsWith("app_")) {
                    Log.i("test", "groupid=====" + item.getGroupId());
                    String[] groups = item.getGroupId().split("_");

                    if (groups.length > 2) {

                        if (groups[2].equals("1117620000001")) {
                            Intent intent = new Intent(getActivity(), MailChatMessageActivity.class);
                            intent.putExtra("groupid", item.getGroupId());
                            startActivity(intent);
                        }
                        if (groups[2].equals("1117400000001")) {
                            Intent intent = new Intent(getActivity(), PashoAMessageActivity.class);
                            intent.putExtra("groupid", item.getGroupId());
                            startActivity(intent);
                        }
                    }

                } else if (item.getGroupId().startsWith("system_")) {
                    Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                    intent.putExtra("groupid", item.getGroupId());
                    startActivity(intent);

                } else if (item.getGroupId().startsWith("public_")) {

                    Intent intent = new Intent(getActivity(), PublicNewsActivity.class);
                    Log.i("test", "groupid================" + item.getGroupId());
                    intent.putExtra("groupid", item.getGroupId());
                    startActivity(intent);

                }
            }
        });
        // 长按消息列表事件
        messages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                view.setBackgroundColor(Color.parseColor("#edeff1"));
                final int sposition = position;

                final DbHelper<GroupDbBean> groupbean = new DbHelper<>();
                final MessageDbHelper messageDbHelper = new MessageDbHelper();

                final MessageItem item = messagelist.get(position);
                final String groupid = item.getGroupId();
                final GroupDbBean group = groupbean.queryOne(getContext(),
                        GroupDbBean.class, "groupid", groupid);
                if (group != null) {
                    final String[] contents = new String[]{"标记已读", "删除该聊天"};
                    if (item.getCount() == 0) {
                        contents[0] = "标记未读";
                    }
                    AlertListDialogHelper.showDialogs(getContext(), view, contents, new AlertListDialogHelper.OnItemClickListener() {
                        @Override
                        public void OnItemClick(int clickposition) {
                            view.setBackgroundColor(Color.WHITE);
                            switch (contents[clickposition]) {
                                case "标记已读":

                                    group.setUnreadnumber(0);
                                    groupbean.update(getContext(), group);


                                    item.setCount(0);
                                    setmessageCount(messagelist, message_count);
                                    if (sticky) {
                                        strickMessge();
                                    }
                                    if (Adapter_message != null) {
                                        Adapter_message.notifyDataSetChanged();
                                    }

                                    break;

                                case "标记未读":

                                    group.setUnreadnumber(1);
                                    groupbean.update(getContext(), group);


                                    item.setCount(1);
                                    setmessageCount(messagelist, message_count);
                                    if (sticky) {
                                        strickMessge();
                                    }
                                    if (Adapter_message != null) {
                                        Adapter_message.notifyDataSetChanged();
                                    }

                                    break;
                                case "删除该聊天":

                                    groupbean.remove(getContext(), group);
                                    messageDbHelper.deleteGroupMessage(getContext(), groupid);
                                    messageDbHelper.deleteAppMessage(getContext(), groupid);
                                    messageDbHelper.deleteMessageExpand(getContext(), groupid);


                                    messagelist.remove(sposition);
                                    if (messagelist.size() == 0) {
                                        messages.setVisibility(View.GONE);
                                        activity_main_message_image_emty.setVisibility(View.VISIBLE);
                                    }
                                    setmessageCount(messagelist, message_count);
                                    if (sticky) {
                                        strickMessge();
                                    }
                                    if (Adapter_message != null) {
                                        Adapter_message.notifyDataSetChanged();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });


                }
                return true;
            }

        });
    }

    private void setmessageCount(ArrayList<MessageItem> messagelist,
                                 TextView message_count) {
        if (message_count != null) {
            int count = 0;
            for (int i = 0; i < messagelist.size(); i++) {
                if (messagelist.get(i).getTypes() == 9) {
                    if (messgenotice) {

                    } else {
                        count = count + messagelist.get(i).getCount();
                    }
                } else {
                    count = count + messagelist.get(i).getCount();
                }
            }
            if (count == 0) {
                message_count.setVisibility(View.GONE);
            } else {
                message_count.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    message_count.setText("99+");
                } else {
                    message_count.setText(count + "");
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除消息事件及接口及群事件及接口
        SaaSApplication.getInstance().pushMessageEventHandlerUtil.removeAllEventHandler();
        SaaSApplication.getInstance().groupEventHandlerUtil.removeAllEventHandler();
        System.out.println("MessageFragment____onDestroy");

    }

    @Override
    public void onBind(String token) {

    }

    private UserDbBean getUser(int sid) {
        DbHelper<UserDbBean> appbean = new DbHelper<UserDbBean>();
        List<UserDbBean> users = appbean.queryForEq(getActivity(), UserDbBean.class, "userid", sid);
        if (users != null && users.size() > 0) {
            return users.get(0);
        }
        return null;
    }

    private AppDbBean getApp(String code) {
        DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
        List<AppDbBean> apps = appbean.queryForEq(getActivity(), AppDbBean.class, "appcode", code);
        if (apps != null && apps.size() > 0) {
            return apps.get(0);
        }
        return null;
    }

    /**
     * 加载群
     */
    private void loadGroup(int groupid, final boolean getImage) {

        SaaSClient.GetGroup(getActivity(), groupid, new HttpResponseHandler<GetMessageGroupResponseDto>() {

            @Override
            public void onSuccess(GetMessageGroupResponseDto group) {
                if (group != null) {
                    try {
                        DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("groupid", group.getGroupid());
                        where.put("userid", getCurrent().getUserid());
                        UserGroupDbBean usergroup = groupBean.queryOne(getActivity(),
                                UserGroupDbBean.class, where);
                        int number = 0;
                        String userids = "";
                        if (!TextUtils.isEmpty(group.getUserids())) {
                            userids = group.getUserids();
                            number = userids.split(",").length;
                        }
                        if (usergroup == null) {
                            usergroup = new UserGroupDbBean();
                            usergroup.setGroupid(group.getGroupid());
                            usergroup.setUserid(userDto.getUserid());
                            usergroup.setName(
                                    group.getName());

                            usergroup.setGroupnumber(
                                    number);
                            usergroup.setAlluserids(userids);
                            usergroup.setImage(group.getImage());
                            groupBean.create(getActivity(), usergroup);
                        } else {
                            usergroup.setGroupid(group.getGroupid());
                            usergroup.setUserid(userDto.getUserid());
                            usergroup.setName(
                                    group.getName());

                            usergroup.setGroupnumber(
                                    number);
                            usergroup.setAlluserids(userids);
                            usergroup.setImage(group.getImage());
                            groupBean.update(getActivity(), usergroup);
                        }
                        GroupDbBean groupdb = LoadGroupUtil
                                .getGroupGroup(getContext(), getCurrent().getUserid(),
                                        group.getGroupid(), group.getName(), group.getImage(),
                                        true);
                        if (!groupdb.getName().equals(usergroup.getName())) {

                            DbHelper<GroupDbBean> groupbean = new DbHelper<>();
                            groupdb.setName(usergroup.getName());

                            groupdb.setImage(usergroup.getImage());
                            groupbean.update(getContext(), groupdb);

                            if (messagelist != null) {
                                int postion = -1;
                                for (int index = 0; index < messagelist.size(); index++) {
                                    if (messagelist.get(index).getGroupId().equals(groupdb.getGroupid())) {
                                        postion = index;
                                        break;
                                    }

                                }
                                if (postion != -1) {
                                    MessageItem item2 = messagelist.get(postion);

                                    item2.setTitle(usergroup.getName());

                                    setmessageCount(messagelist, message_count);
                                    if (sticky) {
                                        strickMessge();
                                    }
                                    if (Adapter_message != null) {
                                        Adapter_message.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                        if (getImage) {
                            DbHelper<GroupDbBean> groupbean = new DbHelper<>();
                            groupdb.setName(usergroup.getName());

                            groupdb.setImage(usergroup.getImage());
                            groupbean.update(getContext(), groupdb);

                            if (messagelist != null) {
                                int postion = -1;
                                for (int index = 0; index < messagelist.size(); index++) {
                                    if (messagelist.get(index).getGroupId().equals(groupdb.getGroupid())) {
                                        postion = index;
                                        break;
                                    }
                                }


                                if (postion != -1) {
                                    MessageItem item2 = messagelist.get(postion);

                                    item2.setImg(usergroup.getImage());
                                    setmessageCount(messagelist, message_count);
                                    if (sticky) {
                                        strickMessge();
                                    }
                                    if (Adapter_message != null) {
                                        Adapter_message.notifyDataSetChanged();
                                    }
                                }
                            }


                        }
                    } catch (Exception e) {
                        L.e("MessageFragment", e.toString());
                    }
                }
                T.hideLoading();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    class MessageAdapter extends BaseAdapter {

        private ArrayList<MessageItem> messagelist;

        public MessageAdapter(ArrayList<MessageItem> messagelist) {
            this.messagelist = messagelist;
        }

        @Override
        public int getCount() {
            return messagelist.size();
        }

        @Override
        public Object getItem(int position) {
            return messagelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View finalConvertView = getActivity().getLayoutInflater()
                    .inflate(R.layout.list_item_message, parent, false);
            TextView txtCount = (TextView) finalConvertView
                    .findViewById(R.id.list_item_message_count);
            // 根据当前行获得相应用户的位置
            MessageItem item = messagelist.get(position);
            // 不显示消息数量
            if (item.getCount() == 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
                if (item.getCount() >= 99) {
                    txtCount.setText("99+");
                } else {
                    txtCount.setText(item.getCount().toString());
                }

            }
            ImageView iv_nolnterrupt = (ImageView) finalConvertView
                    .findViewById(R.id.iv_nolnterrupt);
            ImageView nolnterrupt = (ImageView) finalConvertView.findViewById(R.id.nolnterrupt);
            if (item.getTypes() == 9) {
                if (item.getCount() != 0) {
                    if (messgenotice) {
                        iv_nolnterrupt.setVisibility(View.VISIBLE);
                        nolnterrupt.setVisibility(View.VISIBLE);
                        txtCount.setVisibility(View.GONE);
                    } else {
                        iv_nolnterrupt.setVisibility(View.GONE);
                        nolnterrupt.setVisibility(View.GONE);
                        txtCount.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (messgenotice) {
                        nolnterrupt.setVisibility(View.VISIBLE);
                    }
                    iv_nolnterrupt.setVisibility(View.GONE);
                }
            }
            // 显示聊天名称
            if (item.getTypes() == 2) {
                String title = item.getTitle();
                ((TextView) finalConvertView.findViewById(R.id.list_item_message_title))
                        .setText(title);
                ((TextView) finalConvertView.findViewById(R.id.list_item_message_title))
                        .setText(item.getTitle());
            } else {
                String title = item.getTitle();
                ((TextView) finalConvertView.findViewById(R.id.list_item_message_title))
                        .setText(title);
            }

            // 聊天内容
            String s = item.getDesc();
            Log.i("test", "..s------------...." + s);
            if (item.getTyp() == 1) {
                float decwidth = 0;
                char[] dchar = s.toCharArray();
                int index = 0;
                boolean isfindbeginzkh = false;
                int sublength = 0;
                float f = wzwidth;
                for (index = 0; index < dchar.length; index++) {
                    if (isfindbeginzkh) {// 如果找到开始表情符号，接着向下寻找表情符号字符串
                        if (String.valueOf(dchar[index]).equals("]")) {
                            isfindbeginzkh = false;
                            if (slhnumber + index < dchar.length) {
                                if (decwidth + bqwidth + slhwidth > maxdeswidth) {

                                    break;
                                } else {
                                    decwidth = decwidth + bqwidth;
                                    sublength = index;
                                }
                            } else {
                                if (decwidth + bqwidth > maxdeswidth) {
                                    break;
                                } else {
                                    decwidth = decwidth + bqwidth;
                                    sublength = index;
                                }
                            }

                        }
                    } else {
                        if (String.valueOf(dchar[index]).equals("[")) {
                            isfindbeginzkh = true;
                            sublength = index;
                            continue;
                        } else {
                            if (String.valueOf(dchar[index]).getBytes().length > 1) {
                                f = wzwidth * 2;
                            } else {
                                f = wzwidth;
                            }

                            if (slhnumber + index < dchar.length) {
                                if (decwidth + f + slhwidth > maxdeswidth) {
                                    break;
                                } else {
                                    decwidth = decwidth + f;
                                    sublength = index;
                                }

                            } else {
                                if (decwidth + f > maxdeswidth) {
                                    break;
                                } else {
                                    decwidth = decwidth + f;
                                    sublength = index;
                                }
                            }
                        }
                    }
                }

                if (slhnumber + sublength < s.length()) {
                    s = s.substring(0, sublength);
                    s = s + "...";
                }
                SpannableString m = getSpannableString(s);
                Log.i("test", ".......m" + m);
                ((TextView) finalConvertView.findViewById(R.id.list_item_message_desc)).setText(m);
            } else {
                ((TextView) finalConvertView.findViewById(R.id.list_item_message_desc)).setText(s);
            }
            // 群头像获取
            ImageView imgImageView = (ImageView) finalConvertView
                    .findViewById(R.id.list_item_message_img);
            if (!TextUtils.isEmpty(item.getImg())) {
                AsynImageLoader2 loader = new AsynImageLoader2();
                String localpath = null;
                if (item.getGroupId() != null) {
                    if (item.getGroupId().startsWith("group_")) {
                        imgImageView.setImageResource(R.drawable.message_drhh);
                    }
                    if (item.getImg().toLowerCase().startsWith("http://")
                            || item.getImg().toLowerCase().startsWith("https://")) {
                        String dir = null;
                        String fileName = MD5Util.MD5(item.getImg());
                        if (item.getGroupId().startsWith("person_")) {
                            dir = "AddressHeadImgs";
                        } else if (item.getGroupId().startsWith("group_")) {
                            dir = "GroupImgs/"
                                    + item.getGroupId().replace(
                                    "group_" + getCurrent().getUserid() + "_",
                                    "");
                        } else if (item.getGroupId().startsWith("app_")) {
                            String appcode = item.getGroupId().replace(
                                    "app_" + getCurrent().getUserid() + "_",
                                    "");
                            int appid = 0;
                            DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean>();
                            List<AppDbBean> apps = appbean.queryForEq(getContext(),
                                    AppDbBean.class, "appcode", appcode);
                            if (apps != null && apps.size() > 0) {
                                appid = apps.get(0).getAppid();
                            }
                            dir = "AppImgs/" + appid;
                        } else if (item.getGroupId().startsWith("system_")) {
                            dir = "SystemImgs";
                        }
                        localpath = SaaSApplication
                                .getInstance()
                                .getMyFilesDir(dir)
                                .getPath()
                                + "/"
                                + fileName;
                    } else {
                        localpath = item.getImg();
                    }

                }
                loader.showImageAsyn2(getActivity(), imgImageView, localpath, item.getImg(),
                        R.drawable.icon_loading);
            } else {

                if (item.getGroupId() != null) {
                    if (item.getGroupId().startsWith("person_")) {
                        imgImageView.setImageResource(R.drawable.icon_default_user);
                    } else if (item.getGroupId().startsWith("group_")) {
                        imgImageView.setImageResource(R.drawable.message_drhh);
                    } else if (item.getGroupId().startsWith("app_")) {
                    } else if (item.getGroupId().startsWith("system_")) {
                        imgImageView.setImageResource(R.drawable.system);
                    } else if (item.getGroupId().startsWith("public_")) {

                        if (subscription != null) {
                            if (!TextUtils.isEmpty(subscription.getBigHeadImg())) {

                                AsynImageLoader2 loader = new AsynImageLoader2();
                                String fileName = MD5Util.MD5(subscription.getBigHeadImg());
                                String localpath = SaaSApplication.getInstance()
                                        .getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
                                loader.showImageAsyn2(getActivity(), imgImageView, localpath,
                                        subscription.getBigHeadImg(), R.drawable.icon_loading);
                            } else {
                                Bitmap bp = PicUtil.getRoundedCornerBitmap(
                                        BitmapFactory.decodeResource(getResources(),
                                                R.drawable.icon_public),
                                        85.0F);
                                imgImageView.setImageBitmap(bp);
                            }
                        } else {
                            Bitmap bp = PicUtil.getRoundedCornerBitmap(
                                    BitmapFactory.decodeResource(getResources(),
                                            R.drawable.icon_public),
                                    85.0F);
                            imgImageView.setImageBitmap(bp);
                        }
                    }
                }
            }
            // 发送时间 或者保存时间
            TextView msg_ridtime = (TextView) finalConvertView
                    .findViewById(R.id.list_item_message_time);
            Date date = new Date();
            long chatTime = date.getTime();
            if (!TextUtils.isEmpty(item.getTime())) {
                chatTime = TimeUtil.getDateTime(item.getTime()).getTime();
            }
            String timeString = TimeUtil.getChatTime(chatTime);
            msg_ridtime.setText(timeString);

            return finalConvertView;
        }

    }

    private SpannableString getSpannableString(String m) {
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                getContext(), m, 40, density);
        return spannableString;
    }

    @Override
    public void onMessage(PushMessage message) {
        Log.i("test", "...message..........................");
        MessageBean mbean = null;
        String groupid = "";
        boolean ischange = false;
        MessageItem messageItem = null;
        GroupDbBean group = null;
        String sendName = "";
        DbHelper<MessageDbBean> messagebean = new DbHelper<MessageDbBean>();
        DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
        MessageDbBean mb = null;
        int gid = 0;
        if (message.getType() == 1) {
            PersonalMessage m = gson.fromJson(message.getContent(),
                    PersonalMessage.class);
            // 消息不是发给我的
            if (m.getRid() != getCurrent().getUserid()) {
                return;
            }
            String content = "";
            UserDbBean suser = getUser(m.getSid());
            if (suser != null) {
                group = LoadGroupUtil.getPersonalGroup(getContext(), getCurrent()
                        .getUserid(), m.getSid(), suser.getUseralias(), suser.getHeadphoto(), true);
                content = m.getMessage();
                int audiolength1 = 0;
                Log.i("test", "....." + m.getSpeechlength());
                if (m.getType() == 3) {

                    if (TextUtils.isEmpty(m.getSpeechlength())) {
                        audiolength1 = 0;
                    } else {
                        audiolength1 = Integer.valueOf(m.getSpeechlength());
                    }

                }
                // 更新消息数据库和相关群组列表
                mb = new MessageDbBean();
                mb.setRid(m.getRid());
                mb.setContent(content);
                mb.setAudiolength(audiolength1);
                mb.setContenttype(m.getType());
                mb.setGroupid(group.getGroupid());
                mb.setType(1);
                mb.setSendid(String.valueOf(suser.getUserid()));
                mb.setSendtime(m.getTime());

                messagebean.create(getActivity(), mb);
                group.setImage(suser.getHeadphoto());
                group.setName(suser.getUseralias());

                group.setUnreadnumber(group.getUnreadnumber() + 1);
                group.setNewmid(mb.getId());
                group.setNewmcontent(mb.getContent());
                group.setNewmcontenttype(mb.getContenttype());
                group.setModifiedtime(m.getTime());
                groupbean.update(getActivity(), group);
                messageItem = new MessageItem();
                messageItem.setTime(m.getTime());
                if (m.getType() == 1) {
                    messageItem.setDesc(m.getMessage());
                } else if (m.getType() == 2) {
                    messageItem.setDesc("[图片]");
                } else {
                    messageItem.setDesc("[语音消息]");
                }
                messageItem.setTyp(m.getType());
                messageItem.setTitle(group.getName());
                messageItem.setCount(group.getUnreadnumber());
                messageItem.setImg(group.getImage());
                messageItem.setGroupId(group.getGroupid());
                messageItem.setRid(m.getRid());
                mbean = new MessageBean();
                mbean.setMid(mb.getId());
                mbean.setUserid(m.getRid());
                mbean.setContent(content);
                mbean.setAudiolength(audiolength1);
                mbean.setContenttype(m.getType());
                mbean.setGroupkey(group.getGroupid());
                mbean.setType(1);
                mbean.setSendid(String.valueOf(suser.getUserid()));
                mbean.setSendheadphoto(suser.getHeadphoto());
                mbean.setSendtime(m.getTime());
                sendName = suser.getUseralias();
            }
        } else if (message.getType() == 2) {
            GroupMessage m = gson.fromJson(message.getContent(), GroupMessage.class);
            if (m.getRid() != userDto.getUserid()) {
                return;
            }

            UserDbBean suser = getUser(m.getSid());
            if (suser != null) {
                DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("groupid", m.getGid());
                where.put("userid", getCurrent().getUserid());
                List<UserGroupDbBean> usergroups = groupBean.queryForFieldValues(
                        getActivity(), UserGroupDbBean.class, where);
                UserGroupDbBean usergroup = null;
                if (usergroups != null && usergroups.size() > 0) {
                    usergroup = usergroups.get(0);
                    String groupuserids = usergroup.getAlluserids();
                    if (("," + groupuserids + ",").indexOf(
                            "," + suser.getUserid() + ",") == -1) {
                        loadGroup(m.getGid(), false);
                    }
                } else {
                    loadGroup(m.getGid(), false);
                }
                group = LoadGroupUtil.getGroupGroup(getContext(), getCurrent().getUserid(),
                        m.getGid(), usergroup != null ? usergroup.getName() : "",
                        usergroup != null ? usergroup.getImage() : "", true);
                if (usergroup != null) {
                    if (!group.getName().equals(usergroup.getName())) {
                        group.setName(usergroup.getName());
                        groupbean.update(getContext(), group);
                    }
                }
                int audiolength1 = 0;
                String content = m.getMessage();
                if (m.getType() == 3) {

                    if (TextUtils.isEmpty(m.getSpeechlength())) {
                        audiolength1 = 0;
                    } else {
                        audiolength1 = Integer.valueOf(m.getSpeechlength());
                    }

                }
                mb = new MessageDbBean();
                mb.setRid(m.getRid());
                mb.setContent(content);
                mb.setAudiolength(audiolength1);
                mb.setContenttype(m.getType());
                mb.setGroupid(group.getGroupid());
                mb.setType(2);
                mb.setSendid(String.valueOf(suser.getUserid()));
                mb.setSendtime(m.getTime());
                messagebean.create(getActivity(), mb);
                group.setUnreadnumber(group.getUnreadnumber() + 1);
                group.setNewmid(mb.getId());
                group.setNewmcontent(mb.getContent());
                group.setNewmcontenttype(mb.getContenttype());
                group.setModifiedtime(m.getTime());
                groupbean.update(getActivity(), group);
                messageItem = new MessageItem();
                messageItem.setTime(m.getTime());
                if (m.getType() == 1) {
                    messageItem.setDesc(m.getMessage());
                } else if (m.getType() == 2) {
                    messageItem.setDesc("[图片]");
                } else {
                    messageItem.setDesc("[语音消息]");
                }
                messageItem.setTyp(m.getType());
                messageItem.setTitle(group.getName());
                messageItem.setCount(group.getUnreadnumber());
                messageItem.setImg(group.getImage());
                messageItem.setGroupId(group.getGroupid());
                messageItem.setRid(m.getRid());
                mbean = new MessageBean();
                mbean.setMid(mb.getId());
                mbean.setUserid(m.getRid());

                mbean.setContent(content);
                mbean.setAudiolength(audiolength1);
                mbean.setContenttype(m.getType());
                mbean.setGroupkey(group.getGroupid());
                mbean.setType(1);
                mbean.setSendid(String.valueOf(suser.getUserid()));
                mbean.setSendheadphoto(suser.getHeadphoto());
                mbean.setSendtime(m.getTime());
                sendName = suser.getUseralias();
            }
        } else if (message.getType() == 3) {
            AppMessage m = gson.fromJson(message.getContent(), AppMessage.class);
            if (m.getRid() != userDto.getUserid()) {
                return;
            }
            String data = "";
            String content = m
                    .getMessage();
            AppDbBean app = getApp(m.getAppcode());
            if (app != null) {
                group = LoadGroupUtil.getAppGroup(getContext(), getCurrent().getUserid(),
                        m.getAppcode(), app.getAppname(), app.getIcon(), true);

                mb = new MessageDbBean();
                Log.i("test", "Content======" + content);
                mb.setContenttype(m.getType());
                mb.setGroupid(group.getGroupid());
                mb.setType(3);
                mb.setSendid(m.getAppcode());
                mb.setSendtime(m.getTime());
                if (m.getData() != null && m.getData().size() > 0) {
                    data = AppMessageUtil.LoadDataString(m.getData());
                    Log.i("test", "data======" + data);
                    mb.setLocal(data);
                }
                if (m.getAppcode().equals("1117620000001")) {
                    MailchatAppMessageData mdata = AppMessageUtil.LoadMailchatAppMessageData(data);
                    DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
                    UserDbBean user = userDbBean.queryOne(getActivity(), UserDbBean.class, "email", mdata.getMail());
                    if (user != null) {
                        String[] s = m
                                .getMessage().split(":", 2);
                        content = user.getUseralias() + ":" + s[s.length - 1];
                    }
                }
                mb.setRid(m.getRid());
                mb.setContent(content);
                messagebean.create(getActivity(), mb);
                DbHelper<AppMessageDbBean> appmessagebean = new DbHelper<AppMessageDbBean>();
                if (m.getHandles() != null && m.getHandles().size() > 0) {

                    for (AppMessageHandle h : m.getHandles()) {
                        AppMessageDbBean appMessage = new AppMessageDbBean();
                        appMessage.setAppid(app.getAppid());
                        appMessage.setGroupid(group.getGroupid());
                        appMessage.setMid(mb.getId());
                        appMessage.setType(h.getType());
                        appMessage.setUrl(h.getUrl().replace("$", "&"));
                        appmessagebean.create(getActivity(), appMessage);
                    }

                }
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                group.setUnreadnumber(group.getUnreadnumber() + 1);
                group.setNewmid(mb.getId());
                group.setNewmcontent(mb.getContent());
                group.setNewmcontenttype(mb.getContenttype());
                group.setModifiedtime(m.getTime());

                groupbean.update(getActivity(), group);
                messageItem = new MessageItem();
                messageItem.setTime(format.format(new Date()));
                if (m.getType() == 1) {
                    messageItem.setDesc(content);
                } else if (m.getType() == 2) {
                    messageItem.setDesc("[图片]");
                } else {
                    messageItem.setDesc("[语音消息]");
                }
                messageItem.setTyp(m.getType());
                messageItem.setTitle(group.getName());
                messageItem.setCount(group.getUnreadnumber());
                messageItem.setImg(group.getImage());
                messageItem.setGroupId(group.getGroupid());
                messageItem.setRid(m.getRid());
                mbean = new MessageBean();
                mbean.setMid(mb.getId());
                mbean.setUserid(m.getRid());
                mbean.setContent(mb.getContent());
                mbean.setContenttype(m.getType());
                mbean.setGroupkey(group.getGroupid());
                mbean.setType(1);
                mbean.setSendid("");
                mbean.setSendheadphoto("");
                mbean.setSendtime(format.format(new Date()));
            }
        } else if (message.getType() == 4) {
            SystemMessage m = gson.fromJson(message.getContent(), SystemMessage.class);
            group = LoadGroupUtil.getSystemGroup(getContext(), getCurrent().getUserid(), true);

            mb = new MessageDbBean();


            mb.setRid(m.getRid());
            mb.setContent(m.getMessage());
            mb.setContenttype(m.getType());
            mb.setGroupid(group.getGroupid());
            mb.setType(4);
            mb.setSendid("0");
            mb.setSendtime(m.getTime());
            messagebean.create(getActivity(), mb);
            group.setUnreadnumber(group.getUnreadnumber() + 1);
            group.setNewmid(mb.getId());
            group.setNewmcontent(mb.getContent());
            group.setNewmcontenttype(mb.getContenttype());
            group.setModifiedtime(m.getTime());
            groupbean.update(getActivity(), group);

            messageItem = new MessageItem();
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            messageItem.setTime(format.format(new Date()));
            if (m.getType() == 1) {
                messageItem.setDesc(m.getMessage());
            } else if (m.getType() == 2) {
                messageItem.setDesc("[图片]");
            } else if (m.getType() == 9) {
                messageItem.setDesc(m.getMessage());
            } else {
                messageItem.setDesc("[语音消息]");
            }
            messageItem.setTyp(m.getType());
            messageItem.setTitle(group.getName());
            messageItem.setCount(group.getUnreadnumber());
            messageItem.setImg(group.getImage());
            messageItem.setGroupId(group.getGroupid());
            messageItem.setRid(m.getRid());
            mbean = new MessageBean();
            mbean.setMid(mb.getId());
            mbean.setUserid(m.getRid());
            mbean.setContent(mb.getContent());
            mbean.setContenttype(m.getType());
            mbean.setGroupkey(group.getGroupid());
            mbean.setType(1);
            mbean.setSendid("");
            mbean.setSendheadphoto("");
            mbean.setSendtime(format.format(new Date()));
        } else if (message.getType() == 5) {
            CreateGroupMessage m = gson.fromJson(message.getContent(), CreateGroupMessage.class);

            if (m.getRid() != userDto.getUserid()) {
                return;
            }
            DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("groupid", m.getGid());
            where.put("userid", getCurrent().getUserid());
            List<UserGroupDbBean> usergroups = groupBean.queryForFieldValues(
                    getActivity(), UserGroupDbBean.class, where);
            if (usergroups != null && usergroups.size() > 0) {
                return;
            } else {
                gid = m.getGid();
                UserGroupDbBean usergroup = new UserGroupDbBean();
                usergroup.setGroupid(m.getGid());
                usergroup.setUserid(userDto.getUserid());
                usergroup.setName(m.getName());
                String groupuserids = "";
                int groupusernumber = 0;
                String[] userids = m.getUserids().split(",");
                if (userids != null) {
                    for (String userid : userids) {
                        if (getUser(Integer.valueOf(userid)) != null) {
                            groupusernumber++;
                            if (TextUtils.isEmpty(groupuserids)) {
                                groupuserids = userid;
                            } else {
                                groupuserids = groupuserids + "," + userid;
                            }
                        }
                    }
                }
                usergroup.setGroupnumber(groupusernumber);
                usergroup.setAlluserids(groupuserids);
                groupBean.create(getActivity(), usergroup);
                DbHelper<GroupDbBean> groupDbBeanDb = new DbHelper<GroupDbBean>();
                GroupDbBean groups = new GroupDbBean();
                groupid = "group_" + String.valueOf(getCurrent().getUserid()) + "_"
                        + String.valueOf(m.getGid());
                groups.setGroupid(groupid);
                groups.setName(m.getName());
                groups.setType(2);
                groups.setObjectid(String.valueOf(m.getGid()));
                groups.setUserid(getCurrent().getUserid());
                groups.setUnreadnumber(0);
                groups.setNewmid(1);
                groups.setNewmcontenttype(1);
                groups.setNewmcontent("");
                groups.setModifiedtime(TimeUtil.getTime(new
                        Date(), "yyyy-MM-dd HH:mm:ss"));

                groupDbBeanDb.create(getActivity(), groups);


                messageItem = new MessageItem();
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                messageItem.setTime(format.format(new Date()));
                messageItem.setTitle(m.getName());
                messageItem.setCount(0);
                messageItem.setImg(null);
                messageItem.setGroupId(groupid);
                messageItem.setRid(m.getRid());
            }

        } else if (message.getType() == 6) {
            ModifyGroupMessage m = gson.fromJson(message.getContent(), ModifyGroupMessage.class);

            if (m.getRid() != userDto.getUserid()) {
                return;
            }
            UserDbBean suser = getUser(m.getUid());
            if (suser != null) {
                DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("groupid", m.getGid());
                where.put("userid", getCurrent().getUserid());
                List<UserGroupDbBean> usergroups = groupBean.queryForFieldValues(
                        getActivity(), UserGroupDbBean.class, where);
                if (usergroups != null && usergroups.size() > 0) {
                    UserGroupDbBean usergroup = usergroups.get(0);
                    usergroup.setGroupid(m.getGid());
                    usergroup.setUserid(userDto.getUserid());
                    usergroup.setName(m.getName());
                    groupBean.update(getActivity(), usergroup);
                    group = LoadGroupUtil.getGroupGroup(getContext(), getCurrent().getUserid(),
                            m.getGid(), usergroup != null ? usergroup.getName() : "",
                            usergroup != null ? usergroup.getImage() : "", false);
                    if (group != null) {
                        group.setName(m.getName());
                        groupbean.update(getActivity(), group);
                        if (suser.getUserid() != getCurrent().getUserid()) {

                            mbean = new MessageBean();
                            mbean.setMid(0);
                            mbean.setUserid(m.getRid());

                            mbean.setContent(suser.getUseralias() + "修改群名为:"
                                    + usergroup.getName());
                            mbean.setContenttype(1);
                            mbean.setGroupkey(group.getGroupid());
                            mbean.setType(2);
                            mbean.setSendid("");
                            mbean.setSendheadphoto("");
                            mbean.setSendtime("");
                            sendName = suser.getUseralias();
                        }
                    }
                } else {
                    loadGroup(m.getGid(), false);
                }
            }
        } else if (message.getType() == 7) {
            AddGroupUserMessage m = gson.fromJson(message.getContent(), AddGroupUserMessage.class);

            if (m.getRid() != userDto.getUserid()) {
                return;
            }
            DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("groupid", m.getGid());
            where.put("userid", getCurrent().getUserid());
            List<UserGroupDbBean> usergroups = groupBean.queryForFieldValues(
                    getActivity(), UserGroupDbBean.class, where);
            if (usergroups != null && usergroups.size() > 0) {
                UserGroupDbBean usergroup = usergroups.get(0);
                String groupuserids = usergroup.getAlluserids();
                int groupusernumber = usergroup.getGroupnumber();
                String[] userids = m.getUserids().split(",");
                String addusermessage = "";
                if (userids != null) {
                    for (String userid : userids) {
                        if (("," + groupuserids + ",").indexOf("," + userid + ",") == -1) {
                            UserDbBean user = getUser(Integer.valueOf(userid));
                            if (user != null) {
                                groupusernumber++;
                                if (TextUtils.isEmpty(groupuserids)) {
                                    groupuserids = userid;
                                } else {
                                    groupuserids = groupuserids + "," + userid;
                                }
                                if (TextUtils.isEmpty(addusermessage)) {
                                    addusermessage = user.getUseralias();
                                } else {
                                    addusermessage = addusermessage
                                            + "," + user.getUseralias();
                                }
                            }
                        }
                    }
                    usergroup.setGroupnumber(groupusernumber);
                    usergroup.setAlluserids(groupuserids);
                    groupBean.update(getActivity(), usergroup);
                    group = LoadGroupUtil.getGroupGroup(getContext(), getCurrent().getUserid(),
                            m.getGid(), usergroup != null ? usergroup.getName() : "",
                            usergroup != null ? usergroup.getImage() : "", false);
                    if (group != null) {

                        mbean = new MessageBean();
                        mbean.setMid(0);
                        mbean.setUserid(m.getRid());

                        mbean.setContent(addusermessage + " 加入群");
                        mbean.setContenttype(1);
                        mbean.setGroupkey(group.getGroupid());
                        mbean.setType(2);
                        mbean.setSendid("");
                        mbean.setSendheadphoto("");
                        mbean.setSendtime("");
                    }
                }
            } else {
                loadGroup(m.getGid(), false);
            }
        } else if (message.getType() == 8) {
            RemoveGroupUserMeaasge m = gson.fromJson(message.getContent(), RemoveGroupUserMeaasge.class);

            if (m.getRid() != userDto.getUserid()) {
                return;
            }
            DbHelper<UserGroupDbBean> groupBean = new DbHelper<>();
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("groupid", m.getGid());
            where.put("userid", getCurrent().getUserid());
            List<UserGroupDbBean> usergroups = groupBean.queryForFieldValues(
                    getActivity(), UserGroupDbBean.class, where);
            if (usergroups != null && usergroups.size() > 0) {
                UserGroupDbBean usergroup = usergroups.get(0);
                String groupuserids = "";
                int groupusernumber = 0;
                if (("," + usergroup.getAlluserids() + ",").indexOf(
                        "," + m.getUid() + ",") == -1) {

                } else {
                    String[] userids = usergroup.getAlluserids().split(",");
                    if (userids != null) {
                        for (String userid : userids) {
                            if (userid.equals(String.valueOf(m.getUid()))) {
                                UserDbBean user = getUser(m.getUid());
                                if (user != null) {
                                    group = LoadGroupUtil.getGroupGroup(getContext(),
                                            getCurrent().getUserid(), m.getGid(),
                                            usergroup != null ? usergroup.getName() : "",
                                            usergroup != null ? usergroup.getImage() : "",
                                            false);
                                    if (group != null) {

                                        mbean = new MessageBean();
                                        mbean.setMid(0);
                                        mbean.setUserid(m.getRid());

                                        mbean.setContent(user.getUseralias() + " 退出群");
                                        mbean.setContenttype(1);
                                        mbean.setGroupkey(group.getGroupid());
                                        mbean.setType(2);
                                        mbean.setSendid("");
                                        mbean.setSendheadphoto("");
                                        mbean.setSendtime("");
                                    }
                                }
                            } else {
                                groupusernumber++;
                                if (TextUtils.isEmpty(groupuserids)) {
                                    groupuserids = userid;
                                } else {
                                    groupuserids = groupuserids + "," + userid;
                                }
                            }
                        }
                        usergroup.setGroupnumber(groupusernumber);
                        usergroup.setAlluserids(groupuserids);
                        groupBean.update(getActivity(), usergroup);
                    }
                }
            } else {
                loadGroup(m.getGid(), true);
            }
        }
        //公众号
        else if (message.getType() == 9) {// 9 公众号消息
            if (subscription == null) {
                subscription = getSharedPreferences().getObject("subscriptions", null);
            }

            Synchronizemessage m = new Synchronizemessage();

            m.setContent(gson.fromJson(message.getContent(), Content.class));
            m.setType(message.getType());

            group = LoadGroupUtil.getPublicGroup(getContext(), getCurrent().getUserid(), subscription.getSubscriptionid() + "", "", true);
            mb = new MessageDbBean();
            mb.setRid(m.getContent().getRid());
            mb.setContent(message.getContent());
            mb.setContenttype(m.getContent().getType());
            mb.setGroupid(group.getGroupid());
            mb.setType(9);
            mb.setSendid("0");
            mb.setSendtime(m.getContent().getSendtime());
            mb.setId(m.getContent().getMessageid());
            messagebean.create(getActivity(), mb);
            group.setImage("");
            if (subscription != null) {
                group.setName(subscription.getSubscriptionalias());
            }
            group.setUnreadnumber(group.getUnreadnumber() + 1);
            group.setNewmid(m.getContent().getMessageid());
            if (m.getContent().getType() == 4 || m.getContent().getType() == 5) {
                group.setNewmcontent(m.getContent().getMaterials().get(0).getTitle());
            } else {
                group.setNewmcontent(m.getContent().getMessage());
            }
            group.setNewmcontenttype(mb.getContenttype());
            group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
            group.setObjectid("" + getCurrent().getUserid());
            group.setType(9);
            group.setUserid(getCurrent().getUserid());
            groupbean.update(getActivity(), group);
            messageid = m.getContent().getMessageid() + "";
            if (!TextUtils.isEmpty(messageid)) {
                prefs.setValue("messageid" + getCurrent().getUserid(), messageid);
            }
            messageItem = new MessageItem();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            messageItem.setTime(format.format(new Date()));
            if (m.getContent().getType() == 1) {
                messageItem.setDesc(m.getContent().getMessage());
            } else if (m.getContent().getType() == 2) {
                messageItem.setDesc("[图片]");
            } else if (m.getContent().getType() == 3) {
                messageItem.setDesc("[语音消息]");
            } else {
                messageItem.setDesc(m.getContent().getMaterials().get(0).getTitle());
            }
            messageItem.setTyp(m.getContent().getType());
            messageItem.setTitle(group.getName());
            Log.i("test", "messageItem==============" + group.getUnreadnumber());
            messageItem.setCount(group.getUnreadnumber());
            messageItem.setImg("");
            messageItem.setGroupId(group.getGroupid());
            messageItem.setRid(m.getContent().getRid());
            mbean = new MessageBean();
            mbean.setMid(mb.getId());
            mbean.setUserid(getCurrent().getUserid());

            mbean.setContent(mb.getContent());
            mbean.setContenttype(m.getType());
            mbean.setGroupkey(group.getGroupid());
            mbean.setType(1);
            mbean.setSendid("");
            mbean.setSendheadphoto("");
            mbean.setSendtime(format.format(new Date()));

        }
        if (messageItem != null) {
            MessageItem item = null;
            if (messagelist != null) {
                for (int index = 0; index < messagelist.size(); index++) {
                    Log.i("test", "......." + messagelist.get(index).getGroupId() + "....." +
                            messageItem.getGroupId());
                    if (messagelist.get(index).getGroupId().equals(messageItem.getGroupId())) {
                        item = messagelist.get(index);
                        break;
                    }
                }
            } else {
                messagelist = new ArrayList<MessageItem>();
            }
            messages.setVisibility(View.VISIBLE);
            clearEditText1.setVisibility(View.VISIBLE);
            activity_main_message_image_emty.setVisibility(View.GONE);
            if (item != null) {
                MessageItem item1 = item;

                item1.setImg(messageItem.getImg());
                item1.setCount(messageItem.getCount());

                item1.setDesc(messageItem.getDesc());

                item1.setTitle(messageItem.getTitle());
                item1.setTime(messageItem.getTime());
                item1.setTyp(messageItem.getTyp());
                item1.setRid(messageItem.getRid());
                groupid = item1.getGroupId();
            } else {
                MessageItem item1 = new MessageItem();
                item1.setGroupId(messageItem.getGroupId());
                item1.setImg(messageItem.getImg());
                item1.setCount(messageItem.getCount());
                item1.setDesc(messageItem.getDesc());
                item1.setTitle(messageItem.getTitle()
                        + (messageItem.getGroupId().startsWith("app_")
                        ? "提醒" : ""));


                item1.setTime(messageItem.getTime());
                item1.setTyp(messageItem.getTyp());
                item1.setRid(messageItem.getRid());
                groupid = item1.getGroupId();
                messagelist.add(0, item1);
            }

            ischange = true;
        }

        if (ischange) {
            if (messageItem.getImg() == null) {
                // 重新获取群名称头像等
                loadGroup(gid, true);
            } else {
                if (message.isoffline()) {
                    Log.i("test", "initMessageData=========================");
                    initMessageData();
                    if (messagelist == null) {
                        messagelist = new ArrayList<MessageItem>();
                    }
                    Adapter_message = new MessageAdapter(
                            messagelist);
                    messages.setAdapter(Adapter_message);

                } else {
                    Collections.sort(messagelist);
                    setmessageCount(messagelist, message_count);
                    if (messagelist.size() != 0) {
                        messages.setVisibility(View.VISIBLE);
                    }
                    if (sticky) {
                        strickMessge();
                    }
                    Adapter_message.notifyDataSetChanged();
                }
            }
        } else {
            searchMark = 0;
            try {
                initMessageData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mbean != null) {
            if (SaaSApplication.getInstance().chatEventHandlerUtil != null) {
                if (SaaSApplication.getInstance().chatEventHandlerUtil.getEventHandlers()
                        .size() > 0) {
                    ArrayList<ChatEventHandler> chatList = SaaSApplication
                            .getInstance().chatEventHandlerUtil
                            .getEventHandlers();
                    for (ChatEventHandler handler : chatList) {
                        handler.onChatMessage(mbean);
                    }
                }
            }
            if (isBackground(getContext())) {
                Log.i("test", "messagelist.size()===============" + messagelist.size());
                String m = formatMessageNotification(mbean);
                if (group.getType() == 2) {
                    m = sendName + ":" + m;
                }
                NotificationUtil.showNotification(group.getName(), m, group.getUnreadnumber(),
                        mb.getGroupid(), mb.getType());
            }

            if (beepManager == null) {
                beepManager = new BeepManager(getContext());
            }
            if (message.getType() == 1 || message.getType() == 2 || message.getType() == 3
                    || message.getType() == 4 || message.getType() == 9) {
                Log.i("test", "==============声音和震动");
                if (!message.isoffline()) {
                    if (message.getType() == 9) {
                        if (!messgenotice) {
                            if (SaaSApplication.getInstance().isbeep(groupid)) {
                                beepManager.playBeepSoundAndVibrate();
                            }
                        }
                    } else {
                        if (SaaSApplication.getInstance().isbeep(groupid)) {
                            beepManager.playBeepSoundAndVibrate();
                        }
                    }
                } else {
                    HashMap<String, String> map = SaaSApplication
                            .getGroupOfflineMessageRemindlist();
                    if (!map.containsKey(mbean.getGroupid().toString())) {

                        if (SaaSApplication.getInstance().isbeep(groupid)) {
                            beepManager.playBeepSoundAndVibrate();
                        }
                        map.put(mbean.getGroupid().toString(), mbean.getGroupid()
                                .toString());
                    }
                }
            }
        }
    }

    private String formatMessageNotification(MessageBean message) {
        String title = "";
        if (message.getType() == 2) {
            title = message.getContent();
        } else {
            switch (message.getContenttype()) {
                case 1:
                    title += message.getContent();
                    break;
                case 2:
                    title += "一张图片";
                    break;
                case 3:
                    title += "语音消息";
                    break;
            }
        }
        return title;
    }

    public static boolean isBackground(Context context) {
        boolean isbackground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                int status = appProcess.importance;
                if (status != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && status != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isbackground = true;
                }
                break;
            }
        }
        return isbackground;
    }

    @Override
    public void onGroupChange(String groupid) {

        try {

            DbHelper<GroupDbBean> groupBean = new DbHelper<>();
            List<GroupDbBean> groups = groupBean.queryForEq(getActivity(), GroupDbBean.class, "groupid", groupid);
            if (groups != null && groups.size() > 0) {
                GroupDbBean group = groups.get(0);
                if (group != null) {
                    if (messagelist != null) {
                        MessageItem item = null;
                        for (int index = 0; index < messagelist.size(); index++) {
                            if (messagelist.get(index).getGroupId().equals(group.getGroupid())) {
                                item = messagelist.get(index);
                                break;
                            }
                        }
                        if (item != null) {
                            if (group.getNewmcontenttype() == 1) {
                                item.setDesc(group.getNewmcontent());
                            } else if (group.getNewmcontenttype() == 2) {
                                item.setDesc("[图片]");
                            } else {
                                item.setDesc("[语音消息]");
                            }
                            item.setGroupId(group.getGroupid());
                            item.setImg(group.getImage());
                            item.setCount(group.getUnreadnumber());
                            item.setTitle(group.getName());
                            item.setTime(group.getModifiedtime());
                        } else {
                            if (group.getNewmid() > 0) {
                                item = new MessageItem();
                                if (group.getNewmcontenttype() == 1) {
                                    item.setDesc(group.getNewmcontent());
                                } else if (group.getNewmcontenttype() == 2) {
                                    item.setDesc("[图片]");
                                } else {
                                    item.setDesc("[语音消息]");
                                }
                                item.setGroupId(group.getGroupid());
                                item.setImg(group.getImage());
                                item.setCount(group.getUnreadnumber());
                                item.setTitle(group.getName()
                                        + (group.getGroupid().startsWith("app_") ? "提醒" : ""));
                                item.setTime(group.getModifiedtime());
                                messagelist.add(0, item);
                            } else {
                                return;
                            }
                        }
                        if (sticky) {
                            strickMessge();
                        }
                        if (Adapter_message != null) {
                            Adapter_message.notifyDataSetChanged();
                        }
                    }

                    setmessageCount(messagelist, message_count);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onInitGroups() {

        try {
            try {
                initMessageData();
            }catch (Exception ex){
               ex.printStackTrace();
            }
            if (messagelist == null) {
                messagelist = new ArrayList<MessageItem>();
            }
            Adapter_message = new MessageAdapter(
                    messagelist);
            messages.setAdapter(Adapter_message);
        } catch (Exception e) {

        }
    }


}
