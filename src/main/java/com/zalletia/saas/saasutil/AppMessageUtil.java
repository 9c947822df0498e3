/*
 * Converts between JSON arrays of key/value AppMessageData entries and sorted lists, and folds
 * such a list into a MilanAppMessageData or MailchatAppMessageData by matching each entry's key.
 * Both directions sort by AppMessageData's natural ordering. The two typed loaders read through
 * LoadDataList, so a blank or unparsable string gives them null as well.
 */
package com.zalletia.saas.saasutil;

import android.text.TextUtils;

import com.zalletia.saas.bean.AppMessageData;
import com.zalletia.saas.bean.MailchatAppMessageData;
import com.zalletia.saas.bean.MilanAppMessageData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMessageUtil {

    /**
     * Sorting reorders the caller's own list in place before it is copied out. Null or empty input
     * returns null, and any exception during sorting or serialization is swallowed, which also
     * leaves null.
     */
    public static String LoadDataString(List<AppMessageData> obj){
        String returnstr=null;
        try{
            Gson gson = new Gson();

            if(obj == null || obj.size() == 0) return null;

            Collections.sort(obj);
            // The entries are copied into an array so Gson serializes them with the
            // AppMessageData[] type.
            AppMessageData[]  template = new AppMessageData[obj.size()];
            int i = 0;
            for(AppMessageData data :obj){
                template[i]=data;
                i++;
            }
            String json = gson.toJson(template,AppMessageData[].class);

            returnstr = json;
        }catch (Exception ex){

        }
        return returnstr;
    }

    /**
     * Parses a JSON array back into a sorted ArrayList. A null or empty string, JSON that yields a
     * null or zero-length array, or a parse exception all return null, so a returned list is never
     * empty.
     */
    public static List<AppMessageData> LoadDataList(String obj){
        List<AppMessageData> templateList=null;
        try{
            Gson gson = new Gson();
            if(!TextUtils.isEmpty(obj)) {
                AppMessageData[] template = gson.fromJson(obj, AppMessageData[].class);
                if(template == null || template.length == 0 ) return null;
                templateList = new ArrayList<AppMessageData>();
                for(AppMessageData data :template){
                    templateList.add(data);
                }
                Collections.sort(templateList);
            }
        }catch (Exception ex){
            templateList = null;
        }
        return templateList;
    }

    /**
     * Only the type, status, name and reason entries are used and other keys are skipped. If a key
     * appears twice, the later entry in sorted order overwrites the earlier one. Returns null when
     * LoadDataList finds nothing.
     */
    public static MilanAppMessageData LoadMilanAppMessageData(String obj){
        MilanAppMessageData returnobj = null;

        List<AppMessageData> templateList= LoadDataList(obj);
        if (templateList == null || templateList.size() == 0 )
            return returnobj;

        returnobj = new MilanAppMessageData();

        for(AppMessageData data :templateList){
            switch (data.getKey()){
                case "type":
                    returnobj.setType(data.getValue());
                    continue;
                case "status":
                    returnobj.setStatus(data.getValue());
                    continue;
                case "name":
                    returnobj.setName(data.getValue());
                    continue;
                case "reason":
                    returnobj.setReason(data.getValue());
                    continue;
                default:
                    continue;
            }
        }

        return returnobj;
    }

    /**
     * Maps name, title and mail entries the same way as the Milan loader, with later duplicates
     * winning.
     */
    public static MailchatAppMessageData LoadMailchatAppMessageData(String obj){
        MailchatAppMessageData returnobj = null;

        List<AppMessageData> templateList= LoadDataList(obj);
        if (templateList == null || templateList.size() == 0 )
            return returnobj;

        returnobj = new MailchatAppMessageData();

        for(AppMessageData data :templateList){
            switch (data.getKey()){
                case "name":
                    returnobj.setName(data.getValue());
                    continue;
                case "title":
                    returnobj.setTitle(data.getValue());
                    continue;
                case "mail":
                    returnobj.setMail(data.getValue());
                    continue;
                default:
                    continue;
            }
        }

        return returnobj;
    }
}
