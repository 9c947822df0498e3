/*
 * Shows one of three tabs of an enterprise app's detail screen: the current package, the purchase
 * log, or the authorization log. newInstance stores the tab label and the app model in the
 * arguments, onCreate reads them back, and onCreateView inflates the matching layout and fills its
 * list. The two static apply lists are read here but never assigned in this class, so they must be
 * filled before the view is created. Each list uses a SimpleAdapter whose getCount and getView are
 * overridden to read the DTO lists directly, with no map data.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.remote.dtos.AppOrderApplyDto;
import com.zalletia.saas.remote.dtos.ApplyBusinessPackageDto;
import com.zalletia.saas.remote.dtos.ApplyItemDto;
import com.zalletia.saas.remote.dtos.EnterpriseBusinessPackageResponseDto;
import com.zalletia.saas.util.L;
import com.zalletia.saas.view.AppManageModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

// 企业应用详情的底部切换
public class TabFragmentEA extends Fragment {
	/**
	 * Log tag passed to L.e when a package row's times fail to parse.
	 */
	protected static final String TAG = "TabFragmentEA";

	/** 选择的标签 */
	private String seltab;
	/** 当前标签的视图 */
	private View view;
	/** 列表项 */
	private ListView lvPackage;
	/**
	 * One list per tab; only the list for the chosen label is looked up, so the other two stay
	 * null.
	 */
	private ListView lvOrderlog;
	private ListView lvAuthlog;
	/**
	 * Kept as fields, but each is only built when its list has at least one entry.
	 */
	private SimpleAdapter Orderlogadapter;
	private SimpleAdapter Authlogadapter;
	/** 授权记录空显示 */
	private LinearLayout lv_tab_enterpriseappdetail_emty;
	/** 该应用套餐集合 */
	private List<EnterpriseBusinessPackageResponseDto> packages;
	/** 该应用详情 */
	private AppManageModel item;
	/** 订户曾经做过的套餐申请集合 */
	public static List<AppOrderApplyDto> orderapplys;
	/** 该订户为企业应用的授权记录 */
	public static List<AppOrderApplyDto> authapplys;

	/**
	 * Reads the label and model that newInstance put in the arguments; without arguments both stay
	 * null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.seltab = getArguments().getString("seltab");
			this.item = (AppManageModel) getArguments().getSerializable("item");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// seltab must be non-null, since a switch on a null String throws NullPointerException. A
		// label matching no case inflates nothing, so view keeps its previous value, which is null
		// on first creation.
		switch (seltab) {
		case "当前套餐":
			view = inflater.inflate(R.layout.tab_enterpriseappdetail_package, container, false);
			initPackages();
			break;
		case "购买记录":
			view = inflater.inflate(R.layout.tab_enterpriseappdetail_orderlog, container, false);
			initOrderlogs();
			break;
		case "授权记录":
			view = inflater.inflate(R.layout.tab_enterpriseappdetail_authlog, container, false);
			initAuthlogs();
			break;
		}

		return view;
	}

	/**
	 * 当前套餐
	 */
	private void initPackages() {
		// Picks at most one package to show, in three steps: the app's own packages first, then
		// unexpired packages from past applies, then expired ones. The survivor is whichever has
		// the largest bpid.
		lvPackage = (ListView) view.findViewById(R.id.lv_tab_enterpriseappdetail_package);
		// 先取应用自带的有效套餐
		packages = item.getEbps();
		if (packages == null || packages.size() == 0)// 空的有效套餐集合
		{
			// Both formatters use the same pattern, so each time is formatted and parsed back
			// through it. Comparisons therefore only use the fields that pattern keeps, not the
			// full timestamp.
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:ss");
			String now = sdformat.format(new Date(System.currentTimeMillis()));
			Calendar c = Calendar.getInstance();
			packages = new ArrayList<EnterpriseBusinessPackageResponseDto>();
			// With no past applies this step adds nothing, and packages stays an empty list.
			if (orderapplys == null || orderapplys.size() == 0)
				;
			else {
				for (int i = 0; i < orderapplys.size(); i++) {
					if (orderapplys.get(i).getBusinessPackages() != null) {
						for (int j = 0; j < orderapplys.get(i).getBusinessPackages().size(); j++) {
							String begin = sdformat
									.format(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageStartTime());
							String end = sdformat
									.format(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageEndTime());
							Calendar c1 = Calendar.getInstance();
							Calendar c2 = Calendar.getInstance();
							try {
								c.setTime(df.parse(now));
								c1.setTime(df.parse(begin));
								c2.setTime(df.parse(end));
								// Keeps packages whose end is strictly after now. An end equal to
								// now fails this test and also fails the later strictly-before
								// test, so neither step keeps it.
								if (c.compareTo(c2) < 0)// 申请的套餐都是未过期的新的套餐
								{
									EnterpriseBusinessPackageResponseDto enterpriseBusinessPackageResponseDto = new EnterpriseBusinessPackageResponseDto();
									// The apply id, not a package id, becomes bpid, so the later
									// bpid comparison picks the package from the highest apply id.
									enterpriseBusinessPackageResponseDto.setBpid(orderapplys.get(i).getApplyId());
									enterpriseBusinessPackageResponseDto
											.setBpname(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageName());
									enterpriseBusinessPackageResponseDto
											.setBegin(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageStartTime().toString());
									enterpriseBusinessPackageResponseDto
											.setEnd(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageEndTime().toString());
									packages.add(enterpriseBusinessPackageResponseDto);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Runs only when the first step found nothing, and repeats it with the test reversed.
		if (packages == null || packages.size() == 0) {
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:ss");
			String now = sdformat.format(new Date(System.currentTimeMillis()));
			Calendar c = Calendar.getInstance();
			packages = new ArrayList<EnterpriseBusinessPackageResponseDto>();
			if (orderapplys == null || orderapplys.size() == 0)
				;
			else {
				for (int i = 0; i < orderapplys.size(); i++) {
					if (orderapplys.get(i).getBusinessPackages() != null) {
						for (int j = 0; j < orderapplys.get(i).getBusinessPackages().size(); j++) {
							String begin = sdformat
									.format(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageStartTime());
							String end = sdformat
									.format(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageEndTime());
							Calendar c1 = Calendar.getInstance();
							Calendar c2 = Calendar.getInstance();
							try {
								c.setTime(df.parse(now));
								c1.setTime(df.parse(begin));
								c2.setTime(df.parse(end));
								// Keeps packages whose end is strictly before now.
								if (c.compareTo(c2) > 0)// 没有未过期的套餐时取已过期的套餐
								{
									EnterpriseBusinessPackageResponseDto enterpriseBusinessPackageResponseDto = new EnterpriseBusinessPackageResponseDto();
									enterpriseBusinessPackageResponseDto.setBpid(orderapplys.get(i).getApplyId());
									enterpriseBusinessPackageResponseDto
											.setBpname(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageName());
									enterpriseBusinessPackageResponseDto
											.setBegin(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageStartTime().toString());
									enterpriseBusinessPackageResponseDto
											.setEnd(orderapplys.get(i).getBusinessPackages().get(j).getBusinessPackageEndTime().toString());
									packages.add(enterpriseBusinessPackageResponseDto);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// An empty result sets no adapter, so the package list stays blank.
		if (packages == null || packages.size() == 0)
			;
		else {
			// 只保留bpid最大的一个套餐
			if (packages.size() > 1) {
				// The size is fixed before the loop because each pass removes one entry; after
				// size minus one passes exactly one is left. Each pass compares the first two
				// entries and drops the smaller bpid, or the first on a tie. Example: bpids [5, 9,
				// 2] become [9, 2], then [9].
				int size = packages.size();
				for (int i = 1; i < size; i++) {
					if (packages.get(1).getBpid() < packages.get(0).getBpid())
						packages.remove(1);
					else
						packages.remove(0);
				}
			}
			// The adapter keeps no data of its own and reads the packages field on every call.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), null, R.layout.list_item_enterpriseappdetail_package, null, null) {
				@Override
				public int getCount() {
					return packages.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View localView;
					// Reuses the recycled row when one is given, and inflates a new one only when
					// none is.
					if (convertView != null)
						localView = convertView;
					else
						localView = getActivity().getLayoutInflater().inflate(R.layout.list_item_enterpriseappdetail_package, parent, false);
					EnterpriseBusinessPackageResponseDto pack = packages.get(position);

					TextView tvPackName = (TextView) localView.findViewById(R.id.list_item_enterpriseappdetail_packname);
					TextView tvStatus = (TextView) localView.findViewById(R.id.list_item_enterpriseappdetail_status);
					TextView tvTime = (TextView) localView.findViewById(R.id.list_item_enterpriseappdetail_bengintime);

					tvPackName.setText(pack.getBpname());
					try {
						Date beginTime;
						Date endTime;
						String begin;
						String end;
						// 判断获取的开始结束时间的格式,取开始结束时间的开始天
						if (pack.getBegin().length() > 25) {
							SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH);
							beginTime = sf.parse(pack.getBegin());
							endTime = sf.parse(pack.getEnd());
							SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
							begin = sdformat.format(beginTime);
							end = sdformat.format(endTime);
						} else {
							SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
							begin = pack.getBegin().substring(0, pack.getBegin().length() - 2);
							end = pack.getEnd().substring(0, pack.getEnd().length() - 2);
							beginTime = sdformat.parse(begin);
							endTime = sdformat.parse(end);
						}

						// Only the first 10 characters of each string, the year-month-day part,
						// are shown.
						tvTime.setText(begin.substring(0, 10) + "--" + end.substring(0, 10));
						String status = "已生效";
						Date now = new Date(System.currentTimeMillis());
						// The checks run in order. An end not after the begin shows as cancelled.
						// Both times after now shows as not yet effective. An end at or before now
						// shows as expired. Anything else keeps the effective status.
						if (!endTime.after(beginTime)) {
							status = "已取消";
						} else if (beginTime.after(now) && endTime.after(now)) {
							status = "未生效";
						} else if (!endTime.after(now)) {
							status = "已过期";
						}

						tvStatus.setText(status);
					} catch (Exception e) {
						L.e(TAG, e.toString());
					}

					return localView;
				}

			};
			lvPackage.setAdapter(adapter);
		}
	}

	/**
	 * 购买记录
	 */
	private void initOrderlogs() {
		// Lists every past apply in order, numbered from 1, with its date, type label and package
		// detail.
		lvOrderlog = (ListView) view.findViewById(R.id.lv_tab_enterpriseappdetail_orderlog);
		if (orderapplys == null || orderapplys.size() == 0)
			;
		else {
			Orderlogadapter = new SimpleAdapter(getActivity(), null, R.layout.list_item_enterpriseappdetail_log, null, null) {
				@Override
				public int getCount() {
					return orderapplys.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View localView;
					if (convertView != null)
						localView = convertView;
					else
						localView = getActivity().getLayoutInflater().inflate(R.layout.list_item_enterpriseappdetail_log, parent, false);
					AppOrderApplyDto apply = orderapplys.get(position);
					TextView tvlog = (TextView) localView.findViewById(R.id.tv_list_item_enterpriseappdetail_log);

					String serialnum = String.valueOf(position + 1);
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
					String created = sdformat.format(apply.getCreated());

					String applytype = getApplyType(apply.getApplyType());
					String message = "";

					// Applies with no packages show an empty detail. Types outside the cases below
					// also leave it empty.
					if (apply.getBusinessPackages() != null && apply.getBusinessPackages().size() > 0) {
						switch (apply.getApplyType()) {
						// For order, renewal, trial-to-commercial and trial types, the detail is
						// the first package with optType 0. For cancellation (type 1) it is the
						// first with optType 1.
						case 0:
						case 5:
						case 6:
						case 7:
							for (ApplyBusinessPackageDto p : apply.getBusinessPackages()) {
								if (p.getOptType() == 0) {
									message = p.getBusinessPackageName();
									break;
								}
							}
							break;
						case 1:
							for (ApplyBusinessPackageDto p : apply.getBusinessPackages()) {
								if (p.getOptType() == 1) {
									message = p.getBusinessPackageName();
									break;
								}
							}
							break;
						case 2:
							ApplyBusinessPackageDto open = null;
							ApplyBusinessPackageDto change = null;
							ApplyBusinessPackageDto close = null;
							// For a change apply, the last package seen of each optType wins: 0 is
							// the new package, 1 the old one, and 2 a license change.
							for (ApplyBusinessPackageDto p : apply.getBusinessPackages()) {
								switch (p.getOptType()) {
								case 0:
									open = p;
									break;
								case 1:
									close = p;
									break;
								case 2:
									change = p;
									break;
								}
							}
							// An old-and-new pair is shown as a package switch. This takes
							// precedence over a license change.
							if (open != null && close != null) {
								message = close.getBusinessPackageName() + " 变更为 " + open.getBusinessPackageName();
							} else if (change != null) {
								String strlicense = "0";
								// The package's own license parameter is used before the
								// apply-level one, and "0" is used when neither has it. The value
								// is passed through Integer.parseInt before display.
								if (change.getParameters() != null && change.getParameters().containsKey("license")) {
									strlicense = change.getParameters().get("license");
								} else if (apply.getParameters() != null && apply.getParameters().containsKey("license")) {
									strlicense = apply.getParameters().get("license");
								}
								int license = Integer.parseInt(strlicense);
								message = change.getBusinessPackageName() + "的License数变更为" + license;
							}
							break;
						}
					}

					tvlog.setText(serialnum + "、" + created + "   " + applytype + "  " + message);

					return localView;
				}

			};
			lvOrderlog.setAdapter(Orderlogadapter);
		}
	}

	/**
	 * 授权记录
	 */
	private void initAuthlogs() {
		// Shows an empty-state layout instead of the list when there are no authorization applies.
		lvAuthlog = (ListView) view.findViewById(R.id.lv_tab_enterpriseappdetail_authlog);
		lv_tab_enterpriseappdetail_emty = (LinearLayout) view.findViewById(R.id.lv_tab_enterpriseappdetail_emty);
		if (authapplys == null || authapplys.size() == 0) {
			lvAuthlog.setVisibility(View.GONE);
			lv_tab_enterpriseappdetail_emty.setVisibility(View.VISIBLE);
		} else {
			Authlogadapter = new SimpleAdapter(getActivity(), null, R.layout.list_item_enterpriseappdetail_log, null, null) {
				@Override
				public int getCount() {
					return authapplys.size();
				}

				@Override
				public View getView(int position, View view, ViewGroup parent) {
					// Inflates a new row on every call and does not reuse the recycled view.
					View view1 = getActivity().getLayoutInflater().inflate(R.layout.list_item_enterpriseappdetail_log, parent, false);
					AppOrderApplyDto apply = authapplys.get(position);
					TextView tvlog = (TextView) view1.findViewById(R.id.tv_list_item_enterpriseappdetail_log);

					String serialnum = String.valueOf(position + 1);
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
					String created = sdformat.format(apply.getCreated());

					String applytype = getApplyType(apply.getApplyType());
					// Appends each member name followed by the list separator, drops the last
					// separator, and closes the bracket. For example, names A and B become
					// "[A、B、", then "[A、B", then "[A、B]". No items gives an empty string.
					String users = "[";
					if (apply.getItems() == null || apply.getItems().size() == 0)
						users = "";
					else {
						for (ApplyItemDto p : apply.getItems()) {
							users += p.getName() + "、";
						}
						users = users.substring(0, users.length() - 1);
						users += "]";
					}

					tvlog.setText(serialnum + "、" + created + "  " + applytype + " " + users);
					return view1;
				}

			};
			lvAuthlog.setAdapter(Authlogadapter);
		}
	}

	/**
	 * Maps apply-type codes 0 to 11 to display labels. Any other code returns an empty string.
	 */
	private String getApplyType(int _applytype) {

		String applytype = "";
		switch (_applytype) {
		case 0:
			applytype = "应用订购";
			break;
		case 1:
			applytype = "应用注销";
			break;
		case 2:
			applytype = "应用变更";
			break;
		case 3:
			applytype = "成员授权";
			break;
		case 4:
			applytype = "成员取消授权";
			break;
		case 5:
			applytype = "应用续订";
			break;
		case 6:
			applytype = "试用转商用";
			break;
		case 7:
			applytype = "试用";
			break;
		case 8:
			applytype = "应用业务暂停";
			break;
		case 9:
			applytype = "应用业务恢复";
			break;
		case 10:
			applytype = "应用资源暂停";
			break;
		case 11:
			applytype = "应用资源恢复";
			break;
		}
		return applytype;
	}

	/**
	 * 创建指定标签的fragment
	 */
	public static TabFragmentEA newInstance(String _tab, AppManageModel item) {
		// The item goes into the bundle with putSerializable, so the model must be serializable.
		// The label must be one of the three tab strings that onCreateView switches on.
		TabFragmentEA tabFragment = new TabFragmentEA();
		Bundle bundle = new Bundle();
		bundle.putString("seltab", _tab);
		bundle.putSerializable("item", item);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}
}
