/*
 * Composes an SMS to a chosen set of members, sends it, and records it in the per-user SmsLog that
 * SmsListActivity displays. onCreate builds the screen and immediately opens SelectMemberActivity.
 * Its OK result fills users, sortModelList and the grid items, while a result that is not OK
 * closes the screen. The title bar's send button checks for recipients and text, posts a request
 * through SaaSClient, and on success appends one entry to each of the log's four parallel lists
 * before finishing. Tapping the grid's trailing add cell reopens the picker with the current
 * selection.
 */
package com.zalletia.saas.sms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.AllMembersActivity;
import com.zalletia.saas.activity.BaseActivity;
import com.zalletia.saas.activity.SelectMemberActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.SmsSendRequestDto;
import com.zalletia.saas.remote.dtos.SmsSendResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.MemberModel;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SmsSendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code shared by both picker launches; onActivityResult only handles results that
     * carry it.
     */
    private static final int RequestCode = 0;

    private Activity currentActivity;
    private GridView sms_send_users;

    /**
     * Current recipients as returned by the picker. The list is empty until the first OK result
     * and is sent back to the picker as the preselection.
     */
    private ArrayList<MemberModel> users = new ArrayList<MemberModel>();

    /**
     * Every selected member converted for display, in the same order as users; both the grid and
     * AllMembersActivity read it.
     */
    private ArrayList<SortModel> sortModelList;
    /**
     * Grid items, capped at 15 so the grid shows at most 15 avatars plus the add cell.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;

    EditText sms_send_content;
    private TextView allmam;

    private SharedPreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtils(this);

        currentActivity = this;
        CommonTitleBar.getTitleBar(this, "新短信", "发送", new CommonTitleBar.OnRightButtonClickListener() {

            @Override
            public void onRightButtonClick() {
                // Recipients are checked before content, so when both are missing only the
                // recipient message is shown.
                if (users == null || users.size() == 0) {
                    T.showLong(currentActivity, "接收人不能为空");
                } else if (TextUtils.isEmpty(sms_send_content.getText())) {
                    T.showLong(currentActivity, "短信内容不能为空");
                } else {
                    String[] mobiles = new String[users.size()];
                    final String[] names = new String[users.size()];
                    final String[] imageurls = new String[users.size()];
                    // Each member's getPosition() value is sent as its mobile number, and names
                    // and avatar URLs are collected at the same index for the log.
                    for (int i = 0; i < users.size(); i++) {
                        mobiles[i] = users.get(i).getPosition();
                        names[i] = users.get(i).getName();
                        imageurls[i] = users.get(i).getImg();
                    }
                    final SmsSendRequestDto request = new SmsSendRequestDto();
                    request.setUserid(getCurrent().getUserid());
                    request.setContent(sms_send_content.getText().toString());
                    request.setMobiles(mobiles);

                    T.showLoading(currentActivity, "正在发送短信...");
                    SaaSClient.smsSend(currentActivity, request, new HttpResponseHandler<SmsSendResponseDto>() {

                        @Override
                        public void onSuccess(SmsSendResponseDto result) {
                            super.onSuccess(result);
                            // The stored log is dereferenced directly. This relies on a log
                            // already existing under this key, as SmsListActivity creates one when
                            // it finds none.
                            final SmsLog log = sp.getObject(SharedPreferencesConstant.SmsLog + "_" + getCurrent().getUserid(), SmsLog.class);
                            log.getContents().add(request.getContent());
                            // Names and avatar URLs are joined with "、" in the same member order,
                            // so the list and details screens can split them and pair them back by
                            // index.
                            log.getTitles().add(TextUtils.join("、", names));
                            log.getTimes().add(new Date());
                            log.getImageurls().add(TextUtils.join("、", imageurls));
                            // The updated log is saved before finish, so SmsListActivity's
                            // onResume picks up the new entry when this screen closes.
                            sp.setObject(SharedPreferencesConstant.SmsLog + "_" + getCurrent().getUserid(), log);
                            T.hideLoading();
                            T.showLong(currentActivity, "短信发送成功");
                            currentActivity.finish();
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            super.onFailure(code, error);
                            T.hideLoading();
                            // The no-network status code gets its own message, and every other
                            // failure shows a generic busy message. The loading dialog is hidden
                            // in both branches.
                            if (code == SharedPreferencesConstant.NoNetworkStatusCode) {
                                T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
                            } else {
                                T.showLong(getApplicationContext(), "系统繁忙，请稍后再试...");
                            }
                        }
                    });
                }
            }

        }, new CommonTitleBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                currentActivity.finish();
            }
        });
        setContentView(R.layout.activity_sms_send);
        sortModelList = new ArrayList<SortModel>();
        sms_send_users = (GridView) findViewById(R.id.sms_send_users);
        sms_send_content = (EditText) findViewById(R.id.sms_send_content);

        sms_send_users.setOnItemClickListener(this);

        allmam = (TextView) findViewById(R.id.allmam);
        allmam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsSendActivity.this, AllMembersActivity.class);
                // The count is passed as a string and covers all selected members, not only the 15
                // shown in the grid.
                intent.putExtra("groupnumber", sortModelList.size() + "");
                intent.putExtra("sortModelList", sortModelList);
                intent.putExtra("title", "全部成员");
                startActivity(intent);
            }
        });
        // The picker opens straight away with the still-empty selection.
        Intent intent = new Intent(this, SelectMemberActivity.class);
        intent.putExtra("selectedusers", users);
        startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode && resultCode == RESULT_OK) {
            // The returned list replaces the selection outright, so a re-pick from the add cell
            // yields the full new set rather than an addition.
            users = (ArrayList<MemberModel>) data.getSerializableExtra("users");
            sortModelList = new ArrayList<SortModel>();
            lstImageItem = new ArrayList<HashMap<String, Object>>();
            for (MemberModel u : users) {
                SortModel sortModel = new SortModel();
                sortModel.setImg(u.getImg());
                sortModel.setName(u.getName());
                // The member's position value is stored in the job field.
                sortModel.setJob(u.getPosition());
                sortModelList.add(sortModel);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", u.getImg());
                map.put("ItemText", u.getName());
                // Example: with 20 members, sortModelList holds 20 entries, the grid list holds
                // the first 15, and the label reads 全部成员 (20).
                if (lstImageItem.size() < 15)
                    lstImageItem.add(map);
            }
            allmam.setText("全部成员 (" + (sortModelList.size()) + ")");


				SimpleAdapter simpleAdapter = new SimpleAdapter(this, lstImageItem,R.layout.selected_member_item, null, null) {
					@Override
					public int getCount() {
						// One cell is added beyond the avatars. With 15 items, positions 0 to 14
						// are members and position 15 is the add cell.
						return lstImageItem.size() + 1;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selected_member_item, null);
						final ImageView imgImageView = (ImageView) view.findViewById(R.id.ItemImage);

						if (position == lstImageItem.size()) {
							imgImageView.setImageResource(R.drawable.icon_add1);
							((TextView) view.findViewById(R.id.ItemText)).setText("添加");
							((TextView) view.findViewById(R.id.ItemText)).setTextColor(getResources().getColor(R.color.title_background));
						} else {
							// Member cells read sortModelList by position. This matches
							// lstImageItem because both lists were filled in the same order and
							// the position stays below the grid list's size.
							SortModel m = sortModelList.get(position);
							((TextView) view.findViewById(R.id.ItemText)).setText(m.getName());
							AsynImageLoader loader = new AsynImageLoader();
							String fileName = MD5Util.MD5(m.getImg());
							String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath() + "/" + fileName;
							loader.loadImageAsyn(localpath, m.getImg(), new AsynImageLoader.ImageCallback() {
								@Override
								public void loadImage(String path, Bitmap bitmap) {
									Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(bitmap, 85f);
									if (roundedCornerBitmap != null) {
										imgImageView.setImageBitmap(roundedCornerBitmap);
									}
								}
							});

						}
						return view;
					}
				};
				sms_send_users.setAdapter(simpleAdapter);


        } else {
            // Any other result closes the send screen, including a cancel from the first pick or
            // from a later re-pick through the add cell.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the add cell reacts to a tap; tapping a member avatar does nothing.
        if (position == lstImageItem.size()) {
            Intent intent = new Intent(this, SelectMemberActivity.class);
            intent.putExtra("selectedusers", users);
            startActivityForResult(intent, RequestCode);
        }

    }

}
