/*
 * Shows a list of strings, one per row, by setting each string into a text view of an inflated row
 * layout.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;

import java.util.List;

/**
 * 订单的业务包明细: one line of text per package of an order.
 */
public class PackageDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;

	public PackageDetailAdapter(Context mContext, List<String> list) {
		this.mContext = mContext;
		this.list = list;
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

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, so only the text needs setting.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_packagedetail, null);
		}
		TextView tvDetail = (TextView) view.findViewById(R.id.list_item_appcancel_packagedetail);
		// The text is set on every call, because a recycled row still holds another position's
		// string.
		tvDetail.setText(list.get(position));
		return view;
	}
}
