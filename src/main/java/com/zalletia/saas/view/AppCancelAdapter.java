/*
 * Lists boss orders for one installed app, each row showing the order id, a nested list of package
 * detail strings and a cancel button. The app id, product code, user id and enterprise id passed
 * to the constructor go into every cancellation request, together with the row's order id,
 * business packages and cancel flag. A click sends the request through SaaSClient while a loading
 * dialog shows, and the reply or failure is reported as a long toast.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffRequestDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffResponseDto;
import com.zalletia.saas.util.T;

import java.util.List;

public class AppCancelAdapter extends BaseAdapter {
	/**
	 * References are stored as given; the list is used until updateListView replaces it.
	 */
	public AppCancelAdapter(Context mContext, List<BossOrderModel> list,int mappid,String mecPrdCode,int muserid,int menterpriseid) {
		this.mContext = mContext;
		this.list = list;
		this.appid = mappid;
		this.ecPrdCode = mecPrdCode;
		this.userid = muserid;
		this.enterpriseid = menterpriseid;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<BossOrderModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private List<BossOrderModel> list = null;
	private int appid = 0;
	private String ecPrdCode;
	private int enterpriseid;
	private Context mContext;
	private int userid;

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}
	

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup arg2) {
		final BossOrderModel mContent = list.get(position);
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_appcancel_package, null);
		TextView tvname = (TextView) itemView
				.findViewById(R.id.list_item_appcancel_bossorderid);
		ListView lvpackagedetail = (ListView) itemView
				.findViewById(R.id.lv_appcancel_packagedetail);
		final Button btnCancel = (Button) itemView
				.findViewById(R.id.list_item_appcancel_btnCancel);

		tvname.setText(mContent.getBossOrderId());

		// Orders whose cancel flag is false get the button hidden; the listener is still attached,
		// but a gone view receives no clicks.
		if (!mContent.isIsCancel()) {
			btnCancel.setVisibility(View.GONE);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EnterpriseAppOffRequestDto request = new EnterpriseAppOffRequestDto();
				request.setAppId(appid);
				request.setBossOrderID(mContent.getBossOrderId());
				request.setBusinessPackages(mContent.getBusinessPackages());
				request.setEcPrdCode(ecPrdCode);
				request.setEnterpriseId(enterpriseid);
				// The row's cancel flag also fills the refund-period field of the request.
				request.setIsRefundPeriod(mContent.isIsCancel());
				request.setUserId(userid);

				T.showLoading(mContext, "正在注销...");
				SaaSClient.EnterpriseAppOff(mContext, request,
						new HttpResponseHandler<EnterpriseAppOffResponseDto>() {
							@Override
							public void onSuccess(
									EnterpriseAppOffResponseDto result) {
								// Starts from the server's error text and swaps in a fixed
								// submitted message only on success, so a failed result shows
								// whatever error the server sent.
								String msg = result.getError();
								if (result.isSuccess()) {
									msg = "注销申请已提交！";
								}
								// The loading dialog is closed on every outcome before the toast
								// appears.
								T.hideLoading();
								T.showLong(mContext, msg);
							}

							@Override
							public void onFailure(int status, String message) {
								T.hideLoading();
								// A no-network status gets the shared no-network message; any
								// other status shows a generic busy message, and the message
								// argument is never displayed.
								if (status == SharedPreferencesConstant.NoNetworkStatusCode) {
									T
											.showLong(
													mContext,
													SharedPreferencesConstant.NoNetworkMessage);
								} else {
									T.showLong(mContext, "系统繁忙，请稍后再试...");
								}
							}
						});
			}
		});

		// Each row builds its own nested adapter from the order's detail strings.
		PackageDetailAdapter adapter = new PackageDetailAdapter(mContext,
				mContent.getListpackagedetail());
		lvpackagedetail.setAdapter(adapter);
		return itemView;
	}

}
