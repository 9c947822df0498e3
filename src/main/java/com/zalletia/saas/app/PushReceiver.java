/*
 * Reacts to two push broadcasts, registration and custom message, and passes each to every handler
 * registered in SaaSApplication; other actions are ignored.
 */
package com.zalletia.saas.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zalletia.saas.bean.PushMessage;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.handler.PushMessageEventHandler;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送广播：the registration id is stored as Pushkey and passed to the push handlers' onBind; a
 * custom message (a PushMessage as JSON) is passed to their onMessage.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The handler list is read once per broadcast and used for either action.
        ArrayList<PushMessageEventHandler> pushList = SaaSApplication.pushMessageEventHandlerUtil.getEventHandlers();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id is saved before the handlers run, so any handler reading Pushkey already sees
            // it.
            SaaSApplication.getInstance().getSp().setValue(SharedPreferencesConstant.Pushkey, regId);
            for (PushMessageEventHandler handler : pushList) {
                handler.onBind(regId);
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The message extra is a JSON string parsed into one PushMessage that all handlers
            // share.
            PushMessage message = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_MESSAGE), PushMessage.class);
            for (PushMessageEventHandler handler : pushList) {
                handler.onMessage(message);
            }
        }
    }
}
