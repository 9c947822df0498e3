/*
 * Shows the detail of one enterprise app subscription, passed in as the serialized "data" extra.
 * The header is filled at once from that item: image, name, product code and the license count of
 * the package whose dates are in effect. initData then asks the server for install details and
 * writes the auth count and status text. It splits the returned apply records into purchase and
 * authorization lists and stores them in static fields of TabFragmentEA. Only after that does
 * initTabs build the three tab buttons and the ViewPager, and each page fragment is made from a
 * tab title and the same item.
 */
package com.zalletia.saas.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AppOrderApplyDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppInstallDetailResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseBusinessPackageResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.AppManageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 企业应用-订购关系-详情
 */
public class EnterpriseAppDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate and read by initViews, initData and every fragment the adapter creates.
     */
    private AppManageModel item;

    private Paint mPaint = new Paint();

    private ImageView ivAppImg;
    private TextView tvAppName;
    private TextView tvStatus;
    private TextView tvEcPrdCode;
    private TextView tvLicense;
    /**
     * Stays empty until the detail request succeeds, then shows the auth count followed by "人".
     */
    public  TextView tvAuthNum;


    /**
     * One button per entry of mTitles, created in initTabs; array index equals pager position.
     */
    private Button[] mBtnTabs; // 标签按钮数组
    private TabWidget mTabWidget;// tab子标签
    private ViewPager mViewPager;//viewpager
    private PagerAdapter mPagerAdapter; //pager适配器
    private String[] mTitles; //标签页名称

    /**
     * Fully opaque black, used for unselected tab text.
     */
    private static final int COLOR_TEXT_NORMAL = 0xFF000000; //黑色
    /**
     * Text color of the selected tab.
     */
    private static final int COLOR_INDICATOR_COLOR = Color.rgb(20, 152, 213); //蓝色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "订购关系详情");
        setContentView(R.layout.activity_enterpriseappdetail);
        item=(AppManageModel)getIntent().getSerializableExtra("data");
        // The order here fixes the tab indexes: 0 current package, 1 purchase records, 2
        // authorization records, used by the click listener and the adapter alike.
        mTitles = new String[]{"当前套餐", "购买记录", "授权记录"};
        mBtnTabs=new Button[mTitles.length];
        // initViews must run before initData, because the load callback writes to views that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initViews(){
        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        ivAppImg = (ImageView) findViewById(R.id.enterpriseappdetail_appimg);
        tvAppName = (TextView) findViewById(R.id.enterpriseappdetail_appname);
        tvStatus = (TextView) findViewById(R.id.enterpriseappdetail_appstatus);
        tvEcPrdCode = (TextView) findViewById(R.id.enterpriseappdetail_ecprdcode);
        tvLicense = (TextView) findViewById(R.id.enterpriseappdetail_license);
        tvAuthNum = (TextView) findViewById(R.id.enterpriseappdetail_authnum);
        mTabWidget = (TabWidget) findViewById(R.id.tabWidget1);

        AsynImageLoader loader = new AsynImageLoader();
        String fileName = MD5Util.MD5(item.getImg());
        // Cache path is the app files dir subfolder AppImgs/<appid>, with the MD5 of the image URL
        // as file name, so each distinct URL maps to its own file per app.
        String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + item.getAppid()).getPath() + "/" + fileName;
        loader.showImageAsyn2(this, ivAppImg, localpath, item.getImg(), R.drawable.icon_loading);



        tvAppName.setText(item.getName());
        // Placeholder shown until onSuccess maps the server status code.
        tvStatus.setText("正常");
        tvEcPrdCode.setText(item.getEcprdcode());
        // Both are cleared here; the license is filled by the loop below and the auth count by the
        // detail request.
        tvLicense.setText("");
        tvAuthNum.setText("");
        if(item.getEbps()!=null&&item.getEbps().size()>0){
            for(EnterpriseBusinessPackageResponseDto pack:item.getEbps()){
                try{
                    /** 根据生效日期和失效日期判断具体状态 */
                    SimpleDateFormat sdformat=new SimpleDateFormat("yyyy-MM-dd");
                    Date beginTime=sdformat.parse(pack.getBegin());
                    Date endTime=sdformat.parse(pack.getEnd());
                    /** 默认状态为:已生效 */
                    String status="已生效";
                    Date now=new Date();
                    // Status rules, checked in order: end not after begin (equal dates too) gives
                    // cancelled; begin in the future gives not yet effective; end not after now
                    // gives expired; anything else, begin at or before now and end later, stays
                    // effective. Example: begin and end both in the past pass the first check,
                    // fail the second and match the third, so expired.
                    if(endTime.after(beginTime)==false){
                        status="已取消";
                    } else if(beginTime.after(now)==true&&endTime.after(now)==true){
                        /** 未生效 */
                        status="未生效";
                    } else if(endTime.after(now)==false){
                        status="已过期";
                    }
                    // Only an effective package writes its license; if several are effective the
                    // last one in the list wins, and if none is, the field stays empty.
                    if(status.equals("已生效")){
                        tvLicense.setText(String.valueOf(pack.getLicense()));
                    }
                }catch (Exception e){
                    // A date that fails to parse skips just that package; the loop goes on with
                    // the next one.
                    L.e("BaseActivity",e.toString());
                }
            }
        }
    }

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets every tab to black text with the bottom-border background before highlighting
            // the tapped one, so exactly one tab is blue.
            for (Button btn : mBtnTabs) {
                btn.setTextColor(COLOR_TEXT_NORMAL);
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_border_bottom));
            }
            if (v == mBtnTabs[0]) {
                mViewPager.setCurrentItem(0);
                mBtnTabs[0].setTextColor(COLOR_INDICATOR_COLOR);
            } else if (v == mBtnTabs[1]) {
                mViewPager.setCurrentItem(1);
                mBtnTabs[1].setTextColor(COLOR_INDICATOR_COLOR);
            } else if (v == mBtnTabs[2]) {
                mViewPager.setCurrentItem(2);
                mBtnTabs[2].setTextColor(COLOR_INDICATOR_COLOR);
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the TabWidget and button colors in step when the page is changed by swiping,
            // not only by tapping.
            mTabWidget.setCurrentTab(position);
            for (Button btn : mBtnTabs) {
                btn.setTextColor(COLOR_TEXT_NORMAL);
                btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_border_bottom));
            }
            // position is always 0 to 2 here, because the adapter count equals mTitles.length,
            // which is also the length of mBtnTabs.
            mBtnTabs[position].setTextColor(COLOR_INDICATOR_COLOR);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Called only from the detail request's onSuccess, so tabs and pages exist only after the data
     * has loaded; on failure the screen keeps just the header.
     */
    private void initTabs(){
        mTabWidget = (TabWidget) findViewById(R.id.tabWidget1);
        // The three buttons take the place of the stock tab strip.
        mTabWidget.setStripEnabled(false);

        mBtnTabs[0] = new Button(this);
        mBtnTabs[0].setFocusable(true);
        mBtnTabs[0].setText(mTitles[0]);
        // Tab 0 starts selected, so it gets the blue text and keeps its plain white background
        // without the border drawable.
        mBtnTabs[0].setTextColor(COLOR_INDICATOR_COLOR);
        mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.white));
        mBtnTabs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTabWidget.addView(mBtnTabs[0]);

        mBtnTabs[0].setOnClickListener(mTabClickListener);

        mBtnTabs[1] = new Button(this);
        mBtnTabs[1].setFocusable(true);
        mBtnTabs[1].setText(mTitles[1]);
        mBtnTabs[1].setTextColor(COLOR_TEXT_NORMAL);
        mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.white));
        // This drawable replaces the white color set just above, giving unselected tabs the
        // bottom-border look.
        mBtnTabs[1].setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_border_bottom));
        mBtnTabs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTabWidget.addView(mBtnTabs[1]);
        mBtnTabs[1].setOnClickListener(mTabClickListener);

        mBtnTabs[2] = new Button(this);
        mBtnTabs[2].setFocusable(true);
        mBtnTabs[2].setText(mTitles[2]);
        mBtnTabs[2].setTextColor(COLOR_TEXT_NORMAL);
        mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.white));
        mBtnTabs[2].setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_border_bottom));
        mBtnTabs[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTabWidget.addView(mBtnTabs[2]);
        mBtnTabs[2].setOnClickListener(mTabClickListener);

        // The adapter is attached only here, after the static record lists have been set, so the
        // fragments it creates can see them.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mTabWidget.setCurrentTab(0);
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position from its title and the shared subscription
            // item.
            return TabFragmentEA.newInstance(mTitles[position], item);
        }
        @Override
        public int getCount() {
            return mTitles.length;
        }
    }

    private void initData() {
        // The loading indicator is hidden in both onSuccess and onFailure.
        T.showLoading(this, "正在加载数据...");
        try {
            SaaSClient.getEnterpriseAppDetail(this, item.getEnterpriseAppInstallId(), item.getEcprdcode(), new HttpResponseHandler<EnterpriseAppInstallDetailResponseDto>() {
                @Override
                public void onSuccess(EnterpriseAppInstallDetailResponseDto result) {
                    String strnum=String.valueOf(result.getAuthNum());
                    /** 设置授权人数 */
                    tvAuthNum.setText(strnum+"人");
                    /** 状态映射 */
                    int status=result.getStatus();
                    String statusstr="正常";
                    // Codes 3 and 5 both map to paused; any code outside 0 to 5 keeps the default
                    // "正常".
                    switch (status){
                        /** 正常 */
                        case 0:
                            statusstr="正常";
                            break;
                        /** 注销申请 */
                        case 1:
                            statusstr="注销申请";
                            break;
                        /** 预注销 */
                        case 2:
                            statusstr="预注销";
                            break;
                        /** 暂停 */
                        case 3:
                            statusstr="暂停";
                            break;
                        /** 已停用 */
                        case 4:
                            statusstr="已停用";
                            break;
                        /** 暂停 */
                        case 5:
                            statusstr="暂停";
                            break;
                        default:break;
                    }
                    tvStatus.setText(statusstr);

                    /** 处理申请记录 */
                    List<AppOrderApplyDto> applydtos=result.getApplys();
                    /** 过滤掉申请状态为2的记录 */
                    List<AppOrderApplyDto> tmpapplys=new ArrayList<AppOrderApplyDto>();
                    for(AppOrderApplyDto p:applydtos){
                        // Records with apply status 2 are dropped before the split, so they appear
                        // in neither tab.
                        if(p.getApplyStatus()!=2){
                            tmpapplys.add(p);
                        }
                    }
                    /** 购买记录 : 申请类型0、1、2、5、6、7 */
                    List<AppOrderApplyDto> orderapplys=new ArrayList<AppOrderApplyDto>();
                    for(AppOrderApplyDto p:tmpapplys){
                        // Types 0, 1, 2, 5, 6 and 7 go to purchase records and types 3 and 4 to
                        // authorization records; any other type is left out of both. Example: type
                        // 3 with status 0 goes to authorization, while type 1 with status 2 was
                        // already dropped above.
                        if(p.getApplyType()==0||
                                p.getApplyType()==1||
                                p.getApplyType()==2||
                                p.getApplyType()==5||
                                p.getApplyType()==6||
                                p.getApplyType()==7
                                ){
                            orderapplys.add(p);
                        }
                    }
                    /** 授权记录 : 申请类型3、4 */
                    List<AppOrderApplyDto> authapplys=new ArrayList<AppOrderApplyDto>();
                    for(AppOrderApplyDto p:tmpapplys){
                        if(p.getApplyType()==3||p.getApplyType()==4){
                            authapplys.add(p);
                        }
                    }
                    // These static lists must be set before initTabs creates the adapter.
                    TabFragmentEA.orderapplys = orderapplys;
                    TabFragmentEA.authapplys = authapplys;

                    initTabs();
                    T.hideLoading();
                }
                @Override
                public void onFailure(int code, String error) {
                    T.hideLoading();
                    // A no-network code gets the shared message; any other failure shows a busy
                    // message with the server error appended.
                    if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                        T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                    } else {
                        T.showLong(EnterpriseAppDetailActivity.this, "系统繁忙，请稍后再试..." + error);
                    }
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity", e.toString());
        }
    }
}
