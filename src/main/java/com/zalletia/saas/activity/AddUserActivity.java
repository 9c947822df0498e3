/*
 * Collects a new colleague's name, mobile number, optional email and department, and submits them
 * to the server as an add-user request. The form is filled by hand or prefilled from a contact
 * picked in the phone's contacts app. The department comes from a separate selection screen, and
 * both pickers return through onActivityResult by request code (1 for contacts, 2 for department).
 * The add flag blocks a second submit while one is being validated or is in flight, and on success
 * the activity returns result code 200 and closes.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AddUserRequestDto;
import com.zalletia.saas.remote.dtos.AddUserResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;

@SuppressLint("NewApi")
public class AddUserActivity extends BaseActivity {
	private ImageView openuser;
	private RelativeLayout rl_add_department;
	private EditText name, mobile, email;
	private TextView department;
	private Button btnAddUser;
	/**
	 * Reset to 0 in onCreate and sent unchanged when no department has been picked.
	 */
	private int depatmentid;//部门id，入参用
	private String departmentName;   //部门名称，显示用
	/**
	 * The logged-in user read from shared preferences under "CurrentUser"; its id and name go into
	 * every request as the submitting user.
	 */
	private UserDto userDto;
	/**
	 * True from the first tap until validation fails or the server call returns, so repeated taps
	 * send only one request.
	 */
	private boolean add = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(AddUserActivity.this, "添加同事");
		setContentView(R.layout.activity_adduser);
		initViews();
		depatmentid = 0;
		userDto = getSharedPreferences().getObject("CurrentUser", UserDto.class);
	}

	private void initViews() {
		openuser = (ImageView) findViewById(R.id.activity_adduser_openuser);
		name = (EditText) findViewById(R.id.activity_adduser_name);
		mobile = (EditText) findViewById(R.id.activity_adduser_mobile);
		email = (EditText) findViewById(R.id.activity_adduser_email);
		btnAddUser = (Button) findViewById(R.id.activity_adduser_adduserAction);
		rl_add_department = (RelativeLayout) findViewById(R.id.rl_add_department);
		department = (TextView) findViewById(R.id.activity_adduser_department);

		openuser.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is matched in onActivityResult to read the picked contact.
				startActivityForResult(intent, 1);
			}
		});
		rl_add_department.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddUserActivity.this,
						SelectDepartmentActivity.class);
				// Request code 2 brings back the chosen department id and name.
				startActivityForResult(intent, 2);
			}
		});
		btnAddUser.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Every early return below resets add; otherwise the button would stay blocked
				// after a validation error.
				if (!add) {
					add = true;
					// Checks run in order and stop at the first failure: the name is required and
					// at most 64 characters, the mobile is required and must pass CheckMobile, and
					// the email is checked only when not empty.
					if (TextUtils.isEmpty(name.getText())) {
						add = false;
						T.showShort(AddUserActivity.this, "姓名不能为空");
						return;
					} else if (name.getText().toString().length() > 64) {
						add = false;
						T.showShort(AddUserActivity.this, "姓名长度不能超过64");
						return;
					} else if (TextUtils.isEmpty(mobile.getText())) {
						add = false;
						T.showShort(AddUserActivity.this, "手机号码不能为空");
						return;
					} else if (!PublicUtils.CheckMobile(mobile.getText().toString())) {
						add = false;
						T.showShort(AddUserActivity.this, "手机号码格式错误");
						return;
					} else if (!TextUtils.isEmpty(email.getText().toString())
							&& !PublicUtils.CheckEmail(email.getText().toString())) {
						add = false;
						T.showShort(AddUserActivity.this, "邮箱格式错误");
						return;
					}
					
					String emailstr=email.getText().toString();

					
					AddUserRequestDto requestDto = new AddUserRequestDto();
					requestDto.setName(name.getText().toString());
					requestDto.setMobile(mobile.getText().toString());
					requestDto.setEmail(emailstr);
					// Enterprise id and name come from getCurrent(), not from the form.
					requestDto.setEnterpriseid(getCurrent().getEid());
					requestDto.setEnterprisename(getCurrent().getEname());
					requestDto.setDepartmentid(depatmentid);
					requestDto.setUserid(userDto.getUserid());
					requestDto.setUseralias(userDto.getName());
					T.showLoading(AddUserActivity.this,
							"正在提交数据...");

					SaaSClient.adduser(AddUserActivity.this,
							requestDto,
							new HttpResponseHandler<AddUserResponseDto>() {
								public void onSuccess(
										AddUserResponseDto result) {
									// Reset first so the user can retry after a rejected or failed
									// request.
									add = false;
									T.hideLoading();
									// A null result or a false result counts as failure; the
									// server's errMsg is shown when present, else a generic
									// failure message.
									if (result != null && result.isResult()) {
										T.showLong(
												AddUserActivity.this, "添加成功");
										// Result code 200 tells the calling screen that a user was
										// added.
										setResult(200);
										finish();
									} else {
										String tipString = "添加失败";
										if (null != result
												&& !TextUtils.isEmpty(result
														.getErrMsg())) {
											tipString = result.getErrMsg();
										}
										T.showLong(
												AddUserActivity.this,
												tipString);
									}
								}

								@Override
								public void onFailure(int code, String error) {
									add = false;
									T.hideLoading();
									// The no-network code gets its own message; any other failure
									// code shows a generic busy message.
									if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
										T
												.showLong(
														AddUserActivity.this
																.getApplicationContext(),
														SharedPreferencesConstant.NoNetworkMessage);
									} else {
										T.showLong(
												AddUserActivity.this,
												"系统繁忙，请稍后再试...");
									}
								}
							});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The picked contact's URI is queried and the cursor moved to its first row before
				// its phone numbers are read.
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				c.moveToFirst();
				getContactPhone(c);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Keys "depatmentid" and "departmentName" must match what the selection screen
				// puts in its result; the id falls back to 0 when absent.
				depatmentid = data.getIntExtra("depatmentid", 0);
				departmentName = (String) data.getSerializableExtra("departmentName");
				department.setText(departmentName);
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private String getContactPhone(Cursor cursor) {
		String phoneResult = "";
		try {
			int phoneColumn = cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			// HAS_PHONE_NUMBER is 0 when the contact has no numbers, and then nothing is filled.
			if (phoneNum > 0) {
				int idColumn = cursor.getColumnIndex(Phone._ID);
				String contactId = cursor.getString(idColumn);
				Cursor phones = getContentResolver().query(
						Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + " = ?",
						new String[] { contactId },
						null);
				if (phones.moveToFirst()) {// 游标移动到第一项
					// Each phone row overwrites the form, so with several numbers the last one
					// that passes its check wins.
					while (!phones.isAfterLast()) {
						int nameFieldColumnIndex = cursor
								.getColumnIndex(PhoneLookup.DISPLAY_NAME);
						String contact = cursor.getString(nameFieldColumnIndex);// 获取联系人姓名
						int index = phones
								.getColumnIndex(Phone.NUMBER);
						int typeindex = phones
								.getColumnIndex(Phone.TYPE);
						int phone_type = phones.getInt(typeindex);
						phoneResult = phones.getString(index);// 取得电话号码
						String phoneResultCopy = "";
						if (!TextUtils.isEmpty(phoneResult)) {
							// Keeps only ASCII digits, then the last 11; e.g. "+86 139 1234 5678"
							// becomes "8613912345678", 13 digits, trimmed to "13912345678".
							for (int i = 0; i < phoneResult.length(); i++) {
								if (phoneResult.charAt(i) >= 48
										&& phoneResult.charAt(i) <= 57) {
									phoneResultCopy += phoneResult.charAt(i);
								}
							}
							phoneResult = phoneResultCopy;
							if (!(TextUtils.isEmpty(phoneResultCopy)) && phoneResultCopy.length() > 11) {
								phoneResult = phoneResultCopy.substring(
										phoneResultCopy.length() - 11,
										phoneResultCopy.length());
							}
						}

						if (!TextUtils.isEmpty(contact)) {
							// Spaces are stripped from the display name before it goes into the
							// name field.
							contact = contact.replace(" ", "").replace(" ", "");
						}
						switch (phone_type) {
						// Numbers tagged as mobile are used without further checks.
						case Phone.TYPE_MOBILE:
							mobile.setText(phoneResult);
							name.setText(contact);
							email.setText("");
							break;
						case Phone.TYPE_HOME:
						case Phone.TYPE_WORK:
						case Phone.TYPE_FAX_HOME:
						case Phone.TYPE_FAX_WORK:
						default:
							// Any other type must be exactly 11 digits starting with 1; otherwise
							// a warning is shown and this row leaves the form unchanged.
							if (TextUtils.isEmpty(phoneResult)
									|| phoneResult.length() != 11
									|| !phoneResult.startsWith("1")) {
								T.showLong(AddUserActivity.this,
										"该联系人手机号码有误");
								break;
							}
							mobile.setText(phoneResult);
							name.setText(contact);
							email.setText("");
							break;
						}

						phones.moveToNext();
					}
					if (!phones.isClosed()) {
						phones.close();
					}
				}
			}
		} catch (Exception e) {
		}
		return phoneResult;
	}

	
}
