/*
 * Renames a department: the current name and parent name arrive as intent extras, and confirming a
 * non-empty name sends the enterprise id, user id, department id and new name to the server. On a
 * successful reply the new name is written into the local department row and into local user rows
 * whose departments column equals this id. The activity then returns RESULT_OK with the new name
 * in its own intent. Cancel only finishes, leaving the result unset.
 */
package com.zalletia.saas.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.UpdateDepartmentRequestDto;
import com.zalletia.saas.remote.dtos.UpdateDepartmentResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;

import java.util.List;

public class UpdateDepartmentActivity extends BaseActivity {

	/**
	 * Department id from the "depatmentid" extra, 0 if absent; it keys both the request and the
	 * local updates.
	 */
	private int depatmentid;
	private String departmentName;
	private String parentDepartmentName;
	private Context context;
	private EditText updatedepartment_name;
	private TextView updatedepartment_parentname;
	private Button updatedepartment_sure;
	private Button updatedepartment_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "修改部门");
		setContentView(R.layout.activity_updatedepartment);
		context = this;
		depatmentid = getIntent().getIntExtra("depatmentid", 0);
		departmentName = (String) getIntent().getSerializableExtra(
				"departmentName");
		parentDepartmentName = (String) getIntent().getSerializableExtra(
				"parentDepartmentName");
		initViews();
	}

	private void initViews() {
		updatedepartment_name = (EditText) findViewById(R.id.updatedepartment_name);
		updatedepartment_parentname = (TextView) findViewById(R.id.updatedepartment_parentname);
		updatedepartment_sure = (Button) findViewById(R.id.updatedepartment_sure);
		updatedepartment_cancel = (Button) findViewById(R.id.updatedepartment_cancel);
		// The parent name is display-only; only the department's own name is pre-filled and
		// editable.
		updatedepartment_parentname.setText(parentDepartmentName);
		updatedepartment_name.setText(departmentName);
		updatedepartment_name.setFocusable(true);
		updatedepartment_name.requestFocus();
		updatedepartment_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Held as final so the callback writes the same value locally once the server
				// accepts it.
				final String name = updatedepartment_name.getText().toString();
				// A name that PublicUtils.isEmpty rejects is never sent.
				if (PublicUtils.isEmpty(name)) {
					T.showShort(context, "部门名称不能为空");
				} else {
					T.showLoading(context, "正在保存...");
					UpdateDepartmentRequestDto departmentRequestDto = new UpdateDepartmentRequestDto();
					departmentRequestDto.setEnterpriseid(getCurrent().getEid());
					departmentRequestDto
							.setUserid(getCurrent().getUserid());
					departmentRequestDto.setDepartmentid(depatmentid);
					departmentRequestDto.setDepartmentName(name);
					SaaSClient
							.updateDepartment(
									context,
									departmentRequestDto,
									new HttpResponseHandler<UpdateDepartmentResponseDto>() {

										@Override
										public void onSuccess(
												UpdateDepartmentResponseDto result) {
											T.hideLoading();
											if (result.isResult()) {
												// The local department row is matched by id and
												// renamed only if it is found, so the cache follows
												// the server without a reload.
												DbHelper<DepartmentDbBean> depDbBean=new DbHelper<>();
												List<DepartmentDbBean> lists=depDbBean.queryForEq(context, DepartmentDbBean.class, "id", depatmentid);
												if(lists!=null && lists.size()>0){
													DepartmentDbBean db=lists.get(0);
													db.setName(name);
													depDbBean.update(context, db);
												}
												DbHelper<UserDbBean> userDbBean=new DbHelper<>();
												// User rows are matched on a departments value equal
												// to this id, and each gets the new name in
												// departmentnames.
												List<UserDbBean> userDbs=userDbBean.queryForEq(context, UserDbBean.class, "departments", depatmentid);
												if(lists!=null && userDbs.size()>0){
													for(UserDbBean dbBean:userDbs){
														dbBean.setDepartmentnames(name);
														userDbBean.update(context, dbBean);
													}
												}
												T.showLong(context,"修改部门成功");
												// The new name goes back into this activity's own
												// intent, so the caller receives it under the same
												// "departmentName" key it passed in.
												getIntent()
														.putExtra(
																"departmentName",
																name);
												setResult(RESULT_OK, getIntent());
												finish();
											} else {
												// A rejected update appends the server's errmsg to
												// the failure text and keeps the screen open for
												// another try.
												String error = result
														.getErrmsg();
												T.showLong(context,
														"修改部门失败："
																+ error);
											}
										}

										@Override
										public void onFailure(int statusCode,
												String error) {
											T.hideLoading();
											if (statusCode == SharedPreferencesConstant.NoNetworkStatusCode) {
												T.showLong(context,SharedPreferencesConstant.NoNetworkMessage);
											}else{
												T.showLong(getApplicationContext(),
														"系统繁忙，请稍后再试...");
											}
										}
									});
				}
			}
		});
		updatedepartment_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
