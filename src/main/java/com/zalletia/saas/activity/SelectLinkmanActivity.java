/*
 * Multi-select contact picker. It loads the active users of the current enterprise from the local
 * database, excluding the current user, and sorts them by pinyin. The list has a letter side bar
 * and a search box. Ids passed in are ticked in advance, and the chosen ids and names come back as
 * comma-joined strings. SortAdapter holds the tick map, keyed by row index, and a static count;
 * the finish handler restores the full list before reading the ticks, so the indices match the
 * full list.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.CharacterParser;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.PinyinComparator;
import com.zalletia.saas.view.SideBar;
import com.zalletia.saas.view.SortAdapter;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectLinkmanActivity extends BaseActivity {

	private SharedPreferencesUtils sharedPreferencesUtils;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView finish;
	private TextView close;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full sorted list; filtering hands subsets to the adapter but never replaces this field.
	 */
	private List<SortModel> SourceDateList;
	private String ids;
	private String oldids;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private UserDto current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_linkman);
		characterParser = CharacterParser.getInstance();
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		finish = (TextView) findViewById(R.id.finish);
		close = (TextView) findViewById(R.id.close);
		Drawable drawable = getResources().getDrawable(
				R.drawable.list_item_addressbook_bg);
		sortListView.setSelector(drawable);
		// Loaded before the comparator exists; it is sorted in place once ids are read.
		SourceDateList = filledData();
		pinyinComparator = new PinyinComparator();
		ids =getIntent().getStringExtra("ids");
		oldids = getIntent().getStringExtra("oldids");
		Log.i("test", "ids============="+ids);
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(SelectLinkmanActivity.this, SourceDateList,true,finish,null,oldids);
		// count is static and shared by all SortAdapter instances, so it is reset here so that a
		// previous picker's total does not carry over.
		SortAdapter.count=0;
		sortListView.setAdapter(adapter);
		// Pre-ticking runs only when ids contains a comma. "3,7," splits to ["3","7"] because
		// split drops trailing empty strings, so the label shows 2 and rows with user ids 3 and 7
		// are ticked by their index in the sorted list. A lone "5" with no comma is not
		// pre-ticked.
		if (ids.contains(",")) {
			for (int i = 0; i < adapter.getList().size(); i++) {
				for (int j = 0; j < ids.split(",").length; j++) {
					finish.setText("完成("+ids.split(",").length+")");
					if (adapter.getList().get(i).getUserid() ==Integer.valueOf(ids.split(",")[j])) {
						adapter.getIsSelected().put(i, true);
					}
				}
			}
			// count is set to the number of ids passed in, not the number of rows actually
			// matched.
			SortAdapter.count=ids.split(",").length;
			adapter.notifyDataSetChanged();
		}
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ids is rebuilt from the tick map. Each ticked entry appends "id," so the result
				// ends in a comma, for example "3,7,". The order follows HashMap iteration, not
				// list order.
				ids = "";
				String nammes ="";
				// The full list goes back in first, so ticks hidden by a search are kept.
				adapter.updateListView(SourceDateList);
				 HashMap<Integer, Boolean> selectlist=adapter.getIsSelected();
				 Iterator<Map.Entry<Integer, Boolean>> iter = selectlist.entrySet().iterator();
	             while (iter.hasNext()) {
	                 Map.Entry<Integer, Boolean> entry = iter.next();
	                 int key = entry.getKey();
	                 boolean val = entry.getValue();
	                 if(val)
	                 {
	                	 // Keys are row indices into the full list, valid only because that list
	                	 // was restored just above.
	                	 SortModel user =adapter.getList().get(key);
	                	 ids += user.getUserid()+",";
	                	 nammes+=user.getName()+",";
	                 }
	             }
				Bundle bundle = new Bundle();
				// The incoming intent is reused, so its original extras travel back, with ids
				// replaced by the new value.
				Intent data = getIntent();
				bundle.putString("ids", ids);
				bundle.putString("nammes", nammes);
				data.putExtras(bundle);
				SelectLinkmanActivity.this.setResult(RESULT_OK,
						data);
				finish();
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter reuses SourceDateList itself, so the sort below reorders the master list
		// in place (it is already sorted).
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the text or the pinyin of the name starts
				// with it. For example, "zh" keeps names whose pinyin begins with zh. Both tests
				// are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView填充数据
	 */

	private List<SortModel> filledData() {
		List<SortModel> mSortList = null;
		if (mSortList == null) {
			// The loading indicator is shown and hidden within this one call, around the query and
			// the conversion.
			T.showLoading(this, "正在加载数据...");
			DbHelper<UserDbBean> userDbBean=new DbHelper<UserDbBean>();
			List<UserDbBean> users=userDbBean.queryForEq(this, UserDbBean.class, "enterpriseid",this.getCurrent().getEid());  
			 List<UserDbBean> copyusers=new ArrayList<UserDbBean>();
		     // Only users with status 0 are kept; an empty result skips the filter.
		     if(users!=null&&users.size()>0){
		    	 for(UserDbBean u:users){
		    		 if(u.getStatus()==0)
		    			 copyusers.add(u); 
		    	 }
		    	 users=copyusers;
		     }
			 mSortList = new ArrayList<SortModel>();
			 
			for (UserDbBean user : users) {
				SortModel sortModel = new SortModel();
				sortModel.setName(user.getUseralias());
				sortModel.setImg(user.getHeadphoto());
				sortModel.setJob(user.getPosition());
				sortModel.setMobile(user.getMobile());
				sortModel.setEmail(user.getEmail());
				sortModel.setIsadmin(user.getIsadmin());
				sortModel.setUserid(user.getUserid());
				// The department label falls back to the enterprise name when departments is empty
				// or the literal text "null".
				if(PublicUtils.isEmpty(user.getDepartments()) || user.getDepartments().equals("null")){
					sortModel.setDepartmentname(this.getCurrent().getEname());
				}else{
					sortModel.setDepartmentname(user.getDepartmentnames());
				}
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(user.getUseralias());
				// The first pinyin character, upper-cased, becomes the section letter; anything
				// outside A–Z is grouped under "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				// The current user is converted but left out of the list.
				if(sortModel.getUserid()!=this.getCurrent().getUserid()){
					mSortList.add(sortModel);
				}
			}
			// The built list is also stored in preferences as an object under "Linkmen".
			this.getSharedPreferences().setObject("Linkmen",mSortList);
			T.hideLoading();
		}
		return mSortList;
	}

	@Override
	protected UserDto getCurrent() {

		// The current user is read from preferences under "CurrentUser" on the first call and
		// cached for later calls.
		if (this.current == null)
			this.current = getSharedPreferences().getObject("CurrentUser",
					UserDto.class);
		return this.current;
	}

	@Override
	protected synchronized SharedPreferencesUtils getSharedPreferences() {
		// Synchronized lazy creation keeps one preferences helper for this activity.
		if (this.sharedPreferencesUtils == null) {
			this.sharedPreferencesUtils = new SharedPreferencesUtils(this);
		}
		return this.sharedPreferencesUtils;
	}
}
