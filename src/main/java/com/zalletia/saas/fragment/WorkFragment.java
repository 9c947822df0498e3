/*
 * Shows the signed-in user's work apps in a list and refreshes it on each onResume. Each resume
 * asks the server for work data, swaps in the works array and notifies the adapter. The adapter
 * builds every row from that array: the app's name, its icon and one line per data string. Tapping
 * a row passes the app's id, target, name, package, version and both urls to OpenAppUtil. Each
 * resume also starts a second, two-step fetch that collects the user's appcodes and saves the
 * signs returned for them.
 */
package com.zalletia.saas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.Main2Activity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.App2;
import com.zalletia.saas.remote.dtos.AppSignResponseDto;
import com.zalletia.saas.remote.dtos.Appsign;
import com.zalletia.saas.remote.dtos.EduworkResponseDto;
import com.zalletia.saas.remote.dtos.WorkDataResponseDto;
import com.zalletia.saas.saasutil.OpenAppUtil;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作：the user's work apps, each with its notices, from app/mywork. A row opens its app the way
 * the app market does. The apps' signs are stored under their appcodes for the apps' own screens.
 */
public class WorkFragment extends BaseFragment {

    private View view;
    private ListView lv_work;
    private TextView tv_no;
    /**
     * Starts as an empty array rather than null, so getCount returns 0 before the first reply
     * arrives.
     */
    private WorkDataResponseDto[] works = new WorkDataResponseDto[0];
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ftagment_work, container, false);
        lv_work = (ListView) view.findViewById(R.id.lv_work);
        tv_no = (TextView) view.findViewById(R.id.tv_work_no);
        // Main2Activity hides its own title bar on this tab, so this title's button opens the
        // drawer through the activity's handler (message 100).
        view.findViewById(R.id.work_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.instance.handler.sendEmptyMessage(100);
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The adapter reads works directly, so a refresh only needs to replace the array
                // and call notifyDataSetChanged.
                return works.length;
            }

            @Override
            public Object getItem(int position) {
                return works[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids do not stay with an app across refreshes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WorkDataResponseDto work = works[position];
                // A new row is inflated on every call and convertView is ignored. Rows are never
                // reused, so the data lines below are always added to an empty container and never
                // pile up.
                View item = getActivity().getLayoutInflater().inflate(R.layout.item_work, parent, false);
                ((TextView) item.findViewById(R.id.work_name)).setText(work.getAppname());
                ImageView img = (ImageView) item.findViewById(R.id.work_image);
                // Icons share the app market's cache: AppImgs/<appid>/<MD5 of the icon URL>.
                String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + work.getAppid()).getPath()
                        + "/" + MD5Util.MD5(work.getIcon());
                new AsynImageLoader().showImageAsyn2(getActivity(), img, localpath, work.getIcon(), R.drawable.icon_loading);
                LinearLayout datas = (LinearLayout) item.findViewById(R.id.work_datas);
                // A null data array leaves the row with no data lines instead of failing. Each
                // string adds one list_item_workdata row.
                if (work.getData() != null) {
                    for (String data : work.getData()) {
                        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item_workdata, datas, false);
                        ((TextView) row.findViewById(R.id.workdataname)).setText(data);
                        datas.addView(row);
                    }
                }
                return item;
            }
        };
        lv_work.setAdapter(adapter);
        lv_work.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the same works array the adapter drew from, so it matches the
                // tapped row unless the array was replaced in between.
                WorkDataResponseDto work = works[position];
                OpenAppUtil.OpenApp(getActivity(), work.getAppid(), work.getTarget(), work.getAppname(),
                        work.getPackagename(), work.getVersion(), work.getDownloadurl(), work.getUrl());
            }
        });
        return view;
    }

    /**
     * Runs on attach and again each time Main2Activity switches back to this tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        // view is null until onCreateView has run. Returning here avoids touching tv_no and
        // adapter before they exist.
        if (view == null) {
            return;
        }
        SaaSClient.getAppWorkData(getActivity(), getCurrent().getUserid(), new HttpResponseHandler<WorkDataResponseDto[]>() {
            @Override
            public void onSuccess(WorkDataResponseDto[] result) {
                // A null result is treated as an empty array, so getCount never meets null. With
                // zero works, tv_no is shown and the list is left empty.
                works = result != null ? result : new WorkDataResponseDto[0];
                tv_no.setVisibility(works.length == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String error) {
                // The reply can arrive after the fragment has left its activity. With no activity
                // there is no context for a toast, so the failure is dropped.
                if (getActivity() == null) {
                    return;
                }
                // A missing network gets its own message; every other failure code gets the
                // generic busy message.
                if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                    T.showLong(getActivity(), SharedPreferencesConstant.NoNetworkMessage);
                } else {
                    T.showLong(getActivity(), "系统繁忙，请稍后再试...");
                }
            }
        });
        // Started right after the work-data request rather than from its reply, so the two replies
        // can come back in either order.
        getAppSigns();
    }

    /**
     * Fetches the signs of the user's apps (their appcodes from app/eduwork) and stores each under
     * its appcode, where MapSiginActivity and MapsignlogsActivity read it.
     */
    private void getAppSigns() {
        // Two requests in a row. Eduwork returns the apps, whose getValue strings serve as
        // appcodes, and getAppSign starts only when Eduwork succeeds.
        SaaSClient.Eduwork(getActivity(), getCurrent().getUserid(), new HttpResponseHandler<EduworkResponseDto>() {
            @Override
            public void onSuccess(EduworkResponseDto result) {
                if (getActivity() == null) {
                    return;
                }
                // For example, apps with values "a" and "b" produce the query "a,b", while an
                // empty app list produces an empty string.
                List<String> appcodes = new ArrayList<String>();
                for (App2 app : result.getApps()) {
                    appcodes.add(app.getValue());
                }
                SaaSClient.getAppSign(getActivity(), TextUtils.join(",", appcodes), new HttpResponseHandler<AppSignResponseDto>() {
                    @Override
                    public void onSuccess(AppSignResponseDto result) {
                        if (getActivity() == null) {
                            return;
                        }
                        for (Appsign appsign : result.getAppsigns()) {
                            // Each sign is keyed by its own appcode, so readers look a sign up by
                            // that code.
                            getSharedPreferences().setObject(appsign.getAppcode(), appsign);
                        }
                    }
                });
            }
        });
    }
}
