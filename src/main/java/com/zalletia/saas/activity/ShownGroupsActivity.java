/*
 * Lists the current user's groups from the local database and lets the user pick one. initdata
 * loads rows keyed by the user id through getGroupData, then either binds them with shownData or
 * shows an empty-state layout; it runs on create and again on every resume. A tap resolves the
 * chat group record through getGroupGroup, creating it if absent, and then either opens
 * ChatActivity or returns the group id to the caller, depending on the formtype extra. The static
 * instance field exposes the latest created activity to other code.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class ShownGroupsActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "AboutActivity";

	private ListView  groupLS;
	private LinearLayout ll_qunzhun;
	private List<UserGroupDbBean> groupDbBeanList;
	/**
	 * Decides what a tap does: 0, which is also the default when the extra is missing, opens a
	 * chat; any other value sends the chosen group id back as a result.
	 */
	private int formtype = 0;
	/**
	 * Set at the end of onCreate and never cleared in this class, so it holds the most recently
	 * created instance.
	 */
	public static ShownGroupsActivity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonTitleBar.getTitleBar(ShownGroupsActivity.this, "选择群组");

		setContentView(R.layout.activity_showgroups);

		// initview has to run first because initdata uses both views it looks up.
		initview();
		initdata();
		instance=this;
		// Read after the first load but used only when an item is tapped, so the list itself does
		// not depend on it.
		formtype = getIntent().getIntExtra("formtype", 0);
	}


	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground so that changes made elsewhere show up; on
		// first start this repeats the load from onCreate.
		initdata();
	}

	private void initview() {
		groupLS = (ListView) findViewById(R.id.us_group_listView);
		ll_qunzhun = (LinearLayout)findViewById(R.id.ll_qunzhun);

	}

	private void initdata() {
		groupDbBeanList = getGroupData();
		// The empty-state layout is hidden first and shown again only when the query gives null or
		// no rows, and in that case the adapter is also cleared so old rows disappear.
		ll_qunzhun.setVisibility(View.GONE);
		if (groupDbBeanList!=null&&groupDbBeanList.size()>0) {

			shownData();
		}else{
			groupLS.setAdapter(null);
			ll_qunzhun.setVisibility(View.VISIBLE);
		}
	}

	private void shownData() {
		// The adapter gets no data or mapping: getCount and getView read groupDbBeanList directly,
		// so that field must hold the list that initdata found non-empty.
		SimpleAdapter Adapter_tj = new SimpleAdapter(ShownGroupsActivity.this, null, R.layout.list_item_group, null,
				null) {
			@Override
			public int getCount() {

				return groupDbBeanList.size();

			}

			@SuppressWarnings("deprecation")
			public View getView(int position, final View convertView, ViewGroup parent) {

				final View localView;

				if (convertView != null) {
					localView = convertView;
				} else {
					localView = getLayoutInflater().inflate(R.layout.list_item_group, parent, false);
				}
				final UserGroupDbBean groupDbBean = groupDbBeanList.get(position);
				final ImageView imgImageView = (ImageView) localView.findViewById(R.id.list_item_message_img);

				Log.i("test", "..........."+groupDbBean.getImage());
				if (!TextUtils.isEmpty(groupDbBean.getImage())) {
					AsynImageLoader loader = new AsynImageLoader();
					String localpath = null;
					// Remote images are cached locally under a per-group directory
					if (groupDbBean.getImage().toLowerCase().startsWith("http://") || groupDbBean.getImage().toLowerCase().startsWith("https://")) {
						// The file name is the MD5 of the URL, so one URL always maps to one file,
						// for example GroupImgs/42/<md5> for group 42; an image value that is not
						// an http or https URL leaves localpath null.
						String fileName = MD5Util.MD5(groupDbBean.getImage());
						String dir = "GroupImgs/"+groupDbBean.getGroupid();
						localpath = (SaaSApplication.getInstance().getMyFilesDir(dir)).getPath()+"/"+fileName;
					}
					Log.i("test", "......localpath..."+localpath);
					loader.showImageAsyn2(ShownGroupsActivity.this, imgImageView, localpath, groupDbBean.getImage(),
							R.drawable.icon_loading);
				}else{
					imgImageView.setImageDrawable(getResources().getDrawable(R.drawable.message_drhh));
				}

				TextView groupname = (TextView) localView.findViewById(R.id.item_groupname);
				// Shows the name with the group number in brackets, for example name Sales and
				// number 12 give Sales(12).
				groupname.setText(groupDbBean.getName()+"("+groupDbBean.getGroupnumber()+")");

				return localView;
			}
		};
		groupLS.setAdapter(Adapter_tj);

		// The drawable's resource id, as a decimal string, becomes the image of any group record
		// created on tap.
		final String imageStr = String.valueOf(R.drawable.icon_loading);
		groupLS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id
			) {
				// Looks up the chat group for the tapped row's group id and creates it when
				// absent, because the last argument is true.
				GroupDbBean group = getGroupGroup(groupDbBeanList.get(position).getGroupid(), groupDbBeanList.get(position).getName(), imageStr, true);
				if (formtype == 0) {
					Intent intent = new Intent(ShownGroupsActivity.this, ChatActivity.class);
					intent.putExtra("groupid", group.getGroupid());
					startActivity(intent);
				}else{
					// A non-zero formtype can only come from the launching intent's extras, so
					// getExtras returns them here; the group id is added and the same intent is
					// returned with result code 201.
					Intent intent = ShownGroupsActivity.this.getIntent();
					Bundle bundle = intent.getExtras();
					bundle.putString("groupid", group.getGroupid());
					intent.putExtras(bundle);
					ShownGroupsActivity.this.setResult(201, intent);
					ShownGroupsActivity.this.finish();
				}

			}
		});
}
	@Override
	public void onClick(View v) {

	}

	private GroupDbBean getGroupGroup(int gid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean =new DbHelper<GroupDbBean>();
		Class<GroupDbBean> c = GroupDbBean.class;
		// Chat group ids join user and group, for example user 7 and group 42 give group_7_42, so
		// each user has a separate record per group.
		String groupid = "group_" + String.valueOf(getCurrent().getUserid()) + "_" + String.valueOf(gid);
		List<GroupDbBean> groups = groupbean.queryForEq(ShownGroupsActivity.this, c, "groupid", groupid);
		GroupDbBean group = null;
		// When several rows match, the first one is used.
		if (null != groups && groups.size() > 0) {
			group = groups.get(0);
		} else {
			// When creation is not requested, a missing record gives null.
			if (!iscreated) {
				return group;
			} else {
				// A new record starts as type 2 with no unread count and no latest message, empty
				// content of type 1 and the current time as its modified time, and it is saved
				// before it is returned.
				group = new GroupDbBean();
				group.setGroupid(groupid);
				group.setName(name);
				group.setImage(image);
				group.setType(2);
				group.setObjectid(String.valueOf(gid));
				group.setUserid(getCurrent().getUserid());
				group.setUnreadnumber(0);
				group.setNewmid(0);
				group.setNewmcontenttype(1);
				group.setNewmcontent("");
				group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
				groupbean.create(ShownGroupsActivity.this, group);
			}
		}
		return group;
	}
	
	private List<UserGroupDbBean> getGroupData(){
		List<UserGroupDbBean> groupslist = null;
		DbHelper<UserGroupDbBean> userGroups =new DbHelper<UserGroupDbBean>();
		Class<UserGroupDbBean> c = UserGroupDbBean.class;
		// Returns whatever the helper gives for rows whose userid equals the current user's;
		// initdata treats null and empty the same way.
		groupslist = userGroups.queryForEq(ShownGroupsActivity.this, c, "userid", getCurrent().getUserid());
		return groupslist;
	}

}
