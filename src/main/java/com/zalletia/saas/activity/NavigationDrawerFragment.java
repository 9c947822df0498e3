package com.zalletia.saas.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalletia.saas.R;

/**
 * The left drawer of Main2Activity and TestActivity: user head, name and job, a menu list and the
 * settings row. The host finds those views in getView() and fills them; a menu tap closes the
 * drawer and is reported through NavigationDrawerCallbacks.
 */
/*
 * A support-library fragment: the support FragmentActivity that hosts the drawer inflates every
 * <fragment> tag of its layouts as one.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity hosting the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks; otherwise this cast throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is cleared on detach so a tap cannot reach an activity that is gone.
        // selectItem checks for null.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds it to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_main_left, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.main_left_menulist);
        // The sections TestActivity maps to its placeholder pages; Main2Activity replaces this
        // adapter and the click listener with its own menu.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{getString(R.string.title_section1), getString(R.string.title_section2),
                        getString(R.string.title_section3)}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
            }
        });
        return view;
    }

    /**
     * Ties the fragment to the drawer that holds it (the start-side drawer of drawerLayout, whose
     * view has the id fragmentId).
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Until setUp runs, a tap still selects and reports the item but closes no drawer.
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        if (mDrawerLayout != null) {
            // START must match the drawer's layout gravity, or nothing closes.
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
