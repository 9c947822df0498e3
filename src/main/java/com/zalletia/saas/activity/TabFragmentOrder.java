/*
 * Shows one tab of an enterprise's order list, filtering a list of apply records handed in through
 * the fragment arguments by the tab label and binding them to a ListView. newInstance packs the
 * label and the full list into a Bundle, onCreateView reads them back, and ShowData filters into
 * the applys field and installs an adapter that reads that field on every call. Each row can pay
 * an unpaid order through a web page, cancel it after confirmation, or open its detail screen.
 * After a completed pay or cancel, the flow restarts OrderManageActivity, which rebuilds this
 * fragment; the static OrderManageActivity.postion carries the scroll position across that
 * restart.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.CancelOrderResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseApplyDto;
import com.zalletia.saas.remote.dtos.EnterpriseApplyResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TabFragmentOrder extends Fragment {

	/**
	 * Tab label from the arguments; onCreateView maps it to the filter action passed to ShowData.
	 */
	private String seltab;
	/**
	 * Full, unfiltered list of apply records; RefreshData replaces it with the server's latest
	 * list.
	 */
	private List<EnterpriseApplyDto> allapplys;
	/**
	 * Filtered subset actually shown; the adapter's getCount and getView read this field directly,
	 * so reassigning it and notifying the adapter changes what is displayed.
	 */
	private List<EnterpriseApplyDto> applys;

	/**
	 * Kept from onAttach so network and dialog callbacks still have a context to start activities
	 * with.
	 */
	private android.app.Activity mActivity;
	private View view;
	/**
	 * Static and so shared by every instance of this fragment; RefreshData queries applys for this
	 * enterprise id.
	 */
	public static int enterpriseid;
	private SimpleAdapter adapter;
	private ListView lvapply;
	/**
	 * Placeholder shown when the filtered list is empty and hidden otherwise.
	 */
	RelativeLayout rl_tishi;
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * Set to true once a payment URL has been opened.
	 */
	public boolean back=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Precondition: arguments must carry "seltab", because a switch on a null String throws
		// NullPointerException; newInstance is what supplies it.
		if (getArguments() != null) {
			seltab = getArguments().getString("seltab");
			allapplys = (List<EnterpriseApplyDto>) getArguments()
					.getSerializable("allapplys");
		}
		view = inflater.inflate(R.layout.tab_ordermanage, container, false);
		applys = new ArrayList<EnterpriseApplyDto>();
		// The three tab labels map to the actions "all", "pay" and "try"; any other label leaves
		// the list empty and no adapter is set.
		switch (seltab) {
		case "全部订单":
			ShowData("all");
			break;
		case "支付订单":
			ShowData("pay");
			break;
		case "试用订单":
			ShowData("try");
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	// 取得SharedPreferencesUtils实例
			protected synchronized SharedPreferencesUtils getSharedPreferences() {
				// Created once, on the first call, from the activity attached at that moment, and
				// reused afterwards.
				if (this.sharedPreferencesUtils == null) {
					this.sharedPreferencesUtils = new SharedPreferencesUtils(
							this.getActivity());
				}
				return this.sharedPreferencesUtils;
			}
	/**
	 * Looks up the list and placeholder views, filters allapplys by action into applys, toggles
	 * the placeholder, and installs a new adapter only when at least one record matched. If
	 * allapplys is null nothing is changed and the placeholder keeps its layout default.
	 */
	public void ShowData(String action) {
		lvapply = (ListView) view.findViewById(R.id.lv_ordermanage_apply);
		rl_tishi = (RelativeLayout)view.findViewById(R.id.rl_tishi);
		// A fresh list is needed because the "pay" and "try" branches append to it.
		applys = new ArrayList<EnterpriseApplyDto>();
		if (allapplys != null) {
			switch (action) {
			case "all":
				// Shares the same list object rather than copying it.
				applys = allapplys;
				if (applys.size() > 0) {
					rl_tishi.setVisibility(View.GONE);
				}
				break;
			case "pay":
				for (EnterpriseApplyDto p : allapplys) {
					// A record counts as a paid order when its applyType is 0, 2, 5 or 6, or when
					// its cost is above zero (BigDecimal.compareTo returns 1 only for greater).
					// Example: type 3 with cost 10 is included, while type 1 with cost 0 is left
					// out.
					if (p.getApplyType() == 0 || p.getApplyType() == 2
							|| p.getApplyType() == 5 || p.getApplyType() == 6
							|| p.getCost().compareTo(BigDecimal.ZERO) == 1)
						applys.add(p);
				}
				if (applys.size() > 0) {
					rl_tishi.setVisibility(View.GONE);
				}
				break;
			case "try":
				for (EnterpriseApplyDto p : allapplys) {
					// Only applyType 7 is a trial record.
					if (p.getApplyType() == 7)
						applys.add(p);
				}
				break;
			default:

				break;
			}
			if (applys.size() > 0) {
				rl_tishi.setVisibility(View.GONE);
			} else {
				rl_tishi.setVisibility(View.VISIBLE);
				
			}
			if(applys.size()!=0){
				// Built with null data and mappings because getCount and getView are overridden to
				// work from applys instead.
				adapter = new SimpleAdapter(this.getActivity(), null, R.layout.list_item_ordermanage_apply,
						null, null) {

					@Override
					public int getCount() {
						return applys.size();
					}

					@Override
					public View getView(final int position, View view,
							ViewGroup arg2) {
						final  EnterpriseApplyDto dto = applys.get(position);
						// A new row is inflated on every call, so no state carries over from a
						// recycled view.
						View view1 = getActivity().getLayoutInflater().inflate(
								R.layout.list_item_ordermanage_apply, arg2, false);

						TextView tvApplyOrderNo = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_applyOderNo);
						TextView tvTime = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_created);
						TextView tvCost = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_cost);
						ImageView ivAppImg = (ImageView) view1
								.findViewById(R.id.list_item_ordermanage_img);
						TextView tvAppName = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_name);

						TextView tvApplyStatus = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_PayStatus);
						TextView tvApplyType = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_ApplyType);
						TextView tvAppIntroduction = (TextView) view1
								.findViewById(R.id.list_item_ordermanage_introduction);
						Button btnPay = (Button) view1.findViewById(R.id.list_item_ordermanage_btnPay);
						Button btnCancel = (Button) view1.findViewById(R.id.list_item_ordermanage_btnCancel);
						String ordernumber = dto.getApplyOrderNo();
						// Order numbers longer than 12 characters keep the first 12 plus "..."; a
						// 20-character number shows as 15 characters.
						if (!TextUtils.isEmpty(ordernumber)&&ordernumber.length()>12) {
							ordernumber = ordernumber.substring(0, 12) + "...";
						}
						tvApplyOrderNo.setText(ordernumber);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String time = sdf.format(dto.getCreated());
						tvTime.setText(time);
						tvCost.setText("¥" + dto.getCost().toString());
						AsynImageLoader loader = new AsynImageLoader();
						// Local cache path is the files directory "AppImgs/<appId>" plus the MD5
						// of the icon URL, so each distinct URL gets its own file name; the loader
						// is given both that path and the remote URL, with a loading drawable as
						// placeholder.
						String fileName = MD5Util.MD5(dto.getIcon());
						String localpath = SaaSApplication.getInstance()
								.getMyFilesDir("AppImgs/" + dto.getAppId())
								.getPath()
								+ "/" + fileName;
						loader.showImageAsyn2(getActivity(), ivAppImg,
								localpath, dto.getIcon(),
								R.drawable.icon_loading);
						tvAppName.setText(dto.getAppName());
						// Any status other than 2, 3 or 4 is treated as in progress, which is the
						// only state that can show the buttons.
						String applyStatusName="办理中";
						// Both buttons start hidden so that only an in-progress order with
						// payStatus 1 exposes pay and cancel.
						btnPay.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						switch (dto.getApplyStatus()) {
						case 2:// 已取消
							applyStatusName = "已取消";
							break;
						case 3:// 已完成
							applyStatusName = "已完成";
							break;
						case 4:// 失败
							applyStatusName = "失败";
							break;
						default:// 办理中
							if(dto.getPayStatus()==1){
								applyStatusName = "待支付";
								btnPay.setVisibility(View.VISIBLE);
								btnCancel.setVisibility(View.VISIBLE);
								tvApplyStatus.setTextColor(Color.parseColor("#F9b787"));
							}
							break;
						}
						tvApplyStatus.setText(applyStatusName);
						String applyTypeName = "";
						// Maps the numeric applyType to its label; unlisted values show an empty
						// label.
						switch (dto.getApplyType()) {
						case 0:
							applyTypeName = "应用订购";
							break;
						case 1:
							applyTypeName = "应用注销";
							break;
						case 2:
							applyTypeName = "应用变更";
							break;
						case 3:
							applyTypeName = "成员授权";
							break;
						case 4:
							applyTypeName = "成员取消授权";
							break;
						case 5:
							applyTypeName = "应用续订";
							break;
						case 6:
							applyTypeName = "试用转商用";
							break;
						case 7:
							applyTypeName = "试用";
							break;
						case 8:
							applyTypeName = "应用业务暂停";
							break;
						case 9:
							applyTypeName = "应用业务恢复";
							break;
						case 10:
							applyTypeName = "应用资源暂停";
							break;
						case 11:
							applyTypeName = "应用资源恢复";
							break;
						default:
							break;
						}
						tvApplyType.setText(applyTypeName);
						String introduction = dto.getIntroduction();
						// Introductions longer than 38 characters are cut to 38 plus "...".
						if (!TextUtils.isEmpty(introduction)&&introduction.length()>38) {
							introduction = introduction.substring(0, 38) + "...";
						}
						tvAppIntroduction.setText(introduction);
						
						btnPay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the current user stored under "CurrentUser" to send its
								// user id along with the apply id; the request is made with a
								// fixed value of 1 as its third argument.
								UserDto userDto = getSharedPreferences()
										.getObject("CurrentUser", UserDto.class);
								SaaSClient.payOrder(getActivity(), dto.getApplyId()+"", userDto.getUserid()+"", 1, new HttpResponseHandler<String>() {
									@Override
									public void onSuccess(String url) {
										back=true;
										 Intent intent = new Intent();
									        intent.putExtra("title", "支付");
									        intent.putExtra("url", url);
									        intent.setClass(mActivity, WebContainerActivity.class);
									        startActivity(intent);
									        T.hideLoading();
									        // The dialog cannot be dismissed by back or an outside
									        // touch, so the user must answer; "已支付成功" restarts
									        // OrderManageActivity and finishes the host so the
									        // list reloads, and "支付失败" only closes the dialog.
									        new AlertDialog.Builder(getActivity())
											.setTitle("提示")
											.setMessage("是否支付成功？")
											.setCancelable(false)
											.setPositiveButton("已支付成功",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															T
																	.showLoading(
																			mActivity,
																			"正在刷新数据...");
															Intent intent = new Intent(
																	mActivity,
																	OrderManageActivity.class);
															mActivity
																	.startActivity(intent);
															mActivity.finish();
														}
													}).setNegativeButton("支付失败",null)
											.show();
									}
									
									@Override
									public void onFailure(int code, String error) {
										T.hideLoading();
										// A no-network code gets its own message; every other
										// failure gets a generic busy message.
										if (code == SharedPreferencesConstant.NoNetworkStatusCode)// 网络异常
											T.showLong(getActivity(),
													SharedPreferencesConstant.NoNetworkMessage);
										else
											T.showLong(getActivity(),
													"系统繁忙，请稍后再试...");
									}
								});
							}
						});
						btnCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Cancellation asks for confirmation first; "取消" closes the dialog
								// without any request.
								new AlertDialog.Builder(getActivity()).setTitle("取消订单")
								.setMessage("您是否确定取消该订单？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										T.showLoading(getActivity(), "正在取消订单，请稍后...");
										SaaSClient.CancelOrder(getActivity(), dto
												.getApplyId(),
												new HttpResponseHandler<CancelOrderResponseDto>() {
													@Override
													public void onSuccess(
															CancelOrderResponseDto result) {
														T.hideLoading();
														// The request can succeed at the transport level yet
														// be refused; the result's flag decides between
														// restarting OrderManageActivity to reload and
														// showing the returned error text.
														if (result.isSuccess()) {
															T.showShort(
																	getActivity(),
																	"订单取消成功");
															T
																	.showLoading(
																			getActivity(),
																			"正在刷新数据...");
															// 刷新数据
															Intent intent = new Intent(
																	getActivity(),
																	OrderManageActivity.class);
															startActivity(intent);
															getActivity()
																	.finish();
														} else {
															T.showLong(
																	getActivity(),
																	"订单取消失败："
																			+ result.getError());
														}
													}

													@Override
													public void onFailure(int code,
															String error) {
														T.hideLoading();
														if (code == SharedPreferencesConstant.NoNetworkStatusCode)// 网络异常
															T.showLong(getActivity(),SharedPreferencesConstant.NoNetworkMessage);
														else
															T.showLong(
																	getActivity()
																			.getApplicationContext(),
																	"系统繁忙，请稍后再试...");
													}
												});
									}
								}).setNegativeButton("取消", null).show();
							}
						});
						
						view1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Stores the first visible row before leaving, so a later rebuild
								// of this list can scroll back to it.
								OrderManageActivity.postion=lvapply.getFirstVisiblePosition();
								// Reads from applys at click time, using the position captured
								// when the row was built.
								EnterpriseApplyDto item = applys.get(position);
								Intent intent = new Intent(getActivity(),
										OrderDetailActivity.class);
								intent.putExtra("action", action);
								intent.putExtra("applyid", item.getApplyId());
								intent.putExtra("appid", item.getAppId());
								startActivity(intent);
							}
						});
						return view1;
					}
				};
				lvapply.setAdapter(adapter);
				// Restores the saved scroll position: a saved value above 0 is advanced by one,
				// for example 4 becomes selection 5, while 0 is used as is; -1 means nothing is
				// saved.
				if (OrderManageActivity.postion!=-1) {
					if (	OrderManageActivity.postion>0) {
						lvapply
						.setSelection(	OrderManageActivity.postion+1);	
					}else {
						lvapply
						.setSelection(	OrderManageActivity.postion);
					}	
				}else {
					OrderManageActivity.postion=-1;
				}}
		}
	}

	@SuppressWarnings("unused")
	private void RefreshData(final String action) {
		// Fetches the enterprise's applys again, refilters with the same rules as ShowData, and
		// notifies the existing adapter. The adapter must already exist, and rl_tishi must already
		// be bound, because both are set by ShowData.
		SaaSClient.getEnterpriseApplys(getActivity(), enterpriseid,
				new HttpResponseHandler<EnterpriseApplyResponseDto>() {
					@Override
					public void onSuccess(EnterpriseApplyResponseDto result) {

						allapplys = result.getApplys();
						T.hideLoading();
						applys = new ArrayList<EnterpriseApplyDto>();
						if (allapplys != null) {
							switch (action) {
							case "all":
								applys = allapplys;
								if (applys.size() > 0) {
									rl_tishi.setVisibility(View.GONE);
								}
								break;
							case "pay":
								for (EnterpriseApplyDto p : allapplys) {
									if (p.getApplyType() == 0
											|| p.getApplyType() == 2
											|| p.getApplyType() == 5
											|| p.getApplyType() == 6
											|| p.getCost()
													.compareTo(BigDecimal.ZERO) == 1)
										applys.add(p);
								}
								if (applys.size() > 0) {
									rl_tishi.setVisibility(View.GONE);
								}
								break;
							case "try":
								for (EnterpriseApplyDto p : allapplys) {
									if (p.getApplyType() == 7)
										applys.add(p);
								}
								break;
							default:

								break;
							}
							// Sufficient because the adapter reads the applys field, which was
							// just reassigned.
							adapter.notifyDataSetChanged();
							
						}
					}

					@Override
					public void onFailure(int code, String error) {
						T.hideLoading();
						T
								.showLong(mActivity, "系统繁忙，请稍后再试...");
					}
				});
	}

	// fragment工厂方法
	public static TabFragmentOrder newInstance(String _tab,
			List<EnterpriseApplyDto> _allapplys) {
		TabFragmentOrder tabFragment = new TabFragmentOrder();

		Bundle bundle = new Bundle();
		bundle.putString("seltab", _tab);
		bundle.putSerializable("allapplys", (Serializable) _allapplys);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}
}
