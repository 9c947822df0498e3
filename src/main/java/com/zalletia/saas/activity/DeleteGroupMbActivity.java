/*
 * Shows the members of one stored group and sends a remove request for each member the user ticks.
 * inteData reads the group's comma-separated member ids from the local user-group table and
 * matches them against the enterprise's local users, then chooseGroupMb wires the search box and
 * the select-all box to the MemberAdapter. DeleteGroupMb reads ticked positions from the adapter
 * on screen and calls Removeusergroup once per ticked member; a successful reply only hides the
 * loading indicator.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.RemoveUserGroupRequestDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.MemberAdapter;
import com.zalletia.saas.view.MemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteGroupMbActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private MemberAdapter mAdapter;
	private List<UserDbBean> userDbBeanList;
	private List<UserGroupDbBean> userGroupDbBeanList;
	/**
	 * Member id strings split from the stored alluserids value.
	 */
	private String[] groupmbid;

	/**
	 * Full member list; each search result list is a subset of it.
	 */
	private ArrayList<MemberModel> memberModelList;

	/**
	 * Server group id from the groupid extra, default -1; it selects the stored row and goes into
	 * every remove request.
	 */
	private int groupid;
	public static DeleteGroupMbActivity instance = null;
	protected static final String TAG = "DeleteGroupMbActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "删除成员", "确定", new CommonTitleBar.OnRightButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				DeleteGroupMb();
			}
		}, null);
		groupid = getIntent().getIntExtra("groupid", -1);
		setContentView(R.layout.activity_delete_groupmb);
		inteData();
	}

	private void inteData() {
		lv = (ListView) findViewById(R.id.lv_addmember);
		DbHelper<UserGroupDbBean> usergroupDBean = new DbHelper<UserGroupDbBean>();
		DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();

		// Expects at least one stored row for groupid, since get(0) follows; only the first row's
		// member string is read.
		userGroupDbBeanList = usergroupDBean.queryForEq(this, UserGroupDbBean.class, "groupid", groupid);
		userDbBeanList = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
		groupmbid = userGroupDbBeanList.get(0).getAlluserids().split(",");
		memberModelList = new ArrayList<MemberModel>();
		// The loop variable groupid hides the int field; here it holds one member id string.
		for (String groupid : groupmbid) {
			// Empty entries in the stored string, for example from "5,,7", are skipped; every
			// other id must parse as an integer.
			if (TextUtils.isEmpty(groupid)) {
				continue;
			}
			int id = Integer.valueOf(groupid);
			// Each id is checked against every enterprise user; ids with no local user are
			// dropped, and members keep the order of the stored string.
			for (UserDbBean userDbBean1 : userDbBeanList) {
				if (id == userDbBean1.getUserid()) {
					MemberModel memberModel = new MemberModel();
					memberModel.setName(userDbBean1.getUseralias());
					memberModel.setUserid(userDbBean1.getUserid());
					memberModel.setImg(userDbBean1.getHeadphoto());
					memberModel.setPosition(userDbBean1.getMobile());
					memberModelList.add(memberModel);
				}
			}
		}
		mAdapter = new MemberAdapter(memberModelList, getApplicationContext(), null, "");
		lv.setAdapter(mAdapter);
		chooseGroupMb();
	}

	private void chooseGroupMb() {
		ClearEditText sClearEditText = (ClearEditText) findViewById(R.id.addmembe_search);

		sClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String namestring = s.toString();
				// Each change builds a new adapter over the full or filtered list, and the confirm
				// button reads ticks by position from whichever adapter is shown at that moment.
				if (PublicUtils.isEmpty(namestring)) {
					mAdapter = new MemberAdapter(memberModelList, getApplicationContext(), null, "");
					lv.setAdapter(mAdapter);
				} else {
					ArrayList<MemberModel> seachList = new ArrayList<MemberModel>();
					for (MemberModel memberModel : memberModelList) {
						// Case-sensitive substring match on the display name.
						if (memberModel.getName().contains(namestring)) {
							seachList.add(memberModel);
						}
					}
					mAdapter = new MemberAdapter(seachList, getApplicationContext(), null, "");
					lv.setAdapter(mAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		CheckBox cbAll = (CheckBox) findViewById(R.id.addmember_cbAll);

		cbAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean index = cbAll.isChecked();
				// Select-all applies only to positions of the adapter now shown.
				if (index) {
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						mAdapter.getIsSelected().put(i, true);
					}

				} else {
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						if (mAdapter.getIsSelected().get(i)) {
							mAdapter.getIsSelected().put(i, false);
						}
					}
				}
				dataChanged();
			}

		});
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	private void DeleteGroupMb() {
		final ArrayList<MemberModel> users = new ArrayList<MemberModel>();

		// Keys are positions in the adapter's current list, so only members shown under the
		// current search can be picked up.
		HashMap<Integer, Boolean> selectlist = mAdapter.getIsSelected();
		Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			int key = entry.getKey();
			boolean val = entry.getValue();
			if (val) {
				MemberModel user = mAdapter.getList().get(key);
				users.add(user);
			}
		}
		if (users.size() == 0) {
			T.show(getApplicationContext(), "请选择联系人", 1);
		} else {
			if (users.size() > 1) {
				String[] id = new String[users.size()];

				for (int i = 0; i < users.size(); i++) {
					id[i] = String.valueOf(users.get(i).getUserid());
				}
				TextView tv = new TextView(this);
				tv.setText(TextUtils.join(",", id));
				tv.getText().toString();
			} else {
				String.valueOf(users.get(0).getUserid());
			}
			RemoveUserGroupRequestDto requestDto = new RemoveUserGroupRequestDto();
			// The request holds one user id, so each ticked member is sent in a request of its own
			// below; the joined ids above are built but not stored anywhere.
			requestDto.setGroupid(groupid);
			T.showLoading(this, "正在删除成员...");
			// One handler serves every request: each reply hides the loading indicator, and a
			// success does nothing more, so the list on screen and the stored member string stay
			// as they were.
			HttpResponseHandler<RemoveUserGroupResponseDto> handler = new HttpResponseHandler<RemoveUserGroupResponseDto>() {

				@Override
				public void onSuccess(RemoveUserGroupResponseDto result) {
					T.hideLoading();
				}

				@Override
				public void onFailure(int code, String error) {
					T.hideLoading();
					if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
						T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
					} else {
						T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
					}
				}
			};
			// The same request object is reused with its user id replaced before each call; three
			// ticked members mean three calls, all carrying the same group id.
			for (MemberModel user : users) {
				requestDto.setUserid(user.getUserid());
				SaaSClient.Removeusergroup(this, requestDto, handler);
			}

		}
	}
}
