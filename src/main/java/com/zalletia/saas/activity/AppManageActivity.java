/*
 * Lists the apps installed for the current user's enterprise and lets the user open an app's
 * details, authorize members, or cancel an app. RefreshData fetches the apps, turns each into an
 * AppManageModel in the shared list field, and builds a new adapter over that list. The item click
 * listener and the adapter read the list by position. Cancel groups the app's business packages by
 * their order id after confirmation, and sends an off request only when there is exactly one such
 * id. A successful request triggers another RefreshData after a delay.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zalletia.saas.remote.dtos.BusinessPackageDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffRequestDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOffResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppOperateResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseAppResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseBusinessPackageResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.AppManageModel;
import com.zalletia.saas.view.BossOrderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用管理
 * @className: AppManageActivity
 * @packageName: com.zalletia.saas.activity
 */
public class AppManageActivity extends BaseActivity 
{
	private ListView appListView;
	/**
	 * Replaced on every successful refresh; both the adapter and the click listener index into it
	 * by list position.
	 */
	private List<AppManageModel> list;
	private SimpleAdapter adapter;
	/**
	 * Shown only when a refresh returns no apps; it stays hidden until the first response.
	 */
	private RelativeLayout rl_tishi;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "应用管理");
		setContentView(R.layout.activity_appmanage);
		initView();
	}

	private void initView() 
	{
		rl_tishi = (RelativeLayout)findViewById(R.id.rl_tishi);
		rl_tishi.setVisibility(View.GONE);
		appListView = (ListView)findViewById(R.id.lv_appmanage);
		
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				AppManageModel item = list.get(position);
	    		Intent intent = new Intent(AppManageActivity.this, EnterpriseAppDetailActivity.class);
				intent.putExtra("data", item);
				startActivity(intent);
			}
		});  
		
	    T.showLoading(this, "正在加载数据...");
	    // RefreshData reads getCurrent().getEid(), so a current user must be set before this runs.
	    RefreshData();
	}

	private void RefreshData() 
	{
		SaaSClient.GetEnterpriseAppIncrement(this, getCurrent().getEid(), 0, 10000, new  HttpResponseHandler<EnterpriseAppIncrementResponseDto>()
		{
			@Override
			public void onSuccess(EnterpriseAppIncrementResponseDto result) 
			{
				// A null app array gives an empty list, which shows the hint instead of failing.
				list = new ArrayList<AppManageModel>();
				if(result.getApps() != null)
				{
					for (EnterpriseAppResponseDto mlist : result.getApps()) 
					{
						AppManageModel model = new AppManageModel();
						model.setEnterpriseAppInstallId(mlist.getEnterpriseappinstallid());
						model.setAppid(mlist.getAppid());
						model.setImg(mlist.getIcon());
						model.setName(mlist.getAppname());
						model.setDesc(mlist.getAppdec());		
						model.setEcprdcode(mlist.getEcPrdCode());
						model.setOperates(mlist.getOperates());
						model.setEbps(mlist.getEbps());
						list.add(model);
					}
				}
		        
				if(list.size()>0){
					rl_tishi.setVisibility(View.GONE);
				}else{
					rl_tishi.setVisibility(View.VISIBLE);
				}
		        // The base adapter gets null data; getCount and getView are overridden to work
		        // from list instead.
		        adapter = new SimpleAdapter(AppManageActivity.this, null,R.layout.list_item_appmanage, null, null)
		        {
					@Override
					public int getCount() 
					{
						return list.size();
					}
					
					@Override
					public View getView(int position, View convertView, ViewGroup parent) 
					{
						final AppManageModel mContent = list.get(position);
						// A new row view is inflated on every call; convertView is not reused.
						View view = getLayoutInflater().inflate(R.layout.list_item_appmanage, parent , false);
						final TextView tvName = (TextView)view.findViewById(R.id.list_item_appmanage_name);
						TextView tvdesc = (TextView)view.findViewById(R.id.list_item_appmanage_desc);
						ImageView tvImg = (ImageView)view.findViewById(R.id.list_item_appmanage_img);
						Button btnAuth = (Button)view.findViewById(R.id.list_item_appmanage_btnAutn);
						Button btnCancel = (Button)view.findViewById(R.id.list_item_appmanage_btnCancel);
						
						tvName.setText(mContent.getName());
						tvdesc.setText(mContent.getDesc());
						
						btnAuth.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										Intent intent = new Intent(getApplicationContext(), MemberAuthActivity.class);
									    intent.putExtra("data", mContent);
									    startActivity(intent);
									}
								});
						btnCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								Cancel(mContent);
							}
						});
						
						//应用的操作按钮
						btnAuth.setVisibility(View.GONE);
						// Both action buttons start hidden and are revealed only by operations
						// flagged as allowed: type 4 shows Cancel and type 5 shows Auth, while
						// other types are ignored. For example, operations {4, allowed} and {5,
						// not allowed} show only Cancel.
						btnCancel.setVisibility(View.GONE);
						for (EnterpriseAppOperateResponseDto appoperate : mContent.getOperates()) 
						{
							if(appoperate.isIsoperate())
							{
								switch (appoperate.getType()) 
								{								
								case 4:
									btnCancel.setVisibility(View.VISIBLE);
									break;
								case 5:
									btnAuth.setVisibility(View.VISIBLE);
									break;	
								}
							}
						}																		

					    //判断图片是否已经进行了下载
				        String appImgUrl = list.get(position).getImg();
					    AsynImageLoader loader = new AsynImageLoader();
					    String fileName = MD5Util.MD5(appImgUrl);
					    // Cached icons are stored under AppImgs/<app id>/<MD5 of the icon URL>.
					    String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/"+mContent.getAppid()).getPath()+"/"+fileName;
					    loader.showImageAsyn2(AppManageActivity.this, tvImg, localpath, appImgUrl, R.drawable.icon_loading);		

						return view;		
					}
				};
		
				appListView.setAdapter(adapter);  
				T.hideLoading();
			}	
			
			@Override
			public void onFailure(int code, String error) 
			{
				T.hideLoading();
				if(code == SharedPreferencesConstant.NoNetworkStatusCode){
					T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
				} else {
					// Unlike the detail page, the server's error text is appended to the busy
					// message here.
					T.showLong(getApplicationContext(), "系统繁忙，请稍后再试..." + error);
				}
					
			}
		});
		
	}

	/**
	 * 注销应用
	 * 
	 * @param mContent
	 */
	private void Cancel(final AppManageModel mContent) 
	{
		// The dialog cannot be dismissed by Back; only "确定" starts the cancellation, and "取消" just
		// closes it.
		new AlertDialog.Builder(this).setTitle("注销提示").setMessage("您确定要注销该应用吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// An app with no business packages has nothing to cancel and gets the "not fully
				// opened" message.
				List<EnterpriseBusinessPackageResponseDto> packages = mContent.getEbps();
				if(packages != null && packages.size() != 0)
				{
					List<String> bossOrderids = new ArrayList<String>();
					List<BossOrderModel> bossOrderModels = new ArrayList<BossOrderModel>();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					for (EnterpriseBusinessPackageResponseDto p : packages)
					{
						// Packages without an order id are skipped, and each distinct id is
						// handled once and gives one BossOrderModel.
						if (p.getBossorderid() != null && !bossOrderids.contains(p.getBossorderid()))
						{
							bossOrderids.add(p.getBossorderid());
							BossOrderModel model = new BossOrderModel();
							model.setBossOrderId(p.getBossorderid());
							List<String> listpackagedetail = new ArrayList<String>();
							List<BusinessPackageDto> businessPackages = new ArrayList<BusinessPackageDto>();
							EnterpriseBusinessPackageResponseDto last = null;
							// Collects every package that shares this order id; for packages
							// A(o1), B(o2), C(o1), the o1 model gets A and C and the o2 model gets
							// B.
							for (EnterpriseBusinessPackageResponseDto ebp : packages) 
							{
								if(ebp.getBossorderid() != null && ebp.getBossorderid().equals(p.getBossorderid()))
								{
									int month = PublicUtils.getMonthSpace(ebp.getBegin(), ebp.getEnd(), "yyyy-MM-dd HH:mm:ss");
									int license = ebp.getLicense();
									String time = "";
									try 
									{
										Date beginDate = sdf.parse(ebp.getBegin());
										Date endDate = sdf.parse(ebp.getEnd());
										sdf = new SimpleDateFormat("yyyy-MM-dd");
										time = sdf.format(beginDate) + "--" + sdf.format(endDate);
										
										BusinessPackageDto bPackageDto = new BusinessPackageDto();
										bPackageDto.setBusinessPackageId(ebp.getBpid());
										bPackageDto.setBusinessPackageStartTime(beginDate);
										bPackageDto.setBusinessPackageEndTime(endDate);
										businessPackages.add(bPackageDto);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								
									// The detail line is added even when the dates fail to parse,
									// with an empty time range.
									listpackagedetail.add(ebp.getBpname() + " 订购" + month + "月 License数:"
											+ license + " 生效时间:" + time);
									// After the loop, last is the final matching package in list
									// order, and only its dates decide the refund flag.
									last = ebp;
								}
							}
							
							model.setBusinessPackages(businessPackages);
							model.setListpackagedetail(listpackagedetail);
							
							// True only when a refund-period time is present and now is on or
							// after begin, before end, and before that refund time; for example,
							// begin yesterday, end next year and refund tomorrow gives true. A
							// parse failure leaves it false.
							boolean isCancel = false;
							Date now = new Date();
							try 
							{
								if(TextUtils.isEmpty(last.getRefundperiodtime()))
								{
									isCancel = false;
								}
								else
								{
									Date beginDate = sdf.parse(last.getBegin());
									Date endDate = sdf.parse(last.getEnd());
									Date refundPeriodDate = sdf.parse(last.getRefundperiodtime());
									if(!beginDate.after(now) && endDate.after(now) && refundPeriodDate.after(now))
									{
										isCancel = true;
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							model.setIsCancel(isCancel);
							bossOrderModels.add(model);
						}
					}
					// A request is sent only when exactly one distinct order id was found; zero
					// ids show the "not fully opened" message.
					if (bossOrderids.size() == 0)
					{
						T.showShort(getApplicationContext(), "应用尚未完全开通成功,不能进行注销");
					}
					else if (bossOrderids.size() == 1)
					{
						// The request takes its packages and refund flag from the single order
						// model, and its enterprise and user ids from the current user.
						EnterpriseAppOffRequestDto request = new EnterpriseAppOffRequestDto();
						request.setAppId(mContent.getAppid());
						request.setBossOrderID(bossOrderids.get(0));
						request.setBusinessPackages(bossOrderModels.get(0).getBusinessPackages());
						request.setEcPrdCode(mContent.getEcprdcode());
						request.setEnterpriseId(getCurrent().getEid());
						request.setIsRefundPeriod(bossOrderModels.get(0).isIsCancel());
						request.setUserId(getCurrent().getUserid());
						
						T.showLoading(AppManageActivity.this, "正在注销...");
						SaaSClient.EnterpriseAppOff(AppManageActivity.this, request,new HttpResponseHandler<EnterpriseAppOffResponseDto>()
						{
							@Override
							public void onSuccess(final EnterpriseAppOffResponseDto result) 
							{
								// The server's error text is shown unless the call succeeded, in
								// which case a fixed "submitted" message replaces it.
								String msg = result.getError();
								if(result.isSuccess())
								{
									msg = "注销申请已提交！";
								}
								T.hideLoading();
								T.showLong(AppManageActivity.this, msg);
								// The refresh runs 1500 ms later and only on success, so the
								// result toast shows before the list reloads.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run() 
									{
										if(result.isSuccess())
										{
											T.showLoading(AppManageActivity.this, "正在刷新数据...");
											RefreshData();
										}
									}
								}, 1500);
							}
	
							@Override
							public void onFailure(int code, String error) 
							{
								T.hideLoading();
								if(code == SharedPreferencesConstant.NoNetworkStatusCode){
									T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
								} else {
									T.showLong(AppManageActivity.this, "系统繁忙，请稍后再试...");
								}
							}
						});
					}
				}
				else
				{
					T.showShort(getApplicationContext(), "应用尚未完全开通成功,不能进行注销");
				}
			}

		}).setNegativeButton("取消", null).show();
	}
}
