/*
 * Feeds a ListView of contacts grouped by the first character of each entry's sort letters. A
 * letter header shows on the first row of each group, and the divider line is hidden on the row
 * just before a new group. Ticks are kept by list position in isSelected and by user id in
 * tickedIds, so updateListView can carry them over to a reordered or filtered list. When check
 * boxes are shown, clicking a row or its box toggles the tick, unless the user id is listed in
 * ids. Each toggle changes the static count and rewrites the member_count and select-all labels.
 * Without check boxes, a row click opens the contact's detail screen.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.LinkManDetailActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 联系人列表数据(分组列表)
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Positions in isSelected are list indices; updateListView rebuilds them for the new list, and
	 * a tick follows its user id, also through a list that leaves that user out.
	 */
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * When true, check boxes are visible and a row click toggles the tick instead of opening the
	 * detail screen.
	 */
	private boolean isShowCheckBox = false;
	/**
	 * Receives the running count; its current text decides the format, "完成(n)" if it contains
	 * "完成", otherwise "已选授权人数：n/size".
	 */
	private TextView member_count;
	private TextView addmember_tvAll; //全选
	/**
	 * Maps list position to tick state; getView and both click handlers unbox its values, so every
	 * position needs an entry.
	 */
	private HashMap<Integer, Boolean> isSelected; 
	/**
	 * User ids that were ticked as of the last updateListView; ids absent from a later list keep
	 * their entry here.
	 */
	private HashSet<Integer> tickedIds = new HashSet<Integer>();
	/**
	 * Static, so one counter is shared by every SortAdapter instance, and the constructor does not
	 * reset it; it only moves by one on each toggle.
	 */
	public static int count = 0;//选中的个数 计数
	/**
	 * Comma-separated user ids whose rows ignore clicks; for example "3,7" blocks users 3 and 7,
	 * and an empty string blocks none.
	 */
	String ids = "";

	public SortAdapter(Context mContext, List<SortModel> list,boolean _isShowCheckBox,TextView member_count,TextView addmember_tvAll,String ids) {
		this.mContext = mContext;
		this.list = list;
		this.isShowCheckBox=_isShowCheckBox;
		isSelected = new HashMap<Integer, Boolean>();
		this.member_count=member_count;
		this.addmember_tvAll=addmember_tvAll;
		this.ids=ids;
		initDate();
	}
	
	/**
	 * Gives each index from 0 to size-1 an unticked entry, so the first getView can unbox the map.
	 */
	private void initDate(){
        for(int i=0; i<list.size();i++) {
        	getIsSelected().put(i, false);
        }
    }

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		// Records each old row's tick under its user id before the positions are rebuilt; this
		// needs an isSelected entry for every old index.
		for (int i = 0; i < this.list.size(); i++) {
			if (isSelected.get(i)) {
				tickedIds.add(this.list.get(i).getUserid());
			} else {
				tickedIds.remove(this.list.get(i).getUserid());
			}
		}
		this.list = list;
		isSelected.clear();
		// Example: old list [A(id 5) ticked, B(id 9)] and new list [B, A] give isSelected
		// {0:false, 1:true}, so A's tick follows A to its new index.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, tickedIds.contains(list.get(i).getUserid()));
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	

	public List<SortModel> getList(){
		return list;
	}


	public long getItemId(int position) {
		// The id is the position, not the user id, so it changes whenever updateListView reorders
		// the list.
		return position;
	}
	
	
	
	 /**
	  * Returns the live map, so changes a caller makes show on the next getView.
	  */
	 public HashMap<Integer, Boolean> getIsSelected() {
	        return isSelected;
	    }

	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		// A new row is inflated on every call and the recycled view is not reused, so no state
		// carries over between rows.
		view = LayoutInflater.from(mContext).inflate(R.layout.list_item_addressbook, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		ImageView tvImg = (ImageView) view.findViewById(R.id.img);
		TextView tvJob = (TextView) view.findViewById(R.id.job);
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
		final CheckBox cb=(CheckBox)view.findViewById(R.id.list_item_addressbook_cb);

		//取当前分组列表下右侧字母的ascii码
		int section = getSectionForPosition(position);
		
		RelativeLayout item_line=(RelativeLayout)view.findViewById(R.id.item_line);
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
			// Skips the look-ahead on the last row, where position+1 would be out of range.
			if(list.size() > position+1){
				int section1 = getSectionForPosition(position+1);
				if(position+1 == getPositionForSection(section1)){
					item_line.setVisibility(View.GONE);
				}
			}
		}else{
			tvLetter.setVisibility(View.GONE);
			if(list.size() > position+1){
				int section1 = getSectionForPosition(position+1);
				if(position+1 == getPositionForSection(section1)){
					item_line.setVisibility(View.GONE);
				}
			}
			
		}
		// Names longer than 15 characters are cut to their first 15 followed by "..."; a
		// 20-character name shows 15 plus the ellipsis.
		if(list.get(position).getName().length() > 15) {
		tvTitle.setText(list.get(position).getName().substring(0, 15)+"...");

		}else {
			tvTitle.setText(list.get(position).getName());
		}
		
		  String userImgUrl = list.get(position).getImg();
          Log.i("test", "userImgUrl==========" + userImgUrl);
          // The avatar is cached under the MD5 of its URL in the AddressHeadImgs folder; with no
          // URL, the image from the layout stays.
          if (!TextUtils.isEmpty(userImgUrl)) {
              AsynImageLoader2 loader = new AsynImageLoader2();
              String fileName = MD5Util.MD5(userImgUrl);
              String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs")
                      .getPath()
                      + "/" + fileName;
              loader.showImageAsyn2(mContext, tvImg, localpath, userImgUrl, R.drawable.icon_loading);
          }
		String job;
		// A null or empty job becomes "", and a job that is blank after trimming hides the job
		// view.
		if (PublicUtils.isEmpty(list.get(position).getJob())) {
			job = "";
		}else {
			job = list.get(position).getJob().trim();
		}
		
		if("".equals(job)){
			tvJob.setVisibility(View.GONE);
		}else{
			tvJob.setText(job);
		}
		
		HashMap<Integer, Boolean> map = getIsSelected();
        // initDate and updateListView give every position an entry, so unboxing is safe.
        if (map.get(position)) {
        	cb.setBackgroundResource(R.drawable.icon_chebox_checked);
        } else {
        	cb.setBackgroundResource(R.drawable.no_checked);
        }
        
		
		if(isShowCheckBox){
			cb.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			 @Override
	            public void onClick(View v) {
				 
				 if(isShowCheckBox){//选人或删人	
					 Boolean b=true;
					 if (!TextUtils.isEmpty(ids)){
							// A row is blocked when any comma-separated token of ids equals the
							// user id as text.
							for (int i = 0; i < ids.split(",").length; i++) {
								if (ids.split(",")[i].equals(""+list.get(position).getUserid())){
									b = false;
								}
							}
					 }
					 
					 if (b){
						 cb.setVisibility(View.VISIBLE);
						 int pos=position;
						 HashMap<Integer, Boolean> map = getIsSelected();
							// Flips the tick; the branch below reads the new value to decide
							// whether count goes up or down.
							if(!map.get(pos)){
								map.put(pos, true);							
							}else{
								map.put(pos, false);
							}
							if (!map.get(pos)){
								count--;
								if (addmember_tvAll!=null){
						    		 // Unticking any row sets the select-all label back to "全选" if
						    		 // it read "取消全选".
						    		 if (addmember_tvAll.getText().toString().equals("取消全选")){
						    			 addmember_tvAll.setText("全选"); 
						    		 }
						    	 }
								cb.setBackgroundResource(R.drawable.no_checked);
							}
							else {
								count++;
								cb.setBackgroundResource(R.drawable.icon_chebox_checked);
							}
							
							if (member_count!=null){
								if (member_count.getText().toString().contains("完成")){
									member_count.setText("完成("+count+")");
								}
								else {
									// Example: count 3 with 20 rows shows "已选授权人数：3/20".
									member_count.setText("已选授权人数："+count+"/" + list.size());
								}
							}
							// Sets the box's checked state to match the map after the toggle.
							cb.setChecked(map.get(pos));
					 }
				}
				else {
					Intent intent = new Intent(mContext,
							LinkManDetailActivity.class);
					// The detail screen receives the row's user id under the "userid" extra.
					intent.putExtra("userid", mContent.getUserid());
					mContext.startActivity(intent);
				}
		}});
		// Clicking the box itself toggles the same way as a row click in check-box mode, but it
		// does not change the box's visibility or call setChecked.
		cb.setOnClickListener(new View.OnClickListener() {
			 @Override
	            public void onClick(View v) {
					 Boolean b=true;
					 if (!TextUtils.isEmpty(ids)){
							for (int i = 0; i < ids.split(",").length; i++) {
								if (ids.split(",")[i].equals(""+list.get(position).getUserid())){
									b = false;
								}
							}
					 }
					 
					 if (b){
						 int pos=position;
						 HashMap<Integer, Boolean> map = getIsSelected();
							if(!map.get(pos)){
								map.put(pos, true);							
							}else{
								map.put(pos, false);
							}
							if (!map.get(pos)){
								count--;
								if (addmember_tvAll!=null){
						    		 if (addmember_tvAll.getText().toString().equals("取消全选")){
						    			 addmember_tvAll.setText("全选"); 
						    		 }
						    	 }
								cb.setBackgroundResource(R.drawable.no_checked);
							}
							else {
								count++;
								cb.setBackgroundResource(R.drawable.icon_chebox_checked);
							}
							
							if (member_count!=null){
								if (member_count.getText().toString().contains("完成")){
									member_count.setText("完成("+count+")");
								}
								else {
									member_count.setText("已选授权人数："+count+"/" + list.size());
								}
							}
							
					 }
		}});
		return view;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter as it stands, for example 66 for
		// "B"; an empty sort string makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and compares the upper-cased first character, so it returns the first
		// matching row, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Example: " zhang" gives "Z", and a name starting with a Chinese character gives "#"; a
		// string that is empty after trimming makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}


	@Override
	public Object[] getSections() {
		// Returns null, so no section array is offered to the list.
		return null;
	}
	
}
