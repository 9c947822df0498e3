/*
 * Shows a department's sub-departments and people, and in check mode tracks which people are
 * ticked. isSelected maps each list position to its tick, and count holds the running total that
 * decides the colour of the confirm button. The constructor and updateListView reset every
 * position to unticked, and updateListView also takes the outgoing list's ticks off count.
 * Department rows, and every row outside check mode, get no click listener of their own.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.EnterpriseLinkman;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.MD5Util;

import java.util.HashMap;
import java.util.List;

/**
 * 部门与人员列表: department rows (item type 1) first, then people (item type 2). In check mode
 * people carry a checkbox that a tap on the row toggles; the confirm button turns to the title
 * colour while anyone is ticked. Outside check mode and on department rows, taps go to the
 * list's own item click listener.
 */
public class LinkmanAdapter extends BaseAdapter {

	private Context mContext;
	private List<EnterpriseLinkman> list;
	private boolean isShowCheckBox;
	/**
	 * Only its text colour is changed here, never its click handling.
	 */
	private TextView btnSure;
	/** Keys are list positions, filled with false whenever a list is set. */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/** 选中的个数 */
	private int count;

	/**
	 * member_count and depatmentid are part of the callers' signature; this list shows neither.
	 */
	public LinkmanAdapter(Context mContext, List<EnterpriseLinkman> list, boolean isShowCheckBox, TextView member_count,
			TextView btnSure, int depatmentid, int count) {
		this.mContext = mContext;
		this.list = list;
		this.isShowCheckBox = isShowCheckBox;
		this.btnSure = btnSure;
		// The starting total of ticks comes from the caller, so it can include people ticked
		// before this list was shown.
		this.count = count;
		// Every position gets an entry, so isSelected.get(position) in getView finds a value
		// instead of null for positions within the list.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<EnterpriseLinkman> list) {
		// Takes back the ticks made in the outgoing list. For example, count 5 with 2 ticked here
		// gives 3.
		for (Boolean ticked : isSelected.values()) {
			if (ticked) {
				count--;
			}
		}
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
		// The new list is set only after the map has been rebuilt to its size.
		this.list = list;
		if (isShowCheckBox) {
			// The colour is refreshed only in check mode, because the button reacts to ticks only
			// there.
			btnSure.setTextColor(mContext.getResources().getColor(count > 0 ? R.color.title_background : R.color.text_color));
		}
		notifyDataSetChanged();
	}

	public List<EnterpriseLinkman> getList() {
		return list;
	}

	/**
	 * Returns the live map, so callers read the current ticks by position, and a change they make
	 * shows on the next getView.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		EnterpriseLinkman item = list.get(position);
		// Each call inflates a fresh row instead of reusing view, so no state carries over from
		// another position.
		view = LayoutInflater.from(mContext).inflate(R.layout.list_item_linkman, null);
		ImageView ivImg = (ImageView) view.findViewById(R.id.list_item_linkman_img);
		TextView tvName = (TextView) view.findViewById(R.id.list_item_linkman_name);
		TextView tvPosition = (TextView) view.findViewById(R.id.list_item_linkman_position);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.list_item_linkman_cb);
		tvName.setText(item.getName());

		// Returns before any listener is attached, so taps on department rows reach the list's
		// item click listener.
		if (item.getItemtype() == 1) {// 部门
			ivImg.setImageResource(R.drawable.department);
			tvPosition.setVisibility(View.GONE);
			cb.setVisibility(View.GONE);
			return view;
		}

		// 人员
		ivImg.setImageResource(R.drawable.icon_loading);
		String userImgUrl = item.getImg();
		if (!TextUtils.isEmpty(userImgUrl)) {
			// The cached file name is the MD5 of the image URL, so the same URL always maps to the
			// same file under AddressHeadImgs.
			String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/"
					+ MD5Util.MD5(userImgUrl);
			new AsynImageLoader2().showImageAsyn2(mContext, ivImg, localpath, userImgUrl, R.drawable.icon_loading);
		}
		if (TextUtils.isEmpty(item.getJob())) {
			tvPosition.setVisibility(View.GONE);
		} else {
			tvPosition.setText(item.getJob());
		}
		// Outside check mode no listener is set, so the row's taps also go to the list's item
		// click listener.
		if (!isShowCheckBox) {
			cb.setVisibility(View.GONE);
			return view;
		}
		cb.setVisibility(View.VISIBLE);
		// The drawable shows the stored tick, so a rebuilt row keeps its state.
		cb.setBackgroundResource(isSelected.get(position) ? R.drawable.icon_chebox_checked : R.drawable.no_checked);
		// One listener serves both the row and the checkbox, so a tap on either flips the same
		// entry.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with count 0 a tap ticks the entry and raises count to 1, and the
				// button turns to the title colour; a second tap brings count back to 0 and the
				// text colour returns.
				boolean val = !isSelected.get(position);
				isSelected.put(position, val);
				count += val ? 1 : -1;
				cb.setBackgroundResource(val ? R.drawable.icon_chebox_checked : R.drawable.no_checked);
				btnSure.setTextColor(mContext.getResources().getColor(count > 0 ? R.color.title_background : R.color.text_color));
			}
		};
		view.setOnClickListener(toggle);
		cb.setOnClickListener(toggle);
		return view;
	}
}
