/*
 * Registers or removes this device's push key for the logged-in user on the server. Both methods
 * read the key saved under "Pushkey" in the app's preferences. They return at once when no user is
 * logged in or the key is empty, so the key must be stored before SavePush has any effect.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.UserRegisterpushResponseDto;
import com.zalletia.saas.remote.dtos.UserRegisterpushResquestDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResponseDto;
import com.zalletia.saas.remote.dtos.UserRemovepushResquestDto;

/**
 * 推送的移除与注册
 */

public class PushUtil {

    /**
     * 移除PushKey
     */
    public static void removePush( Context context){
        //获取保存再本地的Pushkey
        String pushkey = SaaSApplication.getInstance().getSp().getValue("Pushkey", "");
        //判断如果当前没有登录或者Pushkey为空，则不移除
        if (SaaSApplication.getInstance().getCurrent()==null || TextUtils.isEmpty(pushkey)){
            return;
        }
        // The request carries the user id, the stored key and client type 1, which is also the
        // client type OpenAppUtil sends.
        UserRemovepushResquestDto userRemovepushResquestDto = new UserRemovepushResquestDto();
        userRemovepushResquestDto.setUserid(SaaSApplication.getInstance().getCurrent().getUserid());
        userRemovepushResquestDto.setPushkey(pushkey);
        userRemovepushResquestDto.setClienttype(1);
        // The local key is never cleared here, whether the server call succeeds or fails; success
        // only writes a debug log.
        SaaSClient.RemovePush(context, userRemovepushResquestDto, new HttpResponseHandler<UserRemovepushResponseDto>() {
            @Override
            public void onSuccess(UserRemovepushResponseDto result) {
                Log.d("test","onSuccess========");
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }
        });
    }

    /**
     * 註冊pushkey
     */
    public static void SavePush(Context context){
        String pushkey = SaaSApplication.getInstance().getSp().getValue("Pushkey", "");
        if (SaaSApplication.getInstance().getCurrent()==null || TextUtils.isEmpty(pushkey)){
            return;
        }
        // Mirrors removePush: the same checks, the same three fields and the same client type.
        UserRegisterpushResquestDto userRegisterpushResquestDto = new UserRegisterpushResquestDto();
        userRegisterpushResquestDto.setUserid(SaaSApplication.getInstance().getCurrent().getUserid());
        userRegisterpushResquestDto.setPushkey(pushkey);
        userRegisterpushResquestDto.setClienttype(1);
        // Fire and forget; neither callback acts on the result.
        SaaSClient.RegisterPush(context, userRegisterpushResquestDto, new HttpResponseHandler<UserRegisterpushResponseDto>(){

            @Override
            public void onSuccess(UserRegisterpushResponseDto result) {
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }
        });
    }


}
