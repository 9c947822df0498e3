/*
 * Hosts the main screen, where a row of four radio-button tabs built in code switches between the
 * message, call, work and contact fragments through FragmentTabAdapter. Each tab switch also sets
 * the title text and shows or hides a right-hand title button. A navigation drawer replaces a
 * container with a PlaceholderFragment, and that fragment calls onSectionAttached when it
 * attaches, setting mTitle for restoreActionBar. The arrays tabTitles, tabIcons, rightBackgrounds
 * and rightActions are all indexed by the same tab position, 0 to 3.
 */
package com.zalletia.saas.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.adapter.FragmentTabAdapter;
import com.zalletia.saas.fragment.CallFragment;
import com.zalletia.saas.fragment.LinkmanFragment;
import com.zalletia.saas.fragment.MessageFragment;
import com.zalletia.saas.fragment.WorkFragment;
import com.zalletia.saas.util.L;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG="TestActivity";
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Set in onCreate to the latest created instance. The title-button listeners use it as the
     * Context for starting activities.
     */
    public static Activity instance;
    /**
     * Filled in onCreate in the same order as tabTitles and handed to FragmentTabAdapter together
     * with the radio group.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTabAdapter tabAdapter;
    private RadioGroup rgs;
    private ImageView left_img,main_title_right;
    private TextView main_title;

    private String[] tabTitles = {
            "消息",
            "电话",
            "工作",
            "联系人"
    };
    private int[] tabIcons = {
            R.drawable.main_tab_btn_message,
            R.drawable.main_tab_btn_uc,
            R.drawable.main_tab_btn_work,
            R.drawable.main_tab_btn_addressbook
    };
    /**
     * The tab whose radio button starts checked.
     */
    private int defaultTab = 0;
    /**
     * A 0 entry pairs with a null rightActions slot, so that tab's right button is hidden and its
     * background is never applied.
     */
    private int[] rightBackgrounds=new int[]{0,R.drawable.button_add,0,R.drawable.button_edit};
    
    /**
     * Only slots 1 (call tab) and 3 (contact tab) are filled, in onCreate. The other tabs hide the
     * right button.
     */
    private View.OnClickListener[] rightActions=new View.OnClickListener[4];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_test);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the navigation drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        // Must be filled before initView, because initView passes this list to FragmentTabAdapter.
        fragments.add(new MessageFragment());
        fragments.add(new CallFragment());
        fragments.add(new WorkFragment());
        fragments.add(new LinkmanFragment());
        initView();
        // These are assigned after initView, which works because the checked-change listener reads
        // rightActions when a tab changes, not when it is registered.
        rightActions[1] = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(instance,UCActivity.class));
            }
        };
        rightActions[3] = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(instance,AddUserActivity.class));
            }
        };
    }
    private void initView() {
        main_title_right = (ImageView) findViewById(R.id.main_title_right);
        left_img = (ImageView) findViewById(R.id.main_title_left);
        main_title = (TextView) findViewById(R.id.main_title);
        // Screen width is split evenly across the tabs: 1080 px divided by 4 tabs gives each tab
        // 270 px.
        int width=this.getResources().getDisplayMetrics().widthPixels;
        rgs = (RadioGroup) findViewById(R.id.main_radio);

        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton tab = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tabmenu_radiobutton, null);
            tab.setText(tabTitles[i]);
            // The view id equals the array index, so checkedId values 0–3 line up with tabTitles
            // and the other per-tab arrays.
            tab.setId(i);
            Resources res = getResources();
            Drawable img_off = res.getDrawable(tabIcons[i]);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first or the icon would not appear.
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            tab.setCompoundDrawables(null, img_off, null, null);
            if (i == defaultTab) {
                tab.setChecked(true);
            }
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used here for the height.
            rgs.addView(tab, width / tabTitles.length, -2);

        }
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                L.i(TAG,"OnRgsExtraCheckedChanged   " + index + " checked!!! ");
                main_title.setText(tabTitles[index]);
                // A tab with no action hides the button, so a listener from an earlier tab cannot
                // fire.
                if(rightActions[index]==null)main_title_right.setVisibility(View.GONE);
                else{
                    main_title_right.setOnClickListener(rightActions[index]);
                    main_title_right.setBackgroundResource(rightBackgrounds[index]);
                    main_title_right.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();
        // position + 1 makes section numbers start at 1, matching the cases in onSectionAttached.
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    public void onSectionAttached(int number) {
        // Any number other than 1–3 leaves mTitle unchanged.
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }




    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends android.app.Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle, so it is still there if the
            // framework recreates the fragment through the no-argument constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * A public no-argument constructor is needed so the framework can re-instantiate the
         * fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_test, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast requires the host activity to be a TestActivity.
            super.onAttach(activity);
            ((TestActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
