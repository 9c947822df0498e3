/*
 * Composes an MMS for members picked on a selection screen and uploads it as a hex-encoded zip.
 * When the activity is created it opens member selection at once. The result fills the member grid
 * and the list behind the "all members" link. An optional picked image is downsampled into a
 * preview. On send, getMMSString writes the title, text, image and a SMIL file into a fresh
 * folder, zips it and hex-encodes it. The callbacks delete that folder and zip; on success they
 * append the send to a per-user log in shared preferences.
 */
package com.zalletia.saas.mms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalletia.saas.remote.dtos.MmsBaseRequestDto;
import com.zalletia.saas.remote.dtos.MmsBaseResponseDto;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.FileUtil;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.MemberModel;
import com.zalletia.saas.view.SortModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MmsSendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "MmsSendActivity";
	/**
	 * Request code for member selection; its result replaces users and rebuilds the grid, and a
	 * non-OK result closes this activity.
	 */
	private static final int RequestCode = 0;
	/**
	 * Request code for the image chooser; its result fills the preview.
	 */
	private static final int SelectRequestCode = 1;
	private GridView mms_send_users;
	private EditText mms_send_title, mms_send_content;
	private TextView allmam;
	private Button addimage, btn_deleteimage;
	private LinearLayout mms_send_llimge, mms_send_llAddImage;
	/**
	 * Grid rows for at most the first 15 members; the grid shows one extra cell after them for the
	 * add tile.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem;
	private Uri imageuri;// 保存选择的图片的uri
	/**
	 * imagename is the image file inside the MMS folder; imagecompress is a copy beside that
	 * folder, recorded in the log, and reset to empty when no image is attached.
	 */
	private String imagename, imagecompress;
	/**
	 * Set by each getMMSString call and read by deleteFile in the send callbacks, so it must be
	 * built before the request goes out.
	 */
	private String folderpath;
	private ArrayList<MemberModel> users = new ArrayList<MemberModel>();
	private Activity currentActivity;
	private SharedPreferencesUtils sp;
	private ImageView iv_photo;
	private ArrayList<SortModel> sortModelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SharedPreferencesUtils(this);
		currentActivity = this;
		CommonTitleBar.getTitleBar(this, "新彩信", "发送",
				new CommonTitleBar.OnRightButtonClickListener() {
					@Override
					public void onRightButtonClick() {
						if (users == null || users.size() == 0) {
							T.showLong(currentActivity, "接收人不能为空");
							return;
						}
						if (PublicUtils.isEmpty(mms_send_title.getText()
								.toString().trim())) {
							T.showLong(currentActivity, "请填写标题");
							return;
						}

						if (TextUtils.isEmpty(mms_send_content.getText()
								.toString().trim()) &&mms_send_llAddImage.getVisibility()==View.VISIBLE) {
							T.showLong(currentActivity, "请填写短信内容或添加图片");
							return;
						}

						// Length comes from PublicUtils.getStringLength, not String.length, and
						// must not exceed 50.
						if (PublicUtils.getStringLength(mms_send_title
								.getText().toString().trim()) > 50) {
							T.showLong(currentActivity,
									"标题不能超过25个中文字");
							return;
						}
						// 开启loading
						T.showLoading(currentActivity, "正在发送彩信...");

						// Builds a comma list of each member's getPosition value, e.g. members
						// "a", "b", "c" give "a,b,c," and then "a,b,c" after the trim below.
						String mobiles = "";
						// These arrays are final so the success callback can join them with "、"
						// for the log entry.
						final String[] names = new String[users.size()];
						final String[] imageurls = new String[users.size()];
						for (int i = 0; i < users.size(); i++) {
							mobiles += users.get(i).getPosition() + ",";
							names[i] = users.get(i).getName();
							imageurls[i] = users.get(i).getImg();
						}
						if(mobiles.endsWith(","))
						{
							mobiles = mobiles.substring(0, mobiles.length()-1);
						}
						MmsBaseRequestDto request = new MmsBaseRequestDto();
						// Runs before the request so that folderpath and imagecompress are set
						// when the callbacks run.
						final String mms = getMMSString();
						final String content = mms_send_content.getText()
								.toString().trim();
						final String title = mms_send_title.getText()
								.toString();
						request.setMms(mms);
						request.setMobiles(mobiles);
						SaaSClient.mmsSend(currentActivity, request,
								new HttpResponseHandler<MmsBaseResponseDto>() {

									@Override
									public void onSuccess(
											MmsBaseResponseDto result) {
										super.onSuccess(result);
										// Removes the temporary folder and zip whatever the result
										// code; onFailure does the same.
										deleteFile();
										if (!result.getCode().equals("0000")) {
											// 隐藏loading
											T.hideLoading();
											// 发送失败
											String msg = "发送失败";
											if (!TextUtils
													.isEmpty(result
															.getResponseMessage()))
												msg = result
														.getResponseMessage();

											T.showLong(
													currentActivity, msg);
										} else {
											// 保存记录
											MmsLog log = sp.getObject(
													SharedPreferencesConstant.MmsLog
															+ "_"
															+ getCurrent()
																	.getUserid(),
													MmsLog.class);
											log.getUsers().add(
													TextUtils.join("、", names));
											log.getImageurls()
													.add(TextUtils.join("、",
															imageurls));
											log.getTitles().add(title);
											log.getContents().add(content);
											log.getImages().add(
													imagecompress);
											log.getTimes().add(new Date());

											sp.setObject(
													SharedPreferencesConstant.MmsLog
															+ "_"
															+ getCurrent()
																	.getUserid(),
													log);
											T.hideLoading();
											T.showLong(
													currentActivity, "发送成功");
											currentActivity.finish();
										}
									}

									@Override
									public void onFailure(int code, String error) {
										super.onFailure(code, error);
										deleteFile();
										// 隐藏loading
										T.hideLoading();
										if (code == SharedPreferencesConstant.NoNetworkStatusCode)
											T.showLong(
													getApplicationContext(),
													SharedPreferencesConstant.NoNetworkMessage);
										else
											T.showLong(
													getApplicationContext(),
													"系统繁忙，请稍后再试...");
									}

								});

					}
				}, new CommonTitleBar.OnBackButtonClickListener() {

					@Override
					public void onBackButtonClick() {
						currentActivity.finish();
					}
				});
		setContentView(R.layout.activity_mms_send);
		// setContentView runs after the title bar is set up; the views looked up below are used by
		// the send handler and onActivityResult.
		mms_send_users = (GridView) this.findViewById(R.id.mms_send_users);
		mms_send_title = (EditText) this.findViewById(R.id.mms_send_title);
		mms_send_content = (EditText) this.findViewById(R.id.mms_send_content);
		mms_send_users.setOnItemClickListener(this);
		allmam = (TextView) this.findViewById(R.id.allmam);
		allmam.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MmsSendActivity.this,
						AllMembersActivity.class);
				// Passes the full member list and its count, not only the up to 15 members shown
				// in the grid.
				intent.putExtra("groupnumber", "" + sortModelList.size());
				intent.putExtra("sortModelList", sortModelList);
				intent.putExtra("title", "电话成员");
				startActivity(intent);
			}
		});
		mms_send_llAddImage = (LinearLayout) this
				.findViewById(R.id.mms_send_lladdImage);
		addimage = (Button) this.findViewById(R.id.mms_send_addimage);
		mms_send_llimge = (LinearLayout) this
				.findViewById(R.id.mms_send_llimge);
		btn_deleteimage = (Button) this.findViewById(R.id.mms_send_delete);
		iv_photo = (ImageView) this.findViewById(R.id.mms_send_image);
		addimage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, SelectRequestCode);
			}
		});
		btn_deleteimage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the visibility changes; the bitmap stays in iv_photo, but getMMSString
				// skips the image whenever this row is gone.
				mms_send_llimge.setVisibility(View.GONE);
				mms_send_llAddImage.setVisibility(View.VISIBLE);
			}
		});
		// Member selection opens as soon as the screen is created, with the current (initially
		// empty) list passed along.
		Intent intent = new Intent(this, SelectMemberActivity.class);
		intent.putExtra("selectedusers", users);
		startActivityForResult(intent, RequestCode);
	}

	/**
	 * Deletes the MMS folder and its zip built by the last getMMSString call; the image copy named
	 * by imagecompress sits outside both and is kept.
	 */
	private void deleteFile() {
		File folder = new File(folderpath);
		if (folder.exists())
			FileUtil.delete(folder);
		File folder1 = new File(folderpath + ".zip");
		if (folder1.exists())
			FileUtil.delete(folder1);
	}

	/**
	 * Builds the MMS folder and returns it zipped as a hex string; shows a toast and returns null
	 * if the template cannot be read or the zip fails.
	 */
	private String getMMSString() {
		
		String path = FileUtil.getfile("mms").getAbsolutePath();
		Date now = new Date();
		// 定义一个保存彩信文件夹的文件名称
		java.util.Random r = new java.util.Random();
		String rdstr = String.valueOf(r.nextInt(1000));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Name is a yyyyMMddHHmmss timestamp, a random 0–999 and "mms", e.g. random 7 gives
		// "<timestamp>7mms", so sends in the same second rarely collide.
		String foldername = sdf.format(now) + rdstr + "mms";
		folderpath = path + "/" + foldername;
		FileUtil.createFolder(path, foldername);
		String titlefilename = "title.txt";
		String title = mms_send_title.getText().toString().trim();
		FileUtil.saveFile(folderpath + "/" + titlefilename, title);
		// 创建短信内容的smil
		String msgContent = "";
		if (!TextUtils.isEmpty(mms_send_content.getText().toString().trim())) {
			String filename = "att01.txt";
			FileUtil.saveFile(folderpath + "/" + filename, mms_send_content
					.getText().toString().trim());
			// The SMIL element refers to the text file by its name, relative to the folder.
			msgContent += "<text region=\"Text\" src=\"" + filename + "\"/>\n";
		}
		imagecompress = "";
		// 如果图片不为空压缩后存入到短信文件夹
		if (mms_send_llimge.getVisibility() == View.VISIBLE) {
			String filename = "att00.jpg";
			iv_photo.setDrawingCacheEnabled(true);
			// Copies the preview's drawing cache, so the image sent is what the preview shows, not
			// the original file.
			Bitmap obmp = Bitmap.createBitmap(iv_photo.getDrawingCache());
			imagename = folderpath + "/" + filename;
			// 超过100K时压缩，否则直接保存
			if (obmp.getByteCount() > 100 * 1024) {
				File f = new File(imagename);
				PicUtil.compressBmpToFile(obmp, f);
			} else {
				FileUtil.saveBitmap(imagename, obmp);
			}
			iv_photo.setDrawingCacheEnabled(true);
			// No separator after foldername, so the copy lands in the mms directory beside the
			// folder, named like "<foldername>att00.jpg".
			imagecompress = path + "/" + foldername + filename;
			FileUtil.copyFile(imagename, imagecompress);
			msgContent += "<img region=\"Image\" src=\"" + filename + "\"/>\n";

		}
		try {
			msgContent += "</par>";
			// 读取模板文件
			String mmsContent = FileUtil.readFile(getResources()
					.openRawResource(R.raw.mms));
			// Replacing the template's "</par>" with the text and image elements plus a new
			// "</par>" inserts them, text first, inside that block.
			mmsContent = mmsContent.replace("</par>", msgContent);
			FileUtil.saveFile(folderpath + "/mms.smil", mmsContent);
		} catch (Exception ex) {
			T.showShort(this, "没有彩信模板");
			L.e(TAG, ex.toString());
			return null;
		}

		// 压缩后进行十六进制编码
		String mms;
		try {
			File folderfile = new File(folderpath);
			File[] files = folderfile.listFiles();
			// The zip holds every file now in the folder: title.txt, mms.smil, and att01.txt and
			// att00.jpg when present.
			FileUtil.zipFiles(files, folderpath + ".zip", "");
			FileInputStream fis = new FileInputStream(folderpath + ".zip");
			// The whole zip is read into one array sized by available().
			int size = fis.available();
			byte[] bytes = new byte[size];
			fis.read(bytes);
			fis.close();
			// Hex encoding uses two characters per byte, so a 1000-byte zip becomes a
			// 2000-character string.
			mms = PublicUtils.encodeHexString(bytes);
		} catch (Exception ex) {
			T.showShort(this, "发送失败");
			L.e(TAG, ex.toString());
			return null;
		}
		return mms;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RequestCode:
			if (resultCode != Activity.RESULT_OK) {
				finish();
			} else {
				// The returned list replaces the old one entirely, so re-selecting also removes
				// members.
				users = (ArrayList<MemberModel>) data
						.getSerializableExtra("users");
				sortModelList = new ArrayList<SortModel>();
				lstImageItem = new ArrayList<HashMap<String, Object>>();

				for (MemberModel u : users) {
					SortModel sortModel = new SortModel();
					sortModel.setImg(u.getImg());
					sortModel.setName(u.getName());
					sortModelList.add(sortModel);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", u.getImg());
					map.put("ItemText", u.getName());
					// The grid shows at most 15 members; sortModelList and the count label keep
					// everyone.
					if (lstImageItem.size() < 15)
						lstImageItem.add(map);
				}
				allmam.setText("全部成员 (" + sortModelList.size() + ")");
				SimpleAdapter simpleAdapter = new SimpleAdapter(this,
						lstImageItem, R.layout.selected_member_item, null, null) {
					@Override
					public int getCount() {
						// One cell more than the rows: the last position is the add tile.
						return lstImageItem.size() + 1;
					}

					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						convertView = LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.selected_member_item, null);
						ImageView imgImageView = (ImageView) convertView
								.findViewById(R.id.ItemImage);
						if (position == lstImageItem.size()) {
							imgImageView
									.setImageResource(R.drawable.icon_add1);
							((TextView) convertView
									.findViewById(R.id.ItemText)).setText("添加");
							((TextView) convertView
									.findViewById(R.id.ItemText))
									.setTextColor(getResources().getColor(
											R.color.title_background));
						} else {
							// Positions below lstImageItem.size() match the first 15 entries of
							// sortModelList, built in the same order.
							SortModel m = sortModelList.get(position);
							((TextView) convertView
									.findViewById(R.id.ItemText)).setText(m
									.getName());
							 AsynImageLoader2 asynImageLoader = new AsynImageLoader2();
					            // The avatar is cached locally under the MD5 of its image URL in
					            // the AddressHeadImgs directory.
					            String fileName = MD5Util.MD5(m.getImg());
					            String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()+"/"+fileName;
					            asynImageLoader.showImageAsyn2(MmsSendActivity.this,imgImageView,localpath,m.getImage(),R.drawable.icon_loading);

						}

						return convertView;
					}

				};
				mms_send_users.setAdapter(simpleAdapter);
			}
			break;
		case SelectRequestCode:
			if (resultCode == RESULT_OK) {
				imageuri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// The picked image is decoded, sampled down to about screen size, into the
					// preview. Only the preview's drawing cache is used later when the MMS is built.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so the stream is opened again
					// for the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(cr.openInputStream(imageuri), null, opts);
					int reqW = getResources().getDisplayMetrics().widthPixels;
					int reqH = getResources().getDisplayMetrics().heightPixels;
					int sample = 1;
					// Doubles the sample while both halved sides still reach the screen size, e.g.
					// 4320×7680 on a 1080×1920 screen goes 1, 2, 4 and stops at 4, giving a
					// 1080×1920 bitmap.
					while (opts.outWidth / (sample * 2) >= reqW
							&& opts.outHeight / (sample * 2) >= reqH)
						sample *= 2;
					opts.inSampleSize = sample;
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(cr
							.openInputStream(imageuri), null, opts);
					iv_photo.setImageBitmap(bitmap);
					// These visibility states mark an image as attached; the send check and
					// getMMSString read them.
					mms_send_llimge.setVisibility(View.VISIBLE);
					mms_send_llAddImage.setVisibility(View.GONE);
				} catch (FileNotFoundException e) {
					L.e(TAG, e.toString());
					T.showShort(this, "图片无效，请重新选择");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the trailing add tile reacts; it reopens selection with the current members so they
		// can be changed.
		if (position == lstImageItem.size()) {
			Intent intent = new Intent(this, SelectMemberActivity.class);
			intent.putExtra("selectedusers", users);
			startActivityForResult(intent, RequestCode);
		}
	}
}
