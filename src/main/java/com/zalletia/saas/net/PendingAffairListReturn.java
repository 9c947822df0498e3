/*
 * Reads a JSON reply whose result.newList array holds pending affair entries. Each call resets
 * mResult and the list, and mResult becomes true only after the whole array has been mapped.
 * Listeners hear of a finished response whether "sucess" was true or false; for example,
 * {"sucess":false} leaves the list empty and mResult false. Any exception ends parsing silently:
 * listeners are not called, mResult stays false, and the list keeps the entries mapped before the
 * failure.
 */
package com.zalletia.saas.net;

import android.util.Log;

import com.zalletia.saas.remote.dtos.PendingAffairDetail;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Maps each newList entry to a PendingAffairDetail with Gson into pendingAffairDetailList, for the
 * listeners and the caller to read. affairType is not kept.
 */
public class PendingAffairListReturn extends Return {

    static final String TAG = "PendingAffairListReturn";
    private Gson gson = new Gson();
    public List<PendingAffairDetail> pendingAffairDetailList = new ArrayList<PendingAffairDetail>();
    public PendingAffairListReturn(GroupHttpListener mListeners, String affairType) {
        super(mListeners);
    }

    @Override
    public void parse(InputStream instream) throws ProtocolException {
        pendingAffairDetailList.clear();
        mResult = false;
        try {
            String infoText = OtherUtils.inputStreamToString(instream);
            Log.i(TAG, "事务列表数据：" + infoText);
            OAJSONObject jsonInfo = new OAJSONObject(infoText);
            if (jsonInfo.getBoolean("sucess")) {
                JSONArray jsonObjs;
                jsonObjs = jsonInfo.getJSONObject("result").getJSONArray("newList");
                if (jsonObjs != null) {
                    for (int i = 0; i < jsonObjs.length(); i++) {
                        // Each element is turned back into JSON text so that Gson can map it onto
                        // the detail type.
                        PendingAffairDetail result = gson.fromJson(jsonObjs.opt(i).toString(), PendingAffairDetail.class);
                        Log.i("test", "result==========" + result.getProcessName());
                        pendingAffairDetailList.add(result);
                    }
                }
                mResult = true;
            }
            mListeners.getResponseFinished(this);
        } catch (Exception e) {

        }
    }
}
