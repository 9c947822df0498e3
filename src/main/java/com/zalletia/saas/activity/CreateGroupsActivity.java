/*
 * Lets the user pick colleagues from the locally stored enterprise user list and start a
 * conversation with them. RefreshData loads and sorts the members into a UserAdapter. The search
 * box rebuilds the adapter over a name-filtered subset, and keepTicks and restoreTicks carry ticks
 * across those rebuilds through tickedIds, keyed by user id. The confirm button reads the ticks:
 * one member opens or returns a local personal conversation, while several send a create-group
 * request and, on success, store the group locally. formtype decides whether the result opens
 * ChatActivity (0) or is handed back to the caller with result code 201.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CreateGroupRequestDto;
import com.zalletia.saas.remote.dtos.CreateGroupResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.TimeUtil;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.MemberModel;
import com.zalletia.saas.view.UserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateGroupsActivity extends BaseActivity implements CommonTitleBar.OnBackButtonClickListener,
		CommonTitleBar.OnRightButtonClickListener, View.OnClickListener {
	private ListView lv;
	private ArrayList<MemberModel> list;
	private UserAdapter mAdapter;
	/**
	 * User ids of ticked members, kept across adapter rebuilds, since the adapter's own selection
	 * map is keyed by list position and positions shift whenever the search filter changes.
	 */
	private HashSet<Integer> tickedIds = new HashSet<Integer>();
	private LinearLayout choosegroup_LY;
	/**
	 * Read from the filterCurrent extra, default true; when true the signed-in user is left out of
	 * the list.
	 */
	private boolean IsFilterCurrent;
	private PinyinComparator2 pinyinComparator;
	private CharacterParser characterParser;
	private UserDto userDto;
	/**
	 * From the formtype extra, default 0: 0 opens ChatActivity after a choice, and any other value
	 * hands the conversation id back to the caller with result code 201.
	 */
	private int formtype;
	/**
	 * Guards against sending a second create request while one is in flight. onFailure and a
	 * false server result set it back to true, so after a successful create the request cannot be
	 * sent again from this screen.
	 */
	private boolean create = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "创建群组", "确定", this, this);
		setContentView(R.layout.activity_create_group);
		pinyinComparator = new PinyinComparator2();
		characterParser = CharacterParser.getInstance();
		// The stored current user; its id is the creator id in the create request and the owner of
		// the local rows written here.
		userDto = getSharedPreferences().getObject("CurrentUser", UserDto.class);
		IsFilterCurrent = getIntent().getBooleanExtra("filterCurrent", true);
		formtype = getIntent().getIntExtra("formtype", 0);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_addmember);
		choosegroup_LY = (LinearLayout) findViewById(R.id.choosegroup_layout);
		choosegroup_LY.setOnClickListener(this);
		ClearEditText sClearEditText = (ClearEditText) findViewById(R.id.addmembe_search);

		sClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String namestring = s.toString();
				Collections.sort(list, pinyinComparator);
				// keepTicks must run before mAdapter is replaced, because it reads ticks by
				// position from the adapter still on screen.
				keepTicks();
				if (PublicUtils.isEmpty(namestring)) {
					// Replacing the adapter starts a new selection map; earlier ticks are carried
					// over by user id.
					mAdapter = new UserAdapter(list, getApplicationContext(), null, "");
					restoreTicks();
					lv.setAdapter(mAdapter);
				} else {
					ArrayList<MemberModel> seachList = new ArrayList<MemberModel>();
					for (MemberModel memberModel : list) {
						// Matching is a case-sensitive substring test on the display name; for
						// example "Li" matches "Li Wei" but not "li wei".
						if (memberModel.getName().contains(namestring)) {
							seachList.add(memberModel);
						}
					}
					mAdapter = new UserAdapter(seachList, getApplicationContext(), null, "");
					restoreTicks();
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
				// Select-all only touches positions of the adapter now shown; members hidden by
				// the search keep whatever state tickedIds holds until keepTicks next runs.
				boolean index = cbAll.isChecked();
				if (index) {
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						mAdapter.getIsSelected().put(i, true);
					}
					cbAll.setBackgroundResource(R.drawable.icon_chebox_checked);
				} else {
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						if (mAdapter.getIsSelected().get(i)) {

							mAdapter.getIsSelected().put(i, false);
						}
					}
					cbAll.setBackgroundResource(R.drawable.no_checked);
				}
				dataChanged();
			}
		});

		RefreshData();
	}

	private void RefreshData() {
		DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
		// Members come from the local database for the current enterprise, not from the server.
		List<UserDbBean> users = userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid", getCurrent().getEid());
		list = new ArrayList<MemberModel>();
		MemberModel model;
		if (users != null) {
			for (UserDbBean user : users) {
				// && binds tighter than ||, so a user is skipped when filtering is on and they are
				// the signed-in user, or whenever their status is not 0.
				if (IsFilterCurrent&&user.getUserid() == getCurrent().getUserid() || user.getStatus() != 0) {
					continue;
				}
				model = new MemberModel();
				model.setUserid(user.getUserid());
				model.setName(user.getUseralias());
				model.setImg(user.getHeadphoto());
				model.setPosition(user.getMobile());
				// The first character of the spelling returned by getSelling, upper-cased, becomes
				// the index letter; a spelling starting with "w" gives "W", while one starting
				// with a digit falls to "#".
				String sortString = characterParser.getSelling(user.getUseralias()).substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					model.setSortLetters(sortString.toUpperCase());
				} else {
					model.setSortLetters("#");
				}
				list.add(model);
			}

		}
		Collections.sort(list, pinyinComparator);
		mAdapter = new UserAdapter(list, getApplicationContext(), null, "");
		lv.setAdapter(mAdapter);
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private void keepTicks() {
		// Walks only the adapter now shown: ticked members are added to tickedIds and unticked
		// ones removed, while ids of members not shown stay as they were. For example, with 3 and
		// 8 in tickedIds and a filtered list showing only 8, unticked, the set becomes just 3.
		HashMap<Integer, Boolean> sel = mAdapter.getIsSelected();
		for (int i = 0; i < mAdapter.getList().size(); i++) {
			int uid = mAdapter.getList().get(i).getUserid();
			if (Boolean.TRUE.equals(sel.get(i))) {
				tickedIds.add(uid);
			} else {
				tickedIds.remove(uid);
			}
		}
	}

	private void restoreTicks() {
		// Only sets ticks; a position whose user id is not in tickedIds is left as the new adapter
		// has it.
		for (int j = 0; j < mAdapter.getList().size(); j++) {
			if (tickedIds.contains(mAdapter.getList().get(j).getUserid())) {
				mAdapter.getIsSelected().put(j, true);
			}
		}
	}

	@Override
	public void onBackButtonClick() {
		Intent intent = new Intent();
		// Returns result code 0 with an empty intent, so a caller checking for 201 finds no
		// conversation id.
		setResult(0, intent);
		finish();
		return;
	}

	@Override
	public void onRightButtonClick() {
		final ArrayList<MemberModel> users = new ArrayList<MemberModel>();
		// Syncs tickedIds with the adapter shown before counting, so ticks made since the last
		// search change are included.
		keepTicks();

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
		// Adds ticked members hidden by the current search. The filtered list holds the same
		// MemberModel objects as list, so members already added from the shown adapter are not
		// added twice.
		for (MemberModel m : list) {
			if (tickedIds.contains(m.getUserid()) && !mAdapter.getList().contains(m)) {
				users.add(m);
			}
		}
		if (users.size() == 0) {
			T.show(getApplicationContext(), "请选择联系人", 1);
		} else if (users.size() == 1) {
			MemberModel user = users.get(0);

			// Finds or creates the local personal conversation row before it is opened or
			// returned; the returned row itself is not used here.
			getPersonalGroup(user.getUserid(), user.getName(), user.getImg(), true);

			// Same id format that getPersonalGroup builds; for example signed-in user 7 choosing
			// user 12 gives "person_7_12".
			String groupid = "person_" + getCurrent().getUserid() + "_" + user.getUserid();
			if (formtype == 0) {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("groupid", groupid);
				startActivity(intent);
				finish();
			} else {
				// formtype is nonzero only when the starting intent carried it as an extra, so
				// getExtras returns a bundle that the conversation id can be added to.
				Intent intent = this.getIntent();
				Bundle bundle = intent.getExtras();
				bundle.putString("groupid", groupid);
				intent.putExtras(bundle);
				setResult(201, intent);
				finish();
			}
		} else {
			String[] id = new String[users.size()];
			for (int i = 0; i < users.size(); i++)
				id[i] = String.valueOf(users.get(i).getUserid());

			TextView tv = new TextView(this);
			tv.setText(TextUtils.join(",", id));

			// Member ids list the creator first; for example creator 7 with picks 12 and 15 gives
			// "7,12,15".
			String all_groupid = getCurrent().getUserid() + "," + tv.getText().toString();

			String[] name = new String[users.size()];
			for (int i = 0; i < users.size(); i++)
				name[i] = users.get(i).getName();

			TextView tvName = new TextView(this);
			tvName.setText(TextUtils.join(",", name));
			String groupname = getCurrent().getName() + "," + tvName.getText().toString();
			if (!TextUtils.isEmpty(groupname)) {
				// A name longer than 30 characters keeps its first 30 and gains "...", so the
				// stored name is at most 33 characters long.
				if (groupname.length() > 30)
					groupname = groupname.substring(0, 30) + "...";
			}

			CreateGroupRequestDto createGroupRequestDto = new CreateGroupRequestDto();
			createGroupRequestDto.setName(groupname);
			createGroupRequestDto.setUserid(userDto.getUserid());
			createGroupRequestDto.setUserids(all_groupid);
			final DbHelper<UserGroupDbBean> userGroup = new DbHelper<UserGroupDbBean>();
			final String finalGroupname = groupname;
			final String finalAll_groupid = all_groupid;
			if (create) {
				create = false;
				T.showLoading(this, "正在创建群组...");
				HttpResponseHandler<CreateGroupResponseDto> handler = new HttpResponseHandler<CreateGroupResponseDto>() {
					@Override
					public void onSuccess(CreateGroupResponseDto result) {
						T.hideLoading();
						// When the server reports a false result, create is reset and a message
						// is shown, so the user can retry.
						if (result.getResult()) {
							UserGroupDbBean userGroupDbBean = new UserGroupDbBean();
							userGroupDbBean.setUserid(userDto.getUserid());
							userGroupDbBean.setName(finalGroupname);
							userGroupDbBean.setImage(result.getImage());
							userGroupDbBean.setGroupid(result.getGroupid());
							// Counts the creator as well as the ticked members, so three picks
							// store 4.
							userGroupDbBean.setGroupnumber(users.size() + 1);
							userGroupDbBean.setAlluserids(finalAll_groupid);
							userGroup.create(CreateGroupsActivity.this, userGroupDbBean);

							// The local conversation id is built inside getGroupGroup from the
							// numeric group id the server returned.
							GroupDbBean group = getGroupGroup(result.getGroupid(), finalGroupname, result.getImage(), true);
							if (formtype == 0) {
								// The conversation row gets newmid 1 and the server image, and is
								// saved before the chat opens.
								group.setNewmid(1);
								group.setImage(userGroupDbBean.getImage());
								DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
								groupbean.update(CreateGroupsActivity.this, group);

								Intent intent = new Intent(CreateGroupsActivity.this, ChatActivity.class);
								intent.putExtra("groupid", group.getGroupid());
								startActivity(intent);
								finish();
							} else {
								Intent intent = CreateGroupsActivity.this.getIntent();
								Bundle bundle = intent.getExtras();
								bundle.putString("groupid", group.getGroupid());
								intent.putExtras(bundle);
								setResult(201, intent);
								finish();
							}
						} else {
							create = true;
							T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
						}
					}

					@Override
					public void onFailure(int code, String error) {
						T.hideLoading();
						create = true;
						if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
							T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
						} else {
							T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
						}
					}
				};
				SaaSClient.Creategroup(this, createGroupRequestDto, handler);
			}
		}
	}

	private GroupDbBean getGroupGroup(int gid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		List<GroupDbBean> groups;
		// The local id joins "group_", the signed-in user id and the server group id; user 7 and
		// group 40 give "group_7_40". A stored row with that id is returned as it is, so a repeat
		// call does not add another.
		String groupid = "group_" + String.valueOf(getCurrent().getUserid()) + "_" + String.valueOf(gid);
		groups = groupbean.queryForEq(this, GroupDbBean.class, "groupid", groupid);
		GroupDbBean group;
		if (groups != null && groups.size() > 0) {
			group = groups.get(0);
		} else {
			// With iscreated false a missing row yields null; the single caller in this class
			// passes true, so it always gets a row.
			if (iscreated) {
				group = new GroupDbBean();
				group.setGroupid(groupid);
				group.setName(name);
				group.setImage(image);
				// Group rows are stored with type 2 and personal rows in getPersonalGroup with
				// type 1. A new row starts with no unread messages, empty last-message content and
				// the current time.
				group.setType(2);
				group.setObjectid(String.valueOf(gid));
				group.setUserid(getCurrent().getUserid());
				group.setUnreadnumber(0);
				group.setNewmid(0);
				group.setNewmcontenttype(1);
				group.setNewmcontent("");
				group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
				groupbean.create(this, group);
			} else
				group = null;
		}
		return group;
	}

	private GroupDbBean getPersonalGroup(int sid, String name, String image, boolean iscreated) {
		DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
		List<GroupDbBean> groups;
		// A personal id pairs the signed-in user with the other member; the lookup and creation
		// steps match getGroupGroup apart from the prefix and type.
		String groupid = "person_" + String.valueOf(userDto.getUserid()) + "_" + String.valueOf(sid);
		groups = groupbean.queryForEq(this, GroupDbBean.class, "groupid", groupid);
		GroupDbBean group;
		if (groups != null && groups.size() > 0) {
			group = groups.get(0);
		} else {
			if (iscreated) {
				group = new GroupDbBean();
				group.setGroupid(groupid);
				group.setName(name);
				group.setImage(image);
				group.setType(1);
				group.setObjectid(String.valueOf(sid));
				group.setUserid(userDto.getUserid());
				group.setUnreadnumber(0);
				group.setNewmid(0);
				group.setNewmcontenttype(1);
				group.setNewmcontent("");
				group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
				groupbean.create(this, group);
			} else
				group = null;
		}
		return group;
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choosegroup_layout:
			// With formtype 0 the group list opens without waiting for a result; otherwise request
			// code 101 lets onActivityResult pass the choice back.
			if (formtype == 0) {
				Intent intent0 = new Intent(this, ShownGroupsActivity.class);
				startActivity(intent0);
			} else {
				Intent intent0 = new Intent(this, ShownGroupsActivity.class);
				intent0.putExtra("formtype", formtype);
				startActivityForResult(intent0, 101);
			}
			break;

		default:
			break;
		}
	}

	/* 回调函数 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求码来区别
		if (requestCode == 101 && resultCode == 201) {
			// A conversation picked in ShownGroupsActivity is returned to this activity's caller
			// under the same groupid key with result code 201.
			String groupid = data.getExtras().getString("groupid");
			Intent intent = CreateGroupsActivity.this.getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putString("groupid", groupid);
			intent.putExtras(bundle);
			setResult(201, intent);
			finish();
		}
	}
}
