/*
 * Shows the current user's call history as a list, newest first, and lets the user redial or
 * delete entries. The history is one CallLogBean in shared preferences under the CallLog key plus
 * "_" plus the user id. It holds six parallel lists (names, user ids, infos, times, types, icons)
 * that must stay aligned by index. onResume rebuilds the list each time; click handlers re-read
 * the bean and map a list position back to a bean index by reversing it. A confirmed tap calls
 * startMeeting for types 0 and 1 or callSigle for type 4, which send request DTOs through
 * SaaSClient. A long press removes the entry from every list and saves the bean.
 */
package com.zalletia.saas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.AlertPasswordActivity;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.CallLogBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CallConferenceRequestDto;
import com.zalletia.saas.remote.dtos.CallConferenceResponseDto;
import com.zalletia.saas.remote.dtos.CallSimpleRequestDto;
import com.zalletia.saas.remote.dtos.CallSimpleResponseDto;
import com.zalletia.saas.util.AlertListDialogHelper;
import com.zalletia.saas.util.AlertMessageDialogHelper;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CallFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Inflated root; initCallLogView looks up its list and empty views here, so it must run after
     * onCreateView.
     */
    private View view;
    /**
     * Helper of its own, created in onCreate and used for every call-log read and write.
     */
    private SharedPreferencesUtils sp;
    private TextView tv3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtils(getActivity());
        System.out.println("CallFragment____onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("CallFragment____onCreateView");
        view = inflater.inflate(R.layout.ftagment_call, container, false);

        tv3 = (TextView)view.findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.instance.changefragement(3,false);
            }
        });
        return view;
    }

    /**
     * Builds a short title from at most three tokens; e.g. ["A","B","C","D"] with "," gives
     * "A,B,C...(4)", ["A","B"] gives "A,B", and an empty array gives "".
     */
    public String join(CharSequence delimiter, Object[] tokens) {

        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (int i = 0; i < tokens.length; i++) {
            if (firstTime) {
                firstTime = false;
            } else {
                // Tokens after the third are skipped before any delimiter is added, so nothing
                // trails the third token.
                if(i > 2)
                {
                    continue;
                }
                sb.append(delimiter);
            }

            if(i < 2){
                sb.append(tokens[i]);
            }

            // The third token carries the ellipsis and the total count even when there are exactly
            // three tokens, e.g. "A,B,C...(3)".
            if(i == 2) {
                sb.append(tokens[i] +"..." + "(" + tokens.length + ")");
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds the whole adapter from the stored bean on every call, so it picks up any change
     * saved since the last call.
     */
    private void initCallLogView(){

        ListView callLogView = (ListView) view.findViewById(R.id.callLog_listView);
        View emtyView  = view.findViewById(R.id.activity_main_call_image_emty);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog+"_"+getCurrent().getUserid(), CallLogBean.class);
        // A missing or empty log hides the list and shows the empty-state view instead.
        if(log != null && log.getNames().size() >0)
        {
            callLogView.setVisibility(View.VISIBLE);
            emtyView.setVisibility(View.GONE);
            for (int i=0;i<log.getNames().size();i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();

                String icon = "meeting";
                String name="";
                // A null or empty id array leaves the defaults, icon "meeting" and an empty name.
                if(log.getUserIds().get(i) != null && log.getUserIds().get(i).length > 0){

                    // A single participant prefers the alias and photo in the local user table;
                    // with no row there, the stored icon and first stored name are used.
                    if(log.getUserIds().get(i).length == 1) {

                        Integer userid = log.getUserIds().get(i)[0];

                        UserDbBean user = getUser(userid);
                        if (user != null) {
                            icon = user.getHeadphoto();
                            name = user.getUseralias();
                        } else {
                            icon = log.getIcons().get(i);
                            name = log.getNames().get(i)[0];
                        }
                    }else{

                        // Several participants use the stored icon and join's shortened name list.
                        icon = log.getIcons().get(i);
                        name = join(",", log.getNames().get(i));
                    }
                }

                item.put("CallIcon", icon);
                // Titles are cut to their first 10 characters.
                if(name.length() > 10)
                {
                    name = name.substring(0,10);
                }
                item.put("CallTitle", name);
                // Infos and times are read at the same index as names, so those lists must be at
                // least as long as names.
                item.put("CallInfo", log.getInfos().get(i));
                item.put("CallTime", TimeUtil.getChatTime(log.getTimes().get(i).getTime()));
                // Inserting at 0 reverses the order, so the last entry appended is at the top;
                // position p in the list is bean index size - 1 - p (e.g. size 5, position 0 is
                // index 4).
                lstImageItem.add(0, item);
            }

            SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
                    lstImageItem,// 数据源
                    R.layout.calllog_item,
                    //动态数组与ImageItem对应的子项
                    new String[]{"CallIcon", "CallTitle", "CallInfo", "CallTime"},
                    //ImageItem的XML文件里面的一个ImageView,三个TextView ID
                    new int[]{R.id.img_call_icon, R.id.txt_call_title, R.id.txt_call_info, R.id.txt_call_time});
            // Only image views with String data are handled here; returning false for the rest
            // lets SimpleAdapter bind the text fields itself.
            saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (view instanceof ImageView && data instanceof String) {
                        ImageView iv = (ImageView) view;

                        String userImgUrl = data.toString();
                        // An http URL is loaded asynchronously, with a local file named by the
                        // URL's MD5 under the AddressHeadImgs folder and a loading drawable
                        // meanwhile.
                        if(TextUtils.isEmpty(userImgUrl) == false && userImgUrl.startsWith("http"))
                        {
                            AsynImageLoader2 loader = new AsynImageLoader2();

                            String fileName = MD5Util.MD5(((String) data));
                            String folder = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath();
                            String localpath = folder + "/" + fileName;
                            loader.showImageAsyn2(getActivity(), iv, localpath, userImgUrl, R.drawable.icon_loading);

                        }else{
                            // A value starting with "meeting" shows the meeting drawable; any
                            // other value, including the empty icon startMeeting stores, sets no
                            // image but still returns true.
                            if(userImgUrl.startsWith("meeting")){
                                iv.setImageResource(R.drawable.message_drhh);
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            callLogView.setAdapter(saImageItems);
        }else{
            callLogView.setVisibility(View.GONE);
            emtyView.setVisibility(View.VISIBLE);
        }
        // Listeners are attached even when the list is hidden and empty.
        callLogView.setOnItemClickListener(this);
        callLogView.setOnItemLongClickListener(this);
    }

    /**
     * Returns the first local user row with this userid, or null when there is none.
     */
    private UserDbBean getUser(int id) {

        DbHelper<UserDbBean> appbean = new DbHelper<UserDbBean>();
        List<UserDbBean> users = appbean.queryForEq(getActivity(), UserDbBean.class, "userid", id);

        if(users != null && users.size() > 0) {
            return users.get(0);
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("CallFragment____onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("CallFragment____onStart");
    }

    //在fragment被'可见'时调用
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("CallFragment____onResume");

        ((Main2Activity)getActivity()).defaultTab = 1;
        initCallLogView();
    }

    //当fragment失去焦点时调用
    @Override
    public void onPause() {
        super.onPause();
        System.out.println("CallFragment____onPause");
    }

    //当fragment不再被'可见'时调用
    @Override
    public void onStop() {
        super.onStop();
        System.out.println("CallFragment____onStop");
    }

    //当fragment和view解除绑定的时候调用
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("CallFragment____onDestroyView");
    }

    //在fragment被移除时调用
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("CallFragment____onDestroy");
    }

    //当fragment和activity解除绑定的时候调用
    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println("CallFragment____onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without the SaaSApplication.mima flag set, a tap only opens the password screen and
        // nothing is dialled.
        if(SaaSApplication.mima == false)
        {
            Intent intent_ = new Intent(getActivity(), AlertPasswordActivity.class);
            startActivity(intent_);
            return;
        }

        // The bean is re-read from preferences rather than taken from the adapter, so indexes
        // refer to the saved lists.
        final CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog+"_"+getCurrent().getUserid(), CallLogBean.class);
        if(log != null && log.getNames().size() >0)
        {

            // Undoes the reversal made when the list was built.
            final   int index =  log.getNames().size()  - 1 - position;

            final int type = log.getTypes().get(index);
            String message = "";
            // Types 1 and 4 share a label; any other type leaves the label empty.
            switch (type) {
                case 0:
                    message = "多方视频";
                    break;
                case 1:
                    message = "高清语音通话";
                    break;
                case 2:
                    message = "视频通话";
                    break;
                case 3:
                    message = "语音通话";
                    break;
                case 4:
                    message = "高清语音通话";
                    break;
            }
            AlertMessageDialogHelper.showDialog(getContext(), "提示", "是否要发起" + message + "?","确定","取消", new AlertMessageDialogHelper.OnButtonClickListener() {
                @Override
                public void onAssignButtonClick             () {
                        // Only types 0, 1 and 4 act on confirm; for other types confirming has no
                        // effect here.
                        switch (type) {
                            case 0:
                                // Type 0 goes through startMeeting with isMeeting true, which only
                                // records a new log entry and sends nothing to the server.
                                startMeeting(log.getUserIds().get(index), true,log.getNames().get(index));
                                break;
                            case 1:
                                // Type 1 records a new log entry and requests a conference call
                                // with the stored participants.
                                startMeeting(log.getUserIds().get(index), false,log.getNames().get(index));
                                break;
                            case 4:
                                // Type 4 dials only the first stored participant, or the number
                                // stored after the name of a phone-book entry.
                                callSigle(log.getUserIds().get(index)[0], log.getNames().get(index));
                                break;
                        }
                }

                @Override
                public void onCancelButtonClick() {

                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

        // Final copy of the position for use inside the dialog callback.
        final int sposition = position;
        final String[] contents = new String[]{"删除该记录"};
        // The row is highlighted while the menu is open and set back to white once an item is
        // chosen.
        view.setBackgroundColor(Color.parseColor("#edeff1"));
        AlertListDialogHelper.showDialogs(getContext(), view, contents, new AlertListDialogHelper.OnItemClickListener() {
            @Override
            public void OnItemClick(int clickposition) {
                view.setBackgroundColor(Color.parseColor("#ffffff"));

                CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), CallLogBean.class);
                if (log != null && log.getNames().size() > 0) {

                    // Same reversed mapping as onItemClick.
                    int index = log.getNames().size() - 1 - sposition;
                    // Each list is checked on its own, so a list shorter than names is left as it
                    // is instead of throwing.
                    if (log.getUserIds().size() > index) {
                        ArrayList<Integer[]> userids = log.getUserIds();
                        userids.remove(index);
                        log.setUserIds(userids);
                    }

                    if (log.getNames().size() > index) {
                        ArrayList<String[]> names = log.getNames();
                        names.remove(index);
                        log.setNames(names);
                    }

                    if (log.getInfos().size() > index) {
                        ArrayList<String> infos = log.getInfos();
                        infos.remove(index);
                        log.setInfos(infos);
                    }

                    if (log.getTimes().size() > index) {
                        ArrayList<Date> times = log.getTimes();
                        times.remove(index);
                        log.setTimes(times);
                    }

                    if (log.getTypes().size() > index) {
                        ArrayList<Integer> types = log.getTypes();
                        types.remove(index);
                        log.setTypes(types);
                    }

                    if (log.getIcons().size() > index) {
                        ArrayList<String> icons = log.getIcons();
                        icons.remove(index);
                        log.setIcons(icons);
                    }

                    // Saving and rebuilding makes the removed row disappear; returning true marks
                    // the long click as handled, so no item click follows it.
                    sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), log);
                    initCallLogView();
                }
            }

        });
        return true;
    }

    /**
     * Reads both mobiles from the local user table; get(0) assumes the caller exists there. A
     * receiver with no row there is called at the number stored after its name.
     */
    private void callSigle(final int receiverId, String[] names) {

        final Activity current = (Activity) getActivity();

        DbHelper<UserDbBean> userBean = new DbHelper<UserDbBean>();
        List<UserDbBean> users = userBean.queryForEq(current, UserDbBean.class, "userid", getCurrent().getUserid());

        List<UserDbBean> receiver = userBean.queryForEq(getActivity(), UserDbBean.class, "userid", receiverId);

        // Shown before the request; both callbacks call T.hideLoading before reporting the
        // outcome.
        T.showLong(current, "正在发起呼叫...");
        CallSimpleRequestDto request = new CallSimpleRequestDto();
        request.setUserid(getCurrent().getUserid());
        request.setInitiator(users.get(0).getMobile());
        request.setReceiver(receiver.isEmpty() ? names[1] : receiver.get(0).getMobile());

        SaaSClient.callSimple(current, request, new HttpResponseHandler<CallSimpleResponseDto>() {
            @Override
            public void onSuccess(CallSimpleResponseDto result) {

                T.hideLoading();

                // Error "001" gets its own message; any other error code is shown as is after the
                // generic prefix.
                if (result.isSuccess()) {
                    T.showLong(current, "已发起呼叫，请注意接听来电！");

                } else if (result.getError().equals("001")) {
                    T.showLong(current, "您本月通话时长已用完，请下月再使用");
                }
                else {
                    T.showLong(current, "发起呼叫出错："+result.getError());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();

                // Failures carrying the no-network status code show the shared no-network message;
                // any other failure shows a generic busy message through the application context.
                if(code == SharedPreferencesConstant.NoNetworkStatusCode) {

                    T.showLong(current, SharedPreferencesConstant.NoNetworkMessage);
                }
                else {

                    T.showLong(current.getApplicationContext(), "系统繁忙，请稍后再试...");
                }
            }
        });
    }

    /**
     * Called on redial, so each redial appends a new entry rather than updating the tapped one.
     */
    private void startMeeting(Integer[] integers, boolean isMeeting, String[] names) {

        final Activity current = getActivity();
        // Logged as UCActivity logs it; only a conference reaches the server, as there.
        CallLogBean log = sp.getObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), CallLogBean.class);
        // One value is appended to each of the six lists to keep them aligned: info label, names,
        // ids, current time, type 0 for a meeting or 1 otherwise, and an empty icon.
        log.getInfos().add(isMeeting ? "多方视频" : "电话会议");
        log.getNames().add(names);
        log.getUserIds().add(integers);
        log.getTimes().add(new Date());
        log.getTypes().add(isMeeting ? 0 : 1);
        log.getIcons().add("");
        sp.setObject(SharedPreferencesConstant.CallLog + "_" + getCurrent().getUserid(), log);
        // Refreshes the list so the new entry appears at the top before any request is sent.
        initCallLogView();
        // A meeting is only logged; the conference request below runs only when isMeeting is
        // false.
        if (isMeeting) {
            return;
        }
        ArrayList<String> moblies = new ArrayList<String>();
        // Participants with no row in the local user table are left out of the receivers, so the
        // array can be shorter than integers.
        for (Integer userid : integers) {
            UserDbBean user = getUser(userid);
            if (user != null) {
                moblies.add(user.getMobile());
            }
        }
        T.showLong(current, "正在发起呼叫...");
        CallConferenceRequestDto request = new CallConferenceRequestDto();
        request.setUserid(getCurrent().getUserid());
        // The initiator's mobile comes from the current user's row in the local user table.
        request.setInitiator(getUser(getCurrent().getUserid()).getMobile());
        request.setReceiver(moblies.toArray(new String[moblies.size()]));
        // The title is every name joined by commas, not the shortened form join builds for the
        // list.
        request.setTitle(TextUtils.join(",", names));
        SaaSClient.callConference(current, request, new HttpResponseHandler<CallConferenceResponseDto>() {
            @Override
            public void onSuccess(CallConferenceResponseDto result) {
                T.hideLoading();
                if (result.isSuccess()) {
                    T.showLong(current, "已发起会议，请注意接听来电！");
                } else {
                    T.showLong(current, "发起呼叫出错：" + result.getError());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(current, SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    T.showLong(current.getApplicationContext(), "系统繁忙，请稍后再试...");
                }
            }
        });
    }
}
