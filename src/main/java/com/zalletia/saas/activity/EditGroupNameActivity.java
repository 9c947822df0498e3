/*
 * Lets the user rename a chat group and sends the new name to the server. The launching intent
 * must carry a "groupdata" string list with the current name, user id and group id at indexes 0, 1
 * and 2. Saving from the title bar validates the text, builds an UpdateGroupRequestDto and calls
 * SaaSClient.Updategroup. On a true result the new name is stored in ChatActivity.rename and
 * returned to the caller with result code 206.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.UpdateGroupRequestDto;
import com.zalletia.saas.remote.dtos.UpdateGroupResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.T;

import java.util.ArrayList;

public class EditGroupNameActivity extends BaseActivity {
	private EditText groupnameET;
	private ArrayList<String> groupdata;
	public static EditGroupNameActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "修改群名称", "保存",new CommonTitleBar.OnRightButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				UpdataGroupName();
			}
		},null);
		groupdata=getIntent().getStringArrayListExtra("groupdata");
		setContentView(R.layout.activity_editgroupname);
		groupnameET=(EditText)findViewById(R.id.editText_gname);
		groupnameET.setText(groupdata.get(0));
	}
	/**
	 * 修改群名称
	 */
	private void UpdataGroupName(){
		// An empty name, or one longer than 30 characters as counted by String.length, is rejected
		// before any request is made.
		if(TextUtils.isEmpty(groupnameET.getText().toString()))
			T.showLong(getApplicationContext(), "请输入修改群名称");
		else if(groupnameET.getText().toString().length()>30){
			T.showLong(getApplicationContext(), "名字不能超过30个字，请重新输入！");
		}else{
		 UpdateGroupRequestDto updateGroupRequestDto=new UpdateGroupRequestDto();
		 // Indexes 1 and 2 must hold decimal integers, for example "12" becomes 12;
		 // Integer.valueOf throws NumberFormatException on anything else.
		 updateGroupRequestDto.setUserid(Integer.valueOf(groupdata.get(1)));
		 updateGroupRequestDto.setGroupid(Integer.valueOf(groupdata.get(2)));
		 updateGroupRequestDto.setName(groupnameET.getText().toString());
		 T.showLoading(this, "正在修改...");
	     HttpResponseHandler<UpdateGroupResponseDto> handler=new HttpResponseHandler<UpdateGroupResponseDto>() {
			@Override
			public void onSuccess(UpdateGroupResponseDto result) {
				T.hideLoading();
				if (result.getResult()) {
					T.showLong(getApplicationContext(), "修改成功！");
					ChatActivity.rename=groupnameET.getText().toString();
					Intent intent = getIntent();
					// The launching intent already carries the groupdata extra, so getExtras
					// returns a bundle, and the new name is added to it under UD_groupname.
					Bundle bundle = intent.getExtras();
					bundle.putString("UD_groupname",groupnameET.getText().toString());
					intent.putExtras(bundle);//放进bundle
					setResult(206, intent);
					finish();
				}else{
					T.showLong(getApplicationContext(),"名字不能超过30个字，请重新输入！");
				}
			}
			@Override
			public void onFailure(int status, String msg) {
				T.hideLoading();
				// A no-network status gets its own message; any other failure status shows a
				// generic busy notice.
				if (status == SharedPreferencesConstant.NoNetworkStatusCode) {
					T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
				} else {
					T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
				}
			}
		};

		SaaSClient.Updategroup(this,updateGroupRequestDto,handler);
		}
	}

}
