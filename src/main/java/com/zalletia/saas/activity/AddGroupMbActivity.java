/*
 * Lets the user pick contacts of the current enterprise who are not yet in a group, and adds them
 * to that group. RefreshData reads the local user table and the current user's row for the group,
 * builds the candidate list and gives it to a MemberAdapter. The search box and the select-all box
 * then rebuild or change that adapter. Ticks are kept by user id in tickedIds, so keepTicks must
 * run before an adapter is replaced and restoreTicks after it. The title-bar button runs
 * AddGroupMb, which sends the ids to the server and, on success, updates the local group row, sets
 * result 208 and closes.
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
import com.zalletia.saas.remote.dtos.AddGroupUserRequestDto;
import com.zalletia.saas.remote.dtos.AddGroupUserResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.MemberAdapter;
import com.zalletia.saas.view.MemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddGroupMbActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public  static AddGroupMbActivity instance = null;
	private ListView lv;
	private MemberAdapter mAdapter;
	/**
	 * Group the members are added to, read from the "groupid" extra; it is -1 when the extra is
	 * absent.
	 */
	private int groupid;

	private List<UserDbBean> userDbBeanList;
	private List<UserGroupDbBean> userGroupDbBeanList;
	private String[]  agogroupmbid;
    /**
     * Every candidate built by RefreshData; the filtered lists are built from it and hold the same
     * MemberModel objects.
     */
    private ArrayList<MemberModel> memberModelList;
    /**
     * User ids ticked so far across adapter rebuilds; rows hidden by the search keep their entry,
     * because keepTicks only visits rows of the current adapter.
     */
    private HashSet<Integer> tickedIds = new HashSet<Integer>();
    /**
     * Set when a submit starts and cleared on empty selection, a false result or request failure,
     * so repeated taps on the title-bar button send only one request at a time.
     */
    private boolean add =false;
    protected static final String TAG = "AddGroupMbActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right button is guarded by add, so a second tap is ignored while a request is
		// running.
		CommonTitleBar.getTitleBar(this, "添加成员", "确定",new CommonTitleBar.OnRightButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				if(!add){
				add =true;
				AddGroupMb();
				}
			}

		}, null);
		groupid = getIntent().getIntExtra("groupid", -1);
		setContentView(R.layout.activity_add_groupmb);
		instance = this;
		// initView must run before initData, because RefreshData sets the adapter on the list view
		// found there.
		initView();
		initData();

	}

	/**
	 * Gathers the selection from two sources: ticked rows of the current adapter, keyed by
	 * position, and ticked members of the full list that the current filter hides. keepTicks runs
	 * first so that tickedIds matches what is on screen.
	 */
	private void AddGroupMb(){
		final ArrayList<MemberModel> users = new ArrayList<MemberModel>();
		keepTicks();
		HashMap<Integer, Boolean> selectlist=mAdapter.getIsSelected();
		Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Integer, Boolean> entry = iter.next();
			int key=entry.getKey();
			boolean val=entry.getValue();
			if(val){
				MemberModel user = mAdapter.getList().get(key);
				users.add(user);
			}

		}
		// Rows hidden by the search are found through tickedIds; the contains check stops a row
		// that is on screen from being added twice.
		for (MemberModel m : memberModelList) {
			if (tickedIds.contains(m.getUserid()) && !mAdapter.getList().contains(m)) {
				users.add(m);
			}
		}

		if(users.size()==0){
			add=false;
			T.show(getApplicationContext(),"请选择联系人" , 1);
		}
		else{
			 String add_usergroupid;
			 // Ids are joined with commas, so users 5 and 9 give "5,9", and a single user gives
			 // just "5". The TextView only carries the joined text back out as a String.
			 if (users.size() > 1) {
					String[]  id= new String[users.size()];
					for (int i = 0; i < users.size(); i++) {
						id[i] =String.valueOf(users.get(i).getUserid());
					}

					TextView tv = new TextView(AddGroupMbActivity.this);
					tv.setText(TextUtils.join(",", id));
					add_usergroupid = tv.getText().toString();
				}

			else {
				add_usergroupid=String.valueOf(users.get(0).getUserid());
				}
			AddGroupUserRequestDto addGuserDto =new AddGroupUserRequestDto();
			addGuserDto.setUserid(add_usergroupid);
			addGuserDto.setGroupid(groupid);
			final DbHelper<UserGroupDbBean> userDb = new DbHelper<UserGroupDbBean>();
			final String finalAdd_usergroupid = add_usergroupid;
			T.showLoading(AddGroupMbActivity.this, "正在提交申请...");
			HttpResponseHandler<AddGroupUserResponseDto> handler =new HttpResponseHandler<AddGroupUserResponseDto>() {
				@Override
				public void onSuccess(AddGroupUserResponseDto result) {
					// A false result hides the loading indicator and clears the add flag.
					if(result.getResult()){
							T.hideLoading();
							// Only the first group row from RefreshData is updated: its member
							// count grows by the number of users sent, and the new ids are
							// appended, so "3,4" becomes "3,4,5,9".
							UserGroupDbBean usg = userGroupDbBeanList.get(0);
							usg.setGroupnumber(usg
									.getGroupnumber()
									+ users.size());
							usg.setAlluserids(userGroupDbBeanList.get(0)
									.getAlluserids()
									+ ","
									+ finalAdd_usergroupid
							);
									userDb.update(AddGroupMbActivity.this, usg);
							// Sets result code 208 before closing; add stays true because the
							// screen finishes.
							setResult(208);
							finish();

					} else {
						T.hideLoading();
						add=false;
						T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
					}
				}

				@Override
				public void onFailure(int code, String error) {
					T.hideLoading();
					add=false;
					// A lost network gets its own message; every other failure code gets the
					// generic busy text.
					if(code==SharedPreferencesConstant.NoNetworkStatusCode){
						T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
					}else{
						T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
					}

				}
			};
			SaaSClient.Addgroupuser(this,addGuserDto,handler);
		}
	}
	/**
	 * Loads the data first, so mAdapter exists before the search and select-all listeners can
	 * touch it.
	 */
	private void initData() {
		RefreshData();
		ClearEditText  sClearEditText=(ClearEditText)findViewById(R.id.addmembe_search);
		sClearEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			    //根据输入的字符串，筛选出满足这个条件的list
			    String namestring=s.toString();
			    // Saves the ticks of the outgoing adapter before it is replaced.
			    keepTicks();
			    if(PublicUtils.isEmpty(namestring)){
			    	// Each change of the search text builds a new adapter; earlier ticks are
			    	// carried over by user id.
			    	mAdapter=new MemberAdapter(memberModelList, getApplicationContext(),null,"");
			    	restoreTicks();
			        lv.setAdapter(mAdapter);
			    }else{
			        //过滤条件在这里设定
			    	ArrayList<MemberModel> seachList= new ArrayList<MemberModel>();
			    	for (MemberModel memberModel : memberModelList)
			        {
			    		// The filter is a case-sensitive substring match on the name.
			    		if(memberModel.getName().contains(namestring)){
			    			seachList.add(memberModel);
			    		}
			        }
			    	//根据新的list生成新的adapter
			        mAdapter=new MemberAdapter(seachList, getApplicationContext(),null,"");
			        restoreTicks();
			        lv.setAdapter(mAdapter);
			    }

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		final CheckBox cbAll =(CheckBox)findViewById(R.id.addmember_cbAll);
		cbAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all only touches rows of the current adapter, by position; rows hidden by
				// the search keep their state in tickedIds.
				if(cbAll.isChecked()){
					for (int i = 0; i < mAdapter.getList().size(); i++) {
						mAdapter.getIsSelected().put(i, true);
					}
				}else{
					for(int i=0;i<mAdapter.getList().size();i++){
						if(mAdapter.getIsSelected().get(i)){
							mAdapter.getIsSelected().put(i, false);
						}
					}
				}
				dataChanged();
			}
		});
	}
	/**
	 * Reads the enterprise's users and the current user's row for this group from the local
	 * database, then keeps users with status 0 who are not already in the group.
	 */
	private void RefreshData() {
		final DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
		final DbHelper<UserGroupDbBean> usergroupDBean = new DbHelper<UserGroupDbBean>();
		userDbBeanList= userDbBean.queryForEq(this, UserDbBean.class,
				"enterpriseid",getCurrent().getEid());
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("groupid", groupid);
		where.put("userid", getCurrent().getUserid());
		userGroupDbBeanList= usergroupDBean.queryForFieldValues(this,
				UserGroupDbBean.class,where);

		// alluserids is a comma-separated id list. Wrapping it in commas lets indexOf match whole
		// ids only: in ",3,12," a search for ",1," fails instead of matching inside 12.
		String Strid = userGroupDbBeanList.get(0).getAlluserids();
		agogroupmbid =Strid.split(",");
		 String groupmbid ="," + Strid  + ",";
		memberModelList = new ArrayList<MemberModel>();
		ArrayList<Integer> allidList =new ArrayList<Integer>();
		for (UserDbBean userdb :userDbBeanList) {
			if(userdb.getStatus()==0)
			if(groupmbid.indexOf("," + userdb.getUserid()+ ",")==-1)
				allidList.add(userdb.getUserid());
		}
		
		// The second pass turns each kept id into a MemberModel, taking the name, id, photo and
		// mobile from the user row with that id.
		for (int j = 0; j < allidList.size(); j++) {
			int id=allidList.get(j);
			for (int i = 0; i < userDbBeanList.size(); i++) {
				UserDbBean user =userDbBeanList.get(i);
				if (id == userDbBeanList.get(i).getUserid()) {
					MemberModel memberModel = new MemberModel();
					memberModel.setName(user.getUseralias());
					memberModel.setUserid(user.getUserid());
					memberModel.setImg(user.getHeadphoto());
					memberModel.setPosition(user.getMobile());
					memberModelList.add(memberModel);
				}
			}
		}
		mAdapter = new MemberAdapter(memberModelList,
				getApplicationContext(), null, "");
		lv.setAdapter(mAdapter);

	}

	/**
	 * 通知更新数据及View
	 *
	 */
	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Syncs tickedIds with the current adapter: a ticked row adds its user id, and an unticked or
	 * unset row removes it. Ids of rows not in the adapter are left alone.
	 */
	private void keepTicks() {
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

	/**
	 * Only sets ticks to true, for rows whose user id is in tickedIds; it never clears one.
	 */
	private void restoreTicks() {
		for (int j = 0; j < mAdapter.getList().size(); j++) {
			if (tickedIds.contains(mAdapter.getList().get(j).getUserid())) {
				mAdapter.getIsSelected().put(j, true);
			}
		}
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_addmember);

	}
	@Override
	public void onClick(View view) {

	}
}
