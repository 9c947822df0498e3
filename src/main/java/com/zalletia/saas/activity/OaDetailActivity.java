/*
 * Displays one pending workflow item, received through the intent as a PendingAffairDetail, as a
 * read-only detail screen. onCreate fills the shared header from that object, shows the time
 * elapsed since the node start date and names the first node still "办理中". It then starts a worker
 * thread that calls Pushhttp.saveJSON218, stores the returned text in viewFields and posts message
 * 0 to handler. On the main thread, handler parses that text as a JSON array and, keyed on the
 * process name, fills one of four form panels. For "报销单" it also builds a list of expense rows.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.net.OAJSONObject;
import com.zalletia.saas.net.Pushhttp;
import com.zalletia.saas.remote.dtos.PendingAffairDetail;
import com.zalletia.saas.util.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OaDetailActivity extends BaseActivity{

    /**
     * Read from the "PendingAffairDetail" intent extra in onCreate, and every later step depends
     * on it. A missing extra leaves it null, so the first getProcessName call throws a
     * NullPointerException.
     */
    PendingAffairDetail pendingAffairDetail;
    /**
     * Header views shared by every process type. tv_name, departments and tv are label views whose
     * text onCreate changes per process type, so the same slots carry different data; for "报销单",
     * name shows the date.
     */
    TextView taskid,creatername,start_time,currentstep,duration,startRemark,name,department,job,departments,tv,tv_name;
    private SimpleAdapter simpleAdapter;

    //请假单
    private TextView start_time_leave,end_time_leave,alltimeday,alltime_h,leave_category,Leave_reson;
    //加补班申请表
    private TextView reson,time1,time2,alltime;
    //出差申请单
    private TextView transport,start_time_business,end_time_business,count_day,business_trip;
    //报销单
    private TextView money,bank,to_money,all_money1,all_money2;

    /**
     * Panels for the four handled forms. onCreate makes at most one of them visible, chosen by an
     * exact match on the process name.
     */
    LinearLayout leave,ll_overtime,official_business,reimburse;


    /**
     * Shows the expense rows of "报销单" through the adapter that handleMessage builds.
     */
    private ListView lv_reimburse;
    /**
     * Rows collected while the response is parsed. It is created at the end of onCreate, before
     * handleMessage can run, and the adapter's getCount and getView read it live.
     */
    private List<Project> projectList;
    private int count;
    /**
     * One reusable row object per expense slot, 1 to 5. The parser writes item, purpose and amount
     * into it in place and adds the object itself to projectList.
     */
    Project project1 = new Project();
    Project project2 = new Project();
    Project project3 = new Project();
    Project project4 = new Project();
    Project project5 = new Project();
    /**
     * Raw JSON text, written by networkTask on the worker thread. handler reads it only when
     * handling the message that the worker posts after the write.
     */
    private String viewFields;
    /**
     * Payee account view for "报销单", looked up in onCreate with the other expense fields.
     */
    private TextView to_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the extra to have been stored as a PendingAffairDetail.
        pendingAffairDetail  = (PendingAffairDetail) getIntent().getSerializableExtra("PendingAffairDetail");

        // The title is the process name followed by "详情".
        CommonTitleBar.getTitleBar(this, pendingAffairDetail.getProcessName() + "详情");
        setContentView(R.layout.activity_oadetail);

        leave = (LinearLayout) findViewById(R.id.leave);
        official_business = (LinearLayout) findViewById(R.id.official_business);
        reimburse = (LinearLayout) findViewById(R.id.reimburse);
        ll_overtime = (LinearLayout) findViewById(R.id.ll_overtime);
        tv_name = (TextView) findViewById(R.id.tv_name);
        departments = (TextView) findViewById(R.id.departments);
        tv = (TextView) findViewById(R.id.tv);

        // Each check compares the whole process name exactly. A name matching none of the four
        // strings leaves every panel at its layout visibility, while the header is still filled.
        if(pendingAffairDetail.getProcessName().equals("出差申请单")) {
        	official_business.setVisibility(View.VISIBLE);
        	// For "出差申请单" the header slots are relabelled: the department slot becomes "申请日期" and
        	// the other label becomes "部门". This matches handler, which writes the application
        	// date into department and the department into job.
        	departments.setText("申请日期");
        	tv.setText("部门");
        }
        if(pendingAffairDetail.getProcessName().equals("加补班申请表")) {
        	ll_overtime.setVisibility(View.VISIBLE);
        }
        if(pendingAffairDetail.getProcessName().equals("请假单")) {
        	leave.setVisibility(View.VISIBLE);
        }
        if(pendingAffairDetail.getProcessName().equals("报销单")) {
        	reimburse.setVisibility(View.VISIBLE);
        	// Relabels the name slot so handler can put the "日期" field there. The "姓名" and "申请人"
        	// branches skip "报销单", so they cannot overwrite it.
        	tv_name.setText("日期");
        }
        //表头
        taskid = (TextView) findViewById(R.id.taskid);
        creatername = (TextView) findViewById(R.id.creatername);
        start_time = (TextView) findViewById(R.id.start_time);
        currentstep = (TextView) findViewById(R.id.currentstep);
        duration = (TextView) findViewById(R.id.duration);
        startRemark = (TextView) findViewById(R.id.startRemark);
        name = (TextView) findViewById(R.id.name);
        department = (TextView) findViewById(R.id.department);
        job = (TextView) findViewById(R.id.job);
        taskid.setText(pendingAffairDetail.getProcessInstanceName());
        creatername.setText(pendingAffairDetail.getPiCreatorName());
        // Keeps the text before the first space, which is the date part of a "yyyy-MM-dd HH:mm:ss"
        // value. A value with no space is shown whole.
        start_time.setText(pendingAffairDetail.getNodeStartDate().split(" ")[0]);
        startRemark.setText(pendingAffairDetail.getStartRemark());
        String starttime = pendingAffairDetail.getNodeStartDate();
        Log.i("test", "starttime===============" + starttime);

        // The pattern must match the node start date. On a ParseException the duration view keeps
        // its layout text and only the stack trace is printed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startdate = simpleDateFormat.parse(starttime);
            Date currdate = new Date();
            // Elapsed milliseconds from node start to now, split by integer division into whole
            // days, leftover hours and leftover minutes. Example: 95,400,000 ms gives days = 1,
            // hours = 9,000,000 / 3,600,000 = 2 and minutes = 1,800,000 / 60,000 = 30, shown as
            // "1天2小时30分".
            long times = currdate.getTime() - startdate.getTime();
            long days = times/(1000 * 60 * 60 * 24);
            long hours =(times-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minutes=(times-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
            // Comparing with "0" is a zero test, and only the first zero part in the order days,
            // hours, minutes is dropped. For example, 0 days, 0 hours and 5 minutes gives "0小时5分",
            // and 2 days, 0 hours and 0 minutes gives "2天0分". A start time thirty minutes in the
            // future gives "0小时-30分".
            if((days+"").equals("0")) {
                duration.setText(hours+"小时"+minutes+"分");
            } else if((hours+"").equals("0")) {
                duration.setText(days+"天"+minutes+"分");
            } else if((minutes+"").equals("0")) {
                duration.setText(days+"天"+hours+"小时");
            } else {
                duration.setText(days+"天"+hours+"小时"+minutes+"分");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Scans node instances in list order and shows the node name of the first one whose first
        // task instance is "办理中". If none matches, currentstep keeps its layout text. Each node
        // instance needs at least one task instance, because get(0) is called unconditionally.
        for(int i = 0;i<pendingAffairDetail.getNodeInstances().size();i++) {
            if(pendingAffairDetail.getNodeInstances().get(i).getTaskInstances().get(0).getState().equals("办理中")) {
                currentstep.setText(pendingAffairDetail.getNodeInstances().get(i).getTaskInstances().get(0).getNodeName());
                break;
            }
        }
        // The worker starts before the form views below are looked up. handler runs on the main
        // thread, so it cannot handle the message until onCreate has returned and every view and
        // projectList are set.
        new Thread(networkTask).start();

        //请假单
        start_time_leave = (TextView) findViewById(R.id.start_time_leave);
        end_time_leave = (TextView) findViewById(R.id.end_time_leave);
        alltimeday = (TextView) findViewById(R.id.alltimeday);
        alltime_h = (TextView) findViewById(R.id.alltime_h);
        leave_category = (TextView) findViewById(R.id.leave_category);
        Leave_reson = (TextView) findViewById(R.id.Leave_reson);
        //加补班申请表
        reson = (TextView) findViewById(R.id.reson);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        alltime = (TextView) findViewById(R.id.alltime);
        //出差申请单
        transport = (TextView) findViewById(R.id.transport);
        start_time_business = (TextView) findViewById(R.id.start_time_business);
        end_time_business = (TextView) findViewById(R.id.end_time_business);
        count_day = (TextView) findViewById(R.id.count_day);
        business_trip = (TextView) findViewById(R.id.business_trip);
        //报销单
        money = (TextView) findViewById(R.id.money);
        bank = (TextView) findViewById(R.id.bank);
        to_money = (TextView) findViewById(R.id.to_money);
        to_account = (TextView) findViewById(R.id.to_account);
        all_money1 = (TextView) findViewById(R.id.all_money1);
        all_money2 = (TextView) findViewById(R.id.all_money2);
        lv_reimburse = (ListView) findViewById(R.id.lv_reimburse);

        //初始化变量
        count = 0;
        projectList = new ArrayList<Project>();
    }
    /**
     * Runs on the worker started in onCreate and touches no views. It hands its result over only
     * through viewFields and message 0.
     */
    Runnable networkTask=new Runnable(){
        @Override
        public void run() {
            viewFields = Pushhttp.saveJSON218(pendingAffairDetail.getId()+"","m", getCurrent().getUsername() + "@" + getCurrent().getEid()+".com");
            // Posted after viewFields has been assigned, whatever value it got.
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Created with the no-argument constructor while the activity object is constructed. It is
     * therefore bound to the main thread's looper, so handleMessage may update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled; any other message does nothing.
            switch (msg.what) {
                case 0:
                    // An empty or null response leaves every form view at its layout text.
                    if(!TextUtils.isEmpty(viewFields)) {
                        JSONArray json = null;
                        try {
                            // The response must be a JSON array of objects, each carrying a "name"
                            // label and a "values" string.
                            json = new JSONArray(viewFields);
                            for (int i = 0; i < json.length(); i++) {
                                // Each element is parsed again from its string form into an
                                // OAJSONObject, and both keys are read through its getString.
                                OAJSONObject jsonInfo = new OAJSONObject(json.get(i).toString());
                                Log.i("test", "jsonInfo=======" + jsonInfo.getString("name"));
                                Log.i("test", "jsonInfo=======" + jsonInfo.getString("values"));
                                // Fields are matched on the exact label text. Each element is
                                // tested against every branch, so one element can fill several
                                // views. When a label repeats, the later element's text replaces
                                // the earlier one.
                                if (jsonInfo.getString("name").equals("姓名") && !pendingAffairDetail.getProcessName().equals("报销单")) {
                                    if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                        // The displayed text is the part between the first and
                                        // second double quote in "values". For example, ["张三"]
                                        // yields 张三. A non-empty value with no double quote throws
                                        // ArrayIndexOutOfBoundsException, which is caught below and,
                                        // like a JSONException, abandons the remaining elements.
                                        name.setText(jsonInfo.getString("values").split("\"")[1]);
                                    }
                                }
                                // Writes to the same name view as "姓名" and also relabels the slot
                                // "申请人". Whichever of the two elements comes later sets the text.
                                if (jsonInfo.getString("name").equals("申请人") && !pendingAffairDetail.getProcessName().equals("报销单")) {
                                    if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                        name.setText(jsonInfo.getString("values").split("\"")[1]);
                                        tv_name.setText("申请人");
                                    }
                                }
                                // Any of the three labels fills job, except for "出差申请单", where job
                                // holds the department instead.
                                if (jsonInfo.getString("name").equals("岗位") || jsonInfo.getString("name").equals("职位") || jsonInfo.getString("name").equals("职务")) {
                                    if(!TextUtils.isEmpty(jsonInfo.getString("values"))&& !pendingAffairDetail.getProcessName().equals("出差申请单")){
                                        job.setText(jsonInfo.getString("values").split("\"")[1]);
                                    }
                                }
                                // For "出差申请单", "部门" goes to job, matching the relabelled header;
                                // for every other process it goes to department.
                                if (jsonInfo.getString("name").equals("部门")) {
                                	if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                		if(pendingAffairDetail.getProcessName().equals("出差申请单")) {
                                			job.setText(jsonInfo.getString("values").split("\"")[1]);
	                                	}else {
	                                		department.setText(jsonInfo.getString("values").split("\"")[1]);
	                                	}
                                	}
                                }
                                // Leave form: start and end time, day count, hour count, category
                                // and reason, each copied as the quoted text of its element.
                                if (pendingAffairDetail.getProcessName().equals("请假单")) {
                                    if (jsonInfo.getString("name").equals("开始请假时间")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            start_time_leave.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("结束请假时间")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            end_time_leave.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("总时间的天数")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            alltimeday.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("总时间的小时数")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            alltime_h.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("请假类别")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            leave_category.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("请假原因")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            Leave_reson.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                }
                                // Overtime labels include a space and a trailing 1, as in "时间 自1".
                                // They must match the form's labels character for character or the
                                // view stays unfilled.
                                if (pendingAffairDetail.getProcessName().equals("加补班申请表")) {
                                    if (jsonInfo.getString("name").equals("加班补调休事由")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            reson.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("时间 自1")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            time1.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("时间 至1")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            time2.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("总计时间1")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            alltime.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                }
                                if (pendingAffairDetail.getProcessName().equals("出差申请单")) {
                                    // For business trips the department view holds the application
                                    // date, under the label set in onCreate.
                                    if (jsonInfo.getString("name").equals("申请日期")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            department.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("交通工具")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            transport.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("开始出差时间")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            start_time_business.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("结束出差时间")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            end_time_business.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("天数")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            count_day.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("出差事由")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            business_trip.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                }
                                // Expense form: header fields go to single views. Fields 项目N, 用途N
                                // and 金额N, for N from 1 to 5, fill Project object N, which becomes
                                // one list row.
                                if (pendingAffairDetail.getProcessName().equals("报销单")) {
                                    // The date goes into the name slot, which onCreate labelled
                                    // "日期".
                                    if (jsonInfo.getString("name").equals("日期")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            name.setText(jsonInfo.getString("values").split("\"")[1]);
                                            Log.i("test", "name=========" + jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("报销形式（现金/转账）")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            money.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("转账开户行")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            bank.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("收款人姓名")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            to_money.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("收款人账号")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            to_account.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("报销总金额人民币（大写）")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            all_money1.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }
                                    if (jsonInfo.getString("name").equals("（小写）￥")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            all_money2.setText(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }

                                    //报销表格
                                    if (jsonInfo.getString("name").equals("项目1")) {
                                        // Name1/Value1 hold the item label and text, Name2/Value2
                                        // the purpose, and Name3/Value3 the amount. Each pair is
                                        // set only when the element's values text is non-empty.
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project1.setName1("项目1");
                                            project1.setValue1(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("用途1")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project1.setName2("用途1");
                                            project1.setValue2(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("金额1")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project1.setName3("金额1");
                                            project1.setValue3(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                        //项目1 不为空加入到集合中
                                        if(!TextUtils.isEmpty(project1.getValue1()))projectList.add(project1);
                                    }


                                    // Rows 2 to 5 repeat the pattern of row 1, each with its own
                                    // Project object and its own numbered labels.
                                    if (jsonInfo.getString("name").equals("项目2")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project2.setName1("项目2");
                                            project2.setValue1(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("用途2")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project2.setName2("用途2");
                                            project2.setValue2(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("金额2")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project2.setName3("金额2");
                                            project2.setValue3(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                        //项目2 不为空加入到集合中
                                        if(!TextUtils.isEmpty(project2.getValue1()))projectList.add(project2);
                                    }

                                    if (jsonInfo.getString("name").equals("项目3")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project3.setName1("项目3");
                                            project3.setValue1(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("用途3")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project3.setName2("用途3");
                                            project3.setValue2(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("金额3")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project3.setName3("金额3");
                                            project3.setValue3(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                        //项目3 不为空加入到集合中
                                        if(!TextUtils.isEmpty(project3.getValue1()))projectList.add(project3);
                                    }

                                    if (jsonInfo.getString("name").equals("项目4")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project4.setName1("项目4");
                                            project4.setValue1(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("用途4")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project4.setName2("用途4");
                                            project4.setValue2(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("金额4")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project4.setName3("金额4");
                                            project4.setValue3(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                        //项目4 不为空加入到集合中
                                        if(!TextUtils.isEmpty(project4.getValue1()))projectList.add(project4);
                                    }

                                    if (jsonInfo.getString("name").equals("项目5")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project5.setName1("项目5");
                                            project5.setValue1(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("用途5")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project5.setName2("用途5");
                                            project5.setValue2(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                    }if (jsonInfo.getString("name").equals("金额5")) {
                                        if(!TextUtils.isEmpty(jsonInfo.getString("values"))){
                                            project5.setName3("金额5");
                                            project5.setValue3(jsonInfo.getString("values").split("\"")[1]);
                                        }
                                        //项目5 不为空加入到集合中
                                        if(!TextUtils.isEmpty(project5.getValue1()))projectList.add(project5);
                                    }

                                    // Runs for every element of a "报销单" response, so the logged
                                    // count shows the list growing during the loop.
                                    Log.i("test", "project=============" + projectList.size());

                                    // Sits inside the element loop, so a new adapter is built and
                                    // set for each element of a "报销单" response, and the one built
                                    // for the last element stays. The data and mapping given to
                                    // SimpleAdapter are null, because getCount and getView are
                                    // overridden to read projectList directly.
                                    simpleAdapter = new SimpleAdapter(OaDetailActivity.this, null, R.layout.list_item_reimburse, null, null) {
                                        @Override
                                        public int getCount() {
                                            // Reads projectList on every call, so rows added after
                                            // setAdapter are counted without building a new
                                            // adapter.
                                            return projectList.size();
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            // Inflates a new row on each call and does not reuse
                                            // convertView.
                                            View view = getLayoutInflater().inflate(R.layout.list_item_reimburse, parent, false);
                                            TextView project = (TextView) view.findViewById(R.id.project);
                                            TextView task = (TextView) view.findViewById(R.id.task);
                                            TextView use = (TextView) view.findViewById(R.id.use);
                                            TextView foruse = (TextView) view.findViewById(R.id.foruse);
                                            // This local row cell shadows the activity's money
                                            // field; the header view is not touched here.
                                            TextView money = (TextView) view.findViewById(R.id.money);
                                            TextView formoney = (TextView) view.findViewById(R.id.formoney);

                                            // Fills six cells: the labels Name1 to Name3 go to
                                            // project, use and money, and the values Value1 to
                                            // Value3 go to task, foruse and formoney.
                                            if(projectList.get(position) != null) {
                                                project.setText(projectList.get(position).getName1());
                                                task.setText(projectList.get(position).getValue1());
                                                use.setText(projectList.get(position).getName2());
                                                foruse.setText(projectList.get(position).getValue2());
                                                money.setText(projectList.get(position).getName3());
                                                formoney.setText(projectList.get(position).getValue3());
                                            }
                                            return view;
                                        }
                                    };
                                    // Replaces any adapter set for an earlier element.
                                    lv_reimburse.setAdapter(simpleAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed array or element stops parsing at that point, and views
                            // filled by earlier elements keep their text.
                            e.printStackTrace();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
}
