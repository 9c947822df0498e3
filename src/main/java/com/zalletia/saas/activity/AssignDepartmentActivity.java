/*
 * Lets the user move a set of users, whose ids come from the "userids" extra, into another
 * department of the current enterprise. Departments are read from the local database and flattened
 * into a tree list. Tapping a node or checking the top-level box records the target id and marks
 * the selection as changed. Saving asks for confirmation and then sends an assignment request. On
 * success, local contact data is refreshed incrementally before the screen returns RESULT_OK with
 * the number of moved users in the "num" extra.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.bean.MyNodeBean;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AssignDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.AssignDepartmentResponseDto;
import com.zalletia.saas.saasutil.LoadLinkmanIncrement;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.MyTreeListViewAdapter;
import com.tree.bean.Node;
import com.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssignDepartmentActivity extends BaseActivity {
	/**
	 * 树ListView
	 */
	private ListView mTree;
	/**
	 * 树适配器
	 */
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	/**
	 * 树数据集
	 */
	private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();
	/**
	 * Node全缩放
	 */
	private boolean isHide = true;
	/**
	 * 当前部门ID
	 */
	private int depatmentid;
	/**
	 * 所选部门ID
	 */
	private int newdepid = 0;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 所选部门名称
	 */
	private TextView selectedDepName;
	/**
	 * 保存
	 */
	private TextView btnsave;
	/**
	 * 源头单位
	 */
	private CheckBox checkBox;
	/**
	 * Ids of the users being moved, taken from the launching intent; they are sent as they are in
	 * the request, and their count is returned as the "num" result.
	 */
	private ArrayList<Integer> userids;
	private TextView companyname;
	private TextView fenpei_Cancel;

	/**
	 * The save button does nothing until the tree or the top-level box has set a target, so the
	 * initial newdepid of 0 is not submitted without a choice.
	 */
	private Boolean selectionChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		CommonTitleBar.getTitleBar(this, "分配部门");
		setContentView(R.layout.activity_assigndepartment);
		// Defaults to 0 when the extra is missing, which equals the top-level target id, so
		// choosing the top level is then rejected as the same department.
		depatmentid = getIntent().getIntExtra("depatmentid", 0);
		userids = getIntent().getIntegerArrayListExtra("userids");
		mTree = (ListView) findViewById(R.id.assigndepartment_tree);
		btnsave = (TextView) findViewById(R.id.assigndepartment_btnsave);
		companyname=(TextView) findViewById(R.id.name);
		companyname.setText(getCurrent().getEname());
		selectedDepName = (TextView) findViewById(R.id.assigndepartment_selecteddepname);
		selectedDepName.setText("");
		fenpei_Cancel=(TextView) findViewById(R.id.fenpei_Cancel);
		fenpei_Cancel.	setOnClickListener(new View.OnClickListener(
				) {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		checkBox = (CheckBox) findViewById(R.id.linkman_cb);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only checking the box acts: the target becomes 0, the tree highlight is cleared
				// with -1 and the save text is recolored. Unchecking leaves the current target as
				// it was.
				if (checkBox.isChecked() == true) {
					checkBox.setBackgroundResource(R.drawable.icon_chebox_checked);
					newdepid = 0;
					adapter.setSelectedPosition(-1);
					adapter.notifyDataSetInvalidated();
					btnsave.setTextColor(getResources().getColor(
							R.color.title_background));
					selectionChanged = true;
				}
			}
		});

		// mDatas is filled before the adapter is built because the list is passed to the adapter's
		// constructor.
		initDatas();
		// 适配器初始化
		try {
			// The constructor can throw IllegalArgumentException or IllegalAccessException, which
			// are caught and printed here.
			adapter = new MyTreeListViewAdapter<MyNodeBean>(mTree, this, mDatas, 10, isHide);
			// 添加点击的监听
			adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// The node id serves both as the highlight key and as the target department
					// id. Tapping a node also resets the top-level box's background to the
					// unchecked image.
					adapter.setSelectedPosition(node.getId());
					adapter.notifyDataSetInvalidated();
					selectedDepName.setText(node.getName());
					newdepid = node.getId();
					checkBox.setBackgroundResource(R.drawable.icon_chebox);
					btnsave.setTextColor(getResources().getColor(
							R.color.title_background));
					selectionChanged = true;
				}

				@Override
				public void onCheckBoxClick(Node node, int position) {
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// 为listview设置适配器
		mTree.setAdapter(adapter);
		// 保存点击
		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectionChanged) {
					// Picking the department the users are already in only shows a toast;
					// otherwise a non-cancelable confirmation dialog opens.
					if (depatmentid == newdepid) {
						T.showShort(context,"您选中的部门跟原来成员所在的部门相同，请选择其他部门");
					} else {
						AlertDialog.Builder listDia = new AlertDialog.Builder(context);
						final AlertDialog alertDialog = listDia.create();
						alertDialog.show();
						// The custom layout is set on the dialog window after show(), and its
						// buttons are looked up from that window.
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.sure_fenpei);
						Button sure = (Button) window.findViewById(R.id.sure);
						TextView cancle = (TextView) window.findViewById(R.id.cancle);
						sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Save is disabled before the request to stop a second submission;
								// every failure path in Save enables it again.
								btnsave.setEnabled(false);
								alertDialog.dismiss();
								Save();
							}
						});
						cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setCancelable(false);
					}
				}
			}
		});
	}

	/**
	 * 添加子节点
	 */
	private void initDatas() {
		DbHelper<DepartmentDbBean> departmentDbBean = new DbHelper<DepartmentDbBean>();
		// Loads every department row of the current enterprise and builds the tree from the roots,
		// whose parent is 0.
		List<DepartmentDbBean> alldepartments = departmentDbBean.queryForEq(this, DepartmentDbBean.class, "enterpriseid", getCurrent().getEid());
		 AddChildNodes(0,alldepartments);
	}

	/**
	 * @Title: AddChildNodes 
	 * @Description: 添加子节点
	 * @param parentid
	 * @param alldepartments
	 * @return void 
	 */
	private void AddChildNodes(int parentid,List<DepartmentDbBean> alldepartments) {
		
		// Depth-first walk: each matching department is appended, and its own children are added
		// right after it, so mDatas ends up in pre-order. For rows A (id 1, parent 0), B (id 2,
		// parent 1) and C (id 3, parent 0), the order is A, B, C. Rows whose parent chain never
		// reaches 0 are left out.
		for(DepartmentDbBean d:alldepartments)
		{
			if(d.getParent()==parentid)
			{
				mDatas.add(new MyNodeBean(d.getId(),parentid,d.getName()));
				AddChildNodes(d.getId(),alldepartments);
			}
		}
	}

	/**
	 * 保存
	 */
	private void Save() {
		T.showLoading(context, "正在分配部门...");
		AssignDepartmentRequestDto dto = new AssignDepartmentRequestDto();
		// The request carries the enterprise, the acting user, the target department and the users
		// being moved.
		dto.setEnterpriseid(getCurrent().getEid());
		dto.setUserid(getCurrent().getUserid());
		dto.setDepartmentid(newdepid);
		dto.setUserids(userids);
		SaaSClient.assignDepartment(context, dto, new HttpResponseHandler<AssignDepartmentResponseDto>() {
			@Override
			public void onSuccess(AssignDepartmentResponseDto result) {
				if (result.isResult()) {
					// After the server accepts, local contacts are synced before the screen
					// finishes; the loading indicator stays up until this sync reports back.
					LoadLinkmanIncrement.GetEnterpriseUsersIncrement(context, false, new LoadIncrementCallBack() {
						@Override
						public void onTreatedSuccess() {
							T.hideLoading();
							T.showLong(context, "分配部门成功");
							// The result is returned through the launching intent itself, with the
							// moved-user count added as "num".
							getIntent().putExtra("num", userids.size());
							Log.i("test", "num=================" + userids.size());
							setResult(RESULT_OK, getIntent());
							finish();
						}

						@Override
						public void onTreatedFailure(Exception ex) {
							T.hideLoading();
							btnsave.setEnabled(true);
						}

						@Override
						public void onSynFailure(int code, String error) {
							T.hideLoading();
							btnsave.setEnabled(true);
						}
					});
				} else {
					T.hideLoading();
					String error = result.getErrmsg();
					T.showLong(context, "分配部门失败：" + error);
					btnsave.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int code, String error) {
				T.hideLoading();
				// The no-network status code gets its own message; any other failure shows a
				// generic busy message.
				if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
					T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
				} else {
					T.showLong(context, "系统繁忙，请稍后再试...");
				}
				btnsave.setEnabled(true);
			}
		});
	}
}
