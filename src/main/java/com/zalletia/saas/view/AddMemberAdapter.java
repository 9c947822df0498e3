/*
 * Backs a contact-picking list in which each row shows a name, an optional head image fetched from
 * a URL through a local file cache, a letter header on the first row of each group and a selection
 * checkbox. Selection lives in a position-keyed map that is rebuilt whenever a list is set. Each
 * toggle, from a row click or a checkbox click, flips the map entry, moves the shared static tally
 * by one and rewrites the count label as tally/list size.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;

import java.util.HashMap;
import java.util.List;

public class AddMemberAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * Keys are row positions, filled with false for the current list whenever a list is set, so
	 * getView needs an entry for every position it shows.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private TextView addmember_tvAll;
	private TextView member_count;
	/**
	 * Static, so every instance of this adapter shares one tally. It changes by one on each toggle,
	 * drops by the cleared selections when the list is replaced, and is never reset to zero here.
	 */
	public static int count = 0;
	private boolean isShowCheckBox = false;

	/**
	 * Either label view may be null: both are null-checked before use, and a null addmember_tvAll
	 * also means rows get no whole-row click listener.
	 */
	public AddMemberAdapter(Context mContext, List<SortModel> list,boolean _isShowCheckBox,TextView member_count,TextView addmember_tvAll) {
		this.mContext = mContext;
		this.list = list;
	    this.isShowCheckBox = _isShowCheckBox;
		isSelected = new HashMap<Integer, Boolean>();
		this.member_count = member_count;
		this.addmember_tvAll = addmember_tvAll;
		initDate();
	}

	// 初始化isSelected的数据
	private void initDate() {
		// Puts false for positions 0 to size-1; an empty list leaves the map empty.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		// Takes every still-selected entry out of the shared tally before clearing, e.g. three
		// checked rows lower count by 3, so selections from the old list don't linger in the
		// tally.
		for (Boolean selected : isSelected.values()) {
			if (selected) {
				count--;
			}
		}
		isSelected.clear();
		initDate();
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<SortModel> getList() {
		return list;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		SortModel mContent = list.get(position);
		// A fresh row layout is inflated on every call and the recycled view argument is not used,
		// so labels, images and listeners are bound anew each time.
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_addmembers, null);
		TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
		ImageView tvImg = (ImageView) itemView.findViewById(R.id.img);
		TextView tvLetter = (TextView) itemView.findViewById(R.id.catalog);
		final CheckBox cb = (CheckBox) itemView
				.findViewById(R.id.list_item_addressbook_cb);
		// The header shows only on the first row of its group: sort letters starting with 'B' give
		// section 66, and getPositionForSection returns the first row whose upper-cased first char
		// is 66.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		// Names longer than 15 characters are cut, so a 20-character name shows its first 15 plus
		// "...", 18 characters in all.
		if (list.get(position).getName().length() > 15) {
			tvTitle.setText(list.get(position).getName().substring(0, 15)
					+ "...");
		} else {
			tvTitle.setText(list.get(position).getName());
		}
		String userImgUrl = list.get(position).getImg();
		Log.i("test", "userImgUrl==========" + userImgUrl);
		if (!TextUtils.isEmpty(userImgUrl)) {
			AsynImageLoader2 loader2 = new AsynImageLoader2();
			// The cache file is the MD5 of the URL inside the AddressHeadImgs folder, so one URL
			// always maps to one local file; the loader gets both the local path and the URL, with
			// icon_loading as the placeholder.
			String fileName = MD5Util.MD5(userImgUrl);
			String path = SaaSApplication.getInstance()
					.getMyFilesDir("AddressHeadImgs").getPath();
			String localpath = path + "/" + fileName;
			loader2.showImageAsyn2(mContext, tvImg, localpath, userImgUrl,
					R.drawable.icon_loading);

		}
		final HashMap<Integer, Boolean> map = getIsSelected();
		// Unboxing the map value; initDate has filled an entry for every position of the list.
		if (map.get(position)) {
			cb.setBackgroundResource(R.drawable.icon_chebox_checked);
		} else {
			cb.setBackgroundResource(R.drawable.no_checked);
		}
		// Visibility is only ever raised here; with the flag off the checkbox keeps whatever
		// visibility the layout gives it.
		if (isShowCheckBox) {
			cb.setVisibility(View.VISIBLE);
        }
		
		
		if (addmember_tvAll != null) {
			// A click anywhere on the row toggles the same map entry as the checkbox; position is
			// captured by the listener, so it always refers to the row this view was built for.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int index = position;
					HashMap<Integer, Boolean> map = getIsSelected();
					// Unchecking lowers the tally and turns a "取消全选" label back to "全选"; checking
					// raises the tally but leaves the label as it is, even if every row is now
					// selected.
					final boolean checked = !map.get(index);
					map.put(index, checked);
					if (!map.get(index)) {
						count--;
						if (addmember_tvAll != null) {
							if ((addmember_tvAll.getText().toString())
									.equals("取消全选")) {
								addmember_tvAll.setText("全选");
							}
						}
						cb.setBackgroundResource(R.drawable.no_checked);
					} else {
						count++;
						cb.setBackgroundResource(R.drawable.icon_chebox_checked);
					}
					if (member_count != null) {
						// The label reads tally/list size, e.g. 4 of 12 selected gives ...4/12;
						// because count is static it can include selections made through other
						// adapter instances.
						member_count.setText("已选授权人数：" + count + "/"
								+ list.size());
					}
					// Syncs the widget's own checked state, which the checkbox listener below
					// leaves alone because a CheckBox toggles itself when clicked.
					cb.setChecked(checked);
				}
			});
		}

		// The same toggle as the row click, attached whether or not the label view exists.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int index = position;
				HashMap<Integer, Boolean> map = getIsSelected();
				final boolean checked = !map.get(index);
				map.put(index, checked);
				if (!map.get(index)) {
					count--;
					if (addmember_tvAll != null
							&& (addmember_tvAll.getText().toString()).equals("取消全选")) {
						addmember_tvAll.setText("全选");
					}
					cb.setBackgroundResource(R.drawable.no_checked);
				} else {
					count++;
					cb.setBackgroundResource(R.drawable.icon_chebox_checked);
				}
				if (member_count != null) {
					member_count.setText("已选授权人数：" + count + "/" + list.size());
				}
			}
		});
		return itemView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first char of the sort letters as an int without upper-casing; an empty
		// sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan over every row; -1 means no row's upper-cased first char matches.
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
		// Uses the first non-space character, so an empty or all-space string throws from
		// substring.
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
		return null;
	}

}
