/*
 * Gives the app's fragments the current user's UserDto, kept in shared preferences under
 * "CurrentUser", plus a lazily built preferences helper and a LastUpdateBean lookup. getCurrent,
 * setCurrent and changeCurrent share the cached current field, so reads after the first come from
 * memory until one of the other two replaces it.
 */
package com.zalletia.saas.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {

    private SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Cache of the stored user; null until first read or set.
     */
    private UserDto current;

    /** The context of this fragment: its activity. */
    public Context getContext() {
        return getActivity();
    }

    protected UserDto getCurrent() {

        // The stored "CurrentUser" is read once and cached; setCurrent and changeCurrent replace
        // the cached value.
        if (current == null) {
            current = getSharedPreferences().getObject("CurrentUser",
                    UserDto.class);
        }

        return current;
    }

    protected void setCurrent(UserDto dto) {

        getSharedPreferences().setObject("CurrentUser", dto);
        current = dto;
    }

    /**
     * Re-reads the stored user, discarding the cache, so a value written through another helper
     * becomes visible.
     */
    protected void changeCurrent() {

        current = getSharedPreferences().getObject("CurrentUser",
                UserDto.class);

    }
    /**
     * Returns null while the fragment has no activity; once built, the same helper is reused.
     */
    protected synchronized SharedPreferencesUtils getSharedPreferences() {

        if (sharedPreferencesUtils == null && getActivity() != null) {

            sharedPreferencesUtils = new SharedPreferencesUtils(getActivity());
        }

        return sharedPreferencesUtils;
    }

    /**
     * Passes a two-entry map, enterpriseOrUserid and key set to the table name, to DbHelper and
     * returns its list as is.
     */
    protected List<LastUpdateBean> GetLastUpdateBean(int enterpriseOrUserid,String tablename) {

        Map<String, Object> where = new HashMap<String, Object>();

        where.put("enterpriseOrUserid", enterpriseOrUserid);
        where.put("key", tablename);

        DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<LastUpdateBean>();
        List<LastUpdateBean> lastupdatelist = lastupdatebean.queryForFieldValues(getActivity(),
                LastUpdateBean.class, where);

        return lastupdatelist;
    }
}
