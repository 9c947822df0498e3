/*
 * Shows the signed-in user's profile and lets them edit their name, email and position, or pick
 * and upload a new head photo. onCreate sets the title bar and layout, initViews binds the widgets
 * and starts loading the image URL held by getCurrent(), and initdata then asks the server for the
 * user's info, including the "headphoto" expand key, to fill the fields and the image. The save
 * button sends a ModifyUserRequestDto and, on success, copies the change into the current user and
 * the local UserDbBean row before closing. The upload button opens an image picker, and
 * onActivityResult decodes, shrinks, rounds, writes and uploads the chosen picture.
 */
package com.zalletia.saas.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.ModifyUserRequestDto;
import com.zalletia.saas.remote.dtos.ModifyUserResponseDto;
import com.zalletia.saas.remote.dtos.UpdateHeadphotoResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserInfoExpandKeyResponseDto;
import com.zalletia.saas.remote.dtos.UserInfoResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.AsynImageLoader2;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.T;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人信息修改
 */
public class ModifyUserActivity extends BaseActivity  implements  View.OnClickListener{
    /**
     * Set to this activity in onCreate and used by the network callbacks and click handling for
     * their messages.
     */
    private Context context = null;
    /**
     * Request code for the image picker, matched in onActivityResult to recognise its reply.
     */
    private static final int SelectRequestCode = 1;
    /**
     * URI of the most recently picked image, replaced on each successful pick.
     */
    private Uri imageuri;

    ImageView activityModifyuserImg;
    Button activityModifyuserBtnUpdateLoad,activityModifyuserBtnsave;
    TextView activityModifyuser_UserName,activityModifyuserMobile;
    /**
     * Holds the processed head image between decoding and the upload reply; the image view shows
     * it only when the server reports success.
     */
    Bitmap bitmap=null;
    EditText activityModifyuser_Name,activityModifyuserEmail,activityModifyuserPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "修改个人信息");
        setContentView(R.layout.activity_modifyuser);
        this.context = this;
        initViews();

        initdata();
    }

    private void initViews() {
        //头像
        activityModifyuserImg=(ImageView)findViewById(R.id.activity_modifyuser_img);
        activityModifyuserBtnUpdateLoad=(Button)findViewById(R.id.activity_modifyuser_btnupload);

        activityModifyuser_UserName=(TextView)findViewById(R.id.activity_modifyuser_UserName);
        activityModifyuser_Name=(EditText)findViewById(R.id.activity_modifyuser_name);
        activityModifyuserMobile=(TextView)findViewById(R.id.activity_modifyuser_mobile);

        activityModifyuserEmail=(EditText)findViewById(R.id.activity_modifyuser_email);
        activityModifyuserPosition=(EditText)findViewById(R.id.activity_modifyuser_position);

        activityModifyuserBtnsave=(Button)findViewById(R.id.activity_modifyuser_btnsave);
        // The local file name is the MD5 of the URL inside the "AddressHeadImgs" folder, the same
        // naming initdata uses, so both loaders map one URL to one cached file; an empty URL skips
        // loading and leaves the layout's image in place.
        String userImgUrl=getCurrent().getImg();
        if(!TextUtils.isEmpty(userImgUrl)){
            AsynImageLoader2 imageLoader2= new AsynImageLoader2();
            String fileName= MD5Util.MD5(userImgUrl);
            String localpath= SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()+"/"+fileName;
            imageLoader2.showImageAsyn2(this,activityModifyuserImg,localpath,userImgUrl,R.drawable.icon_loading);
        }

        activityModifyuserBtnUpdateLoad.setOnClickListener(this);
        activityModifyuserBtnsave.setOnClickListener(this);
    }

    private  void initdata(){
        // Requests the user's info with "headphoto" as the extra argument; the fields are filled
        // only when a non-null result arrives.
        SaaSClient.GetUserInfo(this, getCurrent().getUserid(), "headphoto", new HttpResponseHandler<UserInfoResponseDto>() {
            @Override
            public void onSuccess(UserInfoResponseDto result) {
                if (result != null)
                {
                    activityModifyuser_UserName.setText(result.getUsername());
                    activityModifyuser_Name.setText(result.getUseralias());
                    activityModifyuserMobile.setText(result.getMobile());
                    activityModifyuserEmail.setText(result.getEmail());
                    activityModifyuserPosition.setText(result.getPosition());
                    // Expand keys are matched by lowercasing them, so "HeadPhoto" also matches;
                    // only entries with a non-empty value load an image, and if several match,
                    // each one starts a load.
                    if( result.getExpandkeys()!=null && result.getExpandkeys().size()>0){
                        for(UserInfoExpandKeyResponseDto userInfoExpandKeyResponseDto: result.getExpandkeys()){
                            if(userInfoExpandKeyResponseDto.getKey().toLowerCase().equals("headphoto") && !TextUtils.isEmpty(userInfoExpandKeyResponseDto.getValue())){
                                AsynImageLoader imageLoader= new AsynImageLoader();
                                String fileName=MD5Util.MD5(userInfoExpandKeyResponseDto.getValue());
                                String localpath=SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()+"/"+fileName;
                                imageLoader.loadImageAsyn(localpath, userInfoExpandKeyResponseDto.getValue(), new AsynImageLoader.ImageCallback() {
                                    @Override
                                    public void loadImage(String path, Bitmap bitmap) {
                                        // Radius 85 is the same one used for the uploaded 169 by
                                        // 169 picture in onActivityResult, so both sources look
                                        // alike.
                                        Bitmap b= PicUtil.getRoundedCornerBitmap(bitmap,85);
                                        activityModifyuserImg.setImageBitmap(b);

                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // The no-network code gets its own message; any other failure shows the generic
                // busy text with the server's error appended.
                if(code == SharedPreferencesConstant.NoNetworkStatusCode){
                    T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                }else{
                    T.showLong(context, "系统繁忙，请稍后再试..." + error);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the upload and save buttons are registered with this
        // listener in initViews.
        switch (v.getId()){
            case R.id.activity_modifyuser_btnupload:
                Intent intent = new Intent();
                intent.setType("image/*");   //"image/*"表示图片  “video/*”表示视频 “audio/*”表示音频 */*任意文件类型
                // GET_CONTENT with the image MIME type lets the user choose a picture from any
                // provider; the reply comes back to onActivityResult under SelectRequestCode.
                intent.setAction(Intent.ACTION_GET_CONTENT);    //ACTION_GET_CONTENT
                ModifyUserActivity.this.startActivityForResult(intent, SelectRequestCode);
                break;
            case R.id.activity_modifyuser_btnsave:
                // The name is required after trimming, so "   " is rejected; email and position
                // may be empty.
                if (TextUtils.isEmpty(activityModifyuser_Name.getText().toString().trim())) {
                    T.showShort(context, "姓名不能为空");
                } else {
                    T.showLoading(context, "正在保存个人信息...");
                    // Final so the callback reads the values actually sent, not whatever the edit
                    // fields hold when the reply arrives.
                    final ModifyUserRequestDto dto=new ModifyUserRequestDto();
                    dto.setUserId(getCurrent().getUserid());
                    dto.setName(activityModifyuser_Name.getText().toString().trim());
                    dto.setEmail(activityModifyuserEmail.getText().toString().trim());
                    dto.setPosition(activityModifyuserPosition.getText().toString().trim());
                    SaaSClient.modifyUser(context, dto, new HttpResponseHandler<ModifyUserResponseDto>() {
                        @Override
                        public void onSuccess(ModifyUserResponseDto result) {
                            T.hideLoading();
                            // On success only name and position are copied into the in-memory
                            // user; email is written only to the local database row.
                            if(result.isResult()){
                                UserDto userDto=getCurrent();
                                userDto.setName(dto.getName());
                                userDto.setPosition(dto.getPosition());
                                setCurrent(userDto);
                                DbHelper<UserDbBean> userDbBean=new DbHelper<UserDbBean>();
                                // The local row is looked up by userid; if none exists, nothing is
                                // inserted and only the in-memory user changes.
                                UserDbBean user=userDbBean.queryOne(context,UserDbBean.class,"userid",userDto.getUserid());
                                if(user!=null){
                                    user.setUseralias(dto.getName());
                                    user.setEmail(dto.getEmail());
                                    user.setPosition(dto.getPosition());
                                    userDbBean.update(context,user);
                                }
                                // The screen closes only on success; on a rejected save it stays
                                // open with the entered values so the user can retry.
                                ModifyUserActivity.this.finish();
                            }
                            else{
                                String msg= "保存个人信息出错";
                                // A non-empty server error message replaces the default save-error
                                // text.
                                if(!TextUtils.isEmpty(result.getErrmsg())){
                                    msg=result.getErrmsg();
                                }
                                T.showLong(context,msg);
                            }
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            T.hideLoading();
                            if(code == SharedPreferencesConstant.NoNetworkStatusCode){
                                T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                            }else{
                                // Uses the application context for the generic busy message,
                                // unlike the no-network branch.
                                T.showLong(ModifyUserActivity.this.getApplicationContext(), "系统繁忙，请稍后再试...");
                            }
                        }
                    });

                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SelectRequestCode:
                // A cancelled pick or any other result code leaves the image and the file
                // untouched.
                if (resultCode == RESULT_OK) {
                    imageuri = data.getData();
                    ContentResolver cr = getContentResolver();
                    try {
                        // Decodes the image, sampled down while it stays at least 169 by 169, then
                        // scales it to 169 by 169 and rounds it with radius 85 for display.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // The first pass only reads the width and height; the stream is opened
                        // again for the real decode because the first one has been read through.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(cr.openInputStream(imageuri), null, opts);
                        int sample = 1;
                        // Doubles the sample size while halving again still leaves both sides at
                        // 169 or more: for 1000 by 800, 500 by 400 and then 250 by 200 pass, but
                        // 125 by 100 fails, so the sample size is 4; a 300 by 200 picture keeps a
                        // sample size of 1.
                        while (opts.outWidth / (sample * 2) >= 169 && opts.outHeight / (sample * 2) >= 169)
                            sample *= 2;
                        opts.inSampleSize = sample;
                        opts.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeStream(cr.openInputStream(imageuri), null, opts);
                        // Sampling can leave up to twice the target size and an uneven aspect
                        // ratio, so the bitmap is then resized to exactly 169 by 169.
                        bitmap= PicUtil.zoomBitmap(bitmap,169,169);
                        bitmap=PicUtil.getRoundedCornerBitmap(bitmap,85);

                        // Written under a fixed file name in the head image folder, the file the
                        // upload reads.
                        String fileName="myHeadImg";
                        String filepath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()+"/"+fileName;
                        File file=new File(filepath);
                        // Each pick overwrites the same file, so only the latest picture is kept
                        // on disk.
                        PicUtil.compressBmpToFile(bitmap, file);
                        String filename=file.getName();
                        T.showLoading(context, "正在上传头像...");
                        // Uploads the file under its name together with the current user id and
                        // enterprise id.
                        SaaSClient.modifyHeadphoto(context, getCurrent().getUserid(), getCurrent().getEid(), filename, file, new HttpResponseHandler<UpdateHeadphotoResponseDto>()
                        {
                            @Override
                            public void onSuccess(UpdateHeadphotoResponseDto result) {
                                T.hideLoading();
                                if(result.isResult()){
                                    // Reads the field at reply time, so the view shows whatever
                                    // bitmap was processed last.
                                    activityModifyuserImg.setImageBitmap(bitmap);
                                }
                                else {
                                    String msg= "上传头像出错";
                                    if(!TextUtils.isEmpty(result.getErrmsg())){
                                        msg=result.getErrmsg();
                                    }
                                    T.showLong(context,msg);
                                }

                            }
                            @Override
                            public void onFailure(int code, String error) {
                                T.hideLoading();
                                if(code == SharedPreferencesConstant.NoNetworkStatusCode){
                                    T.showLong(context, SharedPreferencesConstant.NoNetworkMessage);
                                }else{
                                    T.showLong(ModifyUserActivity.this.getApplicationContext(), "系统繁忙，请稍后再试...");
                                }
                            }
                        });

                    } catch (FileNotFoundException e) {
                        L.e(BaseActivity.class.getSimpleName(),e.toString());
                        T.showShort(context,"图片无效，请重新选择");
                    }
                }

                break;
            default:
                break;
        }
    }
}
