/*
 * Hosts a three-tab order screen whose pager pages are TabFragmentOrder instances built from the
 * current enterprise's application list. onCreate sets the titles, binds the views and calls
 * initData, whose reply, success or failure, builds the tab buttons and the first adapter.
 * onResume and tab clicks call RefreshData, which fetches the list again, installs a fresh adapter
 * and selects the page matching the action string. TabFragmentOrder.enterpriseid is set before
 * each adapter is built, and the show flag keeps overlapping requests from showing the loading
 * indicator twice.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EnterpriseApplyDto;
import com.zalletia.saas.remote.dtos.EnterpriseApplyResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.MyViewPager;

import java.util.List;

public class OrderManageActivity extends BaseActivity {
    //上下文
    public static Context context;
    /**
     * Reset to -1 in onCreate; it is not read within this class.
     */
    public static int postion;
    //企业申请单list
    private List<EnterpriseApplyDto> allapplys;

    //fragment相关
    private String[] mTitles;
    /**
     * One button per title, sized from mTitles, so index 0 to 2 lines up with the tabs and pager
     * pages.
     */
    private Button[] mBtnTabs;
    private MyViewPager mViewPager;
    private TabWidget mTabWidget;
    private MyPagerAdapter mPagerAdapter;

    //dialog相关
    private boolean show =true;

    /**
     * One of "all", "pay" or "try", naming the tab RefreshData selects; it starts as "all" and
     * changes on tab clicks.
     */
    private String action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "我的订单");
        this.setContentView(R.layout.activity_ordermanage);
        // The title order fixes the mapping: index 0 is "all", 1 is "pay" and 2 is "try", as used
        // by the click listener and RefreshData.
        mTitles = new String[]{ "全部订单", "支付订单", "试用订单"};
        action="all";
        mBtnTabs = new Button[mTitles.length];
       initViews();
        initData();
        postion = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because action is set to "all" in onCreate, this refresh runs on every resume, including
        // the first one right after onCreate, while initData's request is still pending.
        if(!TextUtils.isEmpty(action))
            RefreshData(action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 初始化本地控件
     */
    private void initViews() {
        mViewPager = (MyViewPager) findViewById(R.id.activity_ordermanage_viewPager);
        // Swiping is turned off, so pages change only through tab clicks and RefreshData.
        mViewPager.setScrollble(false);
        mTabWidget = (TabWidget) findViewById(R.id.activity_ordermanage_tabWidget);
    }

    /**
     * 初始化Tab栏
     */
    private void initTabs() {
        //设置Tab上标题
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setCornerRadius(15.0f);
        mTabWidget.setStripEnabled(false);
        mBtnTabs[0] = new Button(this);
        mBtnTabs[0].setBackgroundDrawable(gradientDrawable1);
        mBtnTabs[0].setText(mTitles[0]);
        mBtnTabs[0].setTextColor(getResources().getColorStateList(R.color.title_background));
        mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.white));
        mBtnTabs[0].setTextSize(15f);
        mTabWidget.addView(mBtnTabs[0]);
        mBtnTabs[0].setOnClickListener(mTabClickListener);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        mBtnTabs[1] = new Button(this);
        mBtnTabs[1].setBackgroundDrawable(gradientDrawable3);
        mBtnTabs[1].setFocusable(true);
        mBtnTabs[1].setText(mTitles[1]);
        mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.white));
        mBtnTabs[1].setTextSize(15f);
        mTabWidget.addView(mBtnTabs[1]);
        mBtnTabs[1].setOnClickListener(mTabClickListener);
        GradientDrawable gradientDrawable5 = new GradientDrawable();
        mBtnTabs[2] = new Button(this);
        mBtnTabs[2].setBackgroundDrawable(gradientDrawable5);
        mBtnTabs[2].setFocusable(true);
        mBtnTabs[2].setText(mTitles[2]);
        mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.white));
        mBtnTabs[2].setTextSize(15f);
        mTabWidget.addView(mBtnTabs[2]);
        mBtnTabs[2].setOnClickListener(mTabClickListener);

        // Built after allapplys is assigned, so getItem passes the fetched list to each fragment.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        //viewPaper页面改变时导航条响应,Tab改变
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mTabWidget.setCurrentTab(0);
     }

    /**
     * 初始化数据（HTTP连接服务端查询）
     */
    private void initData() {
        if (show){
            T.showLoading(OrderManageActivity.this, "正在加载数据...");
            show = false;
        }
        SaaSClient.getEnterpriseApplys(this, getCurrent().getEid(), new HttpResponseHandler<EnterpriseApplyResponseDto>() {
            @Override
            public void onSuccess(EnterpriseApplyResponseDto result) {
                T.hideLoading();
                show = true;
                // The enterprise id is stored on TabFragmentOrder before initTabs creates the
                // adapter, so the new fragments can use it.
                allapplys = result.getApplys();
                TabFragmentOrder.enterpriseid = getCurrent().getEid();
                initTabs();
            }

            @Override
            public void onFailure(int code, String error) {
                T.hideLoading();
                if(code == SharedPreferencesConstant.NoNetworkStatusCode){
                    T.showLong(OrderManageActivity.this.getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                }else{
                    T.showLong(OrderManageActivity.this.getApplicationContext(), "系统繁忙，请稍后再试..." + error);
                }
                // On failure the tabs are still built, with allapplys left as it was, so the pages
                // open with no fetched list.
                TabFragmentOrder.enterpriseid = getCurrent().getEid();
                initTabs();
            }
        });
    }

    /**
     * tab顶部刷新加载数据
     * @param action
     */
    private void RefreshData(final String action){
        if (show){
            T.showLoading(OrderManageActivity.this, "正在加载数据...");
            show = false;
        }
        SaaSClient.getEnterpriseApplys(OrderManageActivity.this, getCurrent().getEid(), new HttpResponseHandler<EnterpriseApplyResponseDto>() {
            @Override
            public void onSuccess(EnterpriseApplyResponseDto result) {
                T.hideLoading();
                show = true;
                allapplys = result.getApplys();
                TabFragmentOrder.enterpriseid = getCurrent().getEid();
                // A new adapter makes the pager build its pages again through getItem, now with
                // the refreshed list.
                mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                // Selects the tab and page for the requested action; any other string leaves the
                // selection to the new adapter's default.
                switch (action) {
                    case "all":
                        mTabWidget.setCurrentTab(0);
                        mViewPager.setCurrentItem(0);
                        break;
                    case "pay":
                        mTabWidget.setCurrentTab(1);
                        mViewPager.setCurrentItem(1);
                        break;
                    case "try":
                        mTabWidget.setCurrentTab(2);
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure the existing adapter and page are kept and only the message is shown.
                T.hideLoading();
                show = true;
                if(code == SharedPreferencesConstant.NoNetworkStatusCode){
                    T.showLong(OrderManageActivity.this.getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                }else{
                    T.showLong(OrderManageActivity.this.getApplicationContext(), "系统繁忙，请稍后再试...");
                }
                TabFragmentOrder.enterpriseid = getCurrent().getEid();
            }
        });
    }


    /**
     *fragment点击事件逻辑以及颜色转换逻辑
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tab text is first reset to black, then the clicked one is highlighted, so
            // exactly one tab is coloured.
            for(Button btn:mBtnTabs){
                btn.setTextColor(getResources().getColor(R.color.black));
            }
            if (v == mBtnTabs[0]) {
                action = "all";
                // The page switches at once, and RefreshData selects the same page again once its
                // reply rebuilds the adapter.
                mViewPager.setCurrentItem(0);
                RefreshData("all");
                mBtnTabs[0].setTextColor(getResources().getColor(R.color.title_background));
            } else if (v == mBtnTabs[1]) {
                action = "pay";
                mViewPager.setCurrentItem(1);
                RefreshData("pay");
                mBtnTabs[1].setTextColor(getResources().getColor(R.color.title_background));
            } else if (v == mBtnTabs[2]) {
                action = "try";
                mViewPager.setCurrentItem(2);
                RefreshData("try");
                mBtnTabs[2].setTextColor(getResources().getColor(R.color.title_background));
            }
        }
    };

    /**
     * viewpager逻辑
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab widget's selection in step with the current pager page.
            mTabWidget.setCurrentTab(arg0);
            for (Button button:mBtnTabs){
            }
        }
    };

    /**
     * Page count comes from mTitles, giving three pages; each page gets its position's title and
     * the current application list.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return TabFragmentOrder.newInstance(mTitles[position], allapplys);
        }
        @Override
        public int getCount() {
            return mTitles.length;
        }
    }
}
