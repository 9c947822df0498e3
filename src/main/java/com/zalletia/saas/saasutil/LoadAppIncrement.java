/*
 * Pulls incremental changes from the server for three local tables (tags, store apps and the
 * current user's installed apps) and merges them into the local database. Each sync method reads a
 * checkpoint row, a timestamp plus an id, through GetLastUpdateBean and sends it with the request.
 * It then upserts every returned record and rewrites the checkpoint from the first returned
 * record. When the response sets repeatsign to 1, the method calls itself again, so pages keep
 * coming until one arrives empty or without the flag. Progress reaches the caller through
 * LoadIncrementCallBack.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppUseDbBean;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.db.bean.TagDbBean;
import com.zalletia.saas.db.bean.UserAppInstallDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AppIncrementDto;
import com.zalletia.saas.remote.dtos.AppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.AppUseDto;
import com.zalletia.saas.remote.dtos.TagIncrementResponseDto;
import com.zalletia.saas.remote.dtos.TagResponseDto;
import com.zalletia.saas.remote.dtos.UserAppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.UserAppResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.L;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields; the persistent state lives in the checkpoint rows in
 * the database and in the application's current user.
 */
public class LoadAppIncrement {

    /**
     * Returns the current user from the application singleton. User-install sync reads its userid
     * for the checkpoint scope, the request and every row it writes.
     */
    private static UserDto getCurrent() {
        return SaaSApplication.getInstance().getCurrent();
    }

    /**
     * Stores the user in the application's shared-preference wrapper under the "CurrentUser" key.
     */
    private static void setCurrent(UserDto user) {
        SaaSApplication.getInstance().getSp().setObject("CurrentUser", user);
    }

    /**
     * Returns the checkpoint rows that match both the owner id and the table key. Tag and app sync
     * pass 0 as a shared owner, while user-install sync passes the user's id, so each user keeps a
     * separate checkpoint. Callers read only the first row of the list.
     */
    public static List<LastUpdateBean> GetLastUpdateBean(Context context, int enterpriseOrUserid, String tablename) {
        Map<String, Object> where = new HashMap<>();
        where.put("enterpriseOrUserid", enterpriseOrUserid);
        where.put("key", tablename);
        DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
        return lastupdatebean.queryForFieldValues(context, LastUpdateBean.class, where);
    }

    /**
     * Syncs the tag table. Callers pass isfirst true on their initial call, so onStart fires once
     * even when the method repeats itself for further pages.
     */
    public static void GetAppTagIncrement(final Context context, final boolean isfirst, final LoadIncrementCallBack callBack) {
        if (isfirst && callBack != null)
            callBack.onStart();
        // With no checkpoint row, the request goes out with an empty timestamp and id 0.
        String lastupdatetime = "";
        int lastuaid = 0;
        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, 0, "tags");
        if (lastupdatelist != null && lastupdatelist.size() > 0) {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            // A stored row whose timestamp is null is sent with an empty string, the same as
            // having no row.
            if (lastupdatetime == null)
                lastupdatetime = "";
            lastuaid = lastupdate.getLastid();
        }
        SaaSClient.GetTagIncrement(context, lastupdatetime, lastuaid, new HttpResponseHandler<TagIncrementResponseDto>() {
            @Override
            public void onSuccess(TagIncrementResponseDto result) {
                try {
                    // A null or empty tag list skips both the merge and the checkpoint write,
                    // which leaves the checkpoint unchanged and ends any repeat chain.
                    if (result != null && result.getTags() != null && result.getTags().size() > 0) {
                        DbHelper<TagDbBean> tagDbBean = new DbHelper<>();
                        for (TagResponseDto dto : result.getTags()) {
                            // Upserts on tid: the first matching row is overwritten field by
                            // field, and if none matches a new row is inserted.
                            List<TagDbBean> apptags = tagDbBean.queryForEq(context, TagDbBean.class, "tid", dto.getTid());
                            if (apptags != null && apptags.size() > 0) {
                                TagDbBean apptag = apptags.get(0);
                                apptag.setTid(dto.getTid());
                                apptag.setTname(dto.getTname());
                                apptag.setOrderNumber(dto.getOrderNumber());
                                apptag.setIsShowOnStore(dto.getIsShowOnStore());
                                apptag.setLastupdatetime(dto.getLastupdatetime());
                                tagDbBean.update(context, apptag);
                            } else {
                                TagDbBean apptag = new TagDbBean();
                                apptag.setTid(dto.getTid());
                                apptag.setTname(dto.getTname());
                                apptag.setOrderNumber(dto.getOrderNumber());
                                apptag.setIsShowOnStore(dto.getIsShowOnStore());
                                apptag.setLastupdatetime(dto.getLastupdatetime());
                                tagDbBean.create(context, apptag);
                            }
                        }
                        // The checkpoint comes from the first entry of the list, not the last one
                        // iterated. For example, tags returned as [tid 7, tid 3] store lastid 7
                        // along with tid 7's timestamp.
                        TagResponseDto last = result.getTags().get(0);
                        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, 0, "tags");
                        Date now = new Date();
                        DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                        // Updates the existing checkpoint row in place, or creates one with owner
                        // 0 and key "tags" and sets created and modified to the current time.
                        if (lastupdatelist != null && lastupdatelist.size() > 0) {
                            LastUpdateBean lastupdate = lastupdatelist.get(0);
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getTid());
                            lastupdate.setModified(now);
                            lastupdatebean.update(context, lastupdate);
                        } else {
                            LastUpdateBean lastupdate = new LastUpdateBean();
                            lastupdate.setEnterpriseOrUserid(0);
                            lastupdate.setKey("tags");
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getTid());
                            lastupdate.setCreated(now);
                            lastupdate.setModified(now);
                            lastupdatebean.create(context, lastupdate);
                        }
                        // A repeatsign of 1 asks for the next page. The recursive call reads the
                        // checkpoint just written and passes isfirst false, so onStart is not sent
                        // again.
                        if (result.getRepeatsign() == 1)
                            GetAppTagIncrement(context, false, callBack);
                    }
                } catch (Exception ex) {
                    // Any exception thrown while merging is logged and reported through
                    // onTreatedFailure. Nothing in this method undoes rows already written earlier
                    // in the loop.
                    L.e("GetAppTagIncrement", ex.toString());
                    if (callBack != null)
                        callBack.onTreatedFailure(ex);
                }
                // This runs after the try/catch, so it also follows onTreatedFailure. In a repeat
                // chain it fires once per page, after the next request has already been started.
                if (callBack != null)
                    callBack.onTreatedSuccess();
            }

            @Override
            public void onFailure(int code, String error) {
                // On a request failure no local row changes and the checkpoint stays put, so a
                // later call resends the same position.
                if (callBack != null)
                    callBack.onSynFailure(code, error);
            }
        });
    }

    /**
     * Syncs the store app table and each app's use entries. It uses the same checkpoint and repeat
     * scheme as tag sync, under the key "apps".
     */
    public static void GetAppIncrement(final Context context, final boolean isfirst, final LoadIncrementCallBack callBack) {
        if (isfirst && callBack != null)
            callBack.onStart();
        String lastupdatetime = "";
        int lastuaid = 0;
        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, 0, "apps");
        if (lastupdatelist != null && lastupdatelist.size() > 0) {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            if (lastupdatetime == null)
                lastupdatetime = "";
            lastuaid = lastupdate.getLastid();
        }
        SaaSClient.GetAppIncrement(context, lastupdatetime, lastuaid, 0, new HttpResponseHandler<AppIncrementResponseDto>() {
            @Override
            public void onSuccess(AppIncrementResponseDto result) {
                try {
                    if (result != null && result.getApps() != null && result.getApps().size() > 0) {
                        DbHelper<AppDbBean> appDbBean = new DbHelper<>();
                        for (AppIncrementDto dto : result.getApps()) {
                            // Flattens the image list into one comma-separated string. For
                            // example, ["a.png", "b.png"] first builds "a.png,b.png," and the
                            // trailing comma is cut to give "a.png,b.png". A null or empty list
                            // stays "".
                            String imageStrings = "";
                            if (dto.getImages() != null) {
                                for (String img : dto.getImages()) {
                                    imageStrings += img + ",";
                                }
                            }
                            if (imageStrings.endsWith(","))
                                imageStrings = imageStrings.substring(0, imageStrings.length() - 1);
                            // Upserts on appid. The update branch leaves appid as found, since it
                            // already matches.
                            List<AppDbBean> apps = appDbBean.queryForEq(context, AppDbBean.class, "appid", dto.getAppid());
                            if (apps != null && apps.size() > 0) {
                                AppDbBean app = apps.get(0);
                                app.setAppcode(dto.getAppcode());
                                app.setAppname(dto.getAppname());
                                app.setIcon(dto.getIcon());
                                app.setStatus(dto.getStatus());
                                app.setLastupdatetime(dto.getLastupdatetime());

                                app.setDesc(dto.getDesc());
                                app.setTarget(dto.getTarget());
                                app.setTid(dto.getTid());
                                app.setTname(dto.getTname());
                                app.setDownloadurl(dto.getDownloadurl());
                                app.setUrl(dto.getUrl());
                                app.setPackagename(dto.getPackagename());
                                app.setVersion(dto.getVersion());
                                app.setFees(dto.getFees());
                                app.setCapacity(dto.getCapacity());
                                app.setDeveloper(dto.getDeveloper());
                                app.setUpdated(dto.getUpdated());
                                app.setIsshowonstore(dto.isIsshowonstore());
                                app.setIsshowconment(dto.isIsshowconment());
                                app.setImages(imageStrings);
                                app.setSort(dto.getSort());
                                appDbBean.update(context, app);
                            } else {
                                AppDbBean app = new AppDbBean();
                                app.setAppid(dto.getAppid());
                                app.setAppcode(dto.getAppcode());
                                app.setAppname(dto.getAppname());
                                app.setIcon(dto.getIcon());
                                app.setStatus(dto.getStatus());
                                app.setLastupdatetime(dto.getLastupdatetime());

                                app.setDesc(dto.getDesc());
                                app.setTarget(dto.getTarget());
                                app.setTid(dto.getTid());
                                app.setTname(dto.getTname());
                                app.setDownloadurl(dto.getDownloadurl());
                                app.setUrl(dto.getUrl());
                                app.setPackagename(dto.getPackagename());
                                app.setVersion(dto.getVersion());
                                app.setFees(dto.getFees());
                                app.setCapacity(dto.getCapacity());
                                app.setDeveloper(dto.getDeveloper());
                                app.setUpdated(dto.getUpdated());
                                app.setIsshowonstore(dto.isIsshowonstore());
                                app.setIsshowconment(dto.isIsshowconment());
                                app.setImages(imageStrings);
                                app.setSort(dto.getSort());
                                appDbBean.create(context, app);
                            }

                            // Replaces this app's use entries wholesale. Every stored row for the
                            // appid is removed, then one row is created for each entry in the
                            // response, each marked visible. Entries dropped on the server
                            // therefore disappear locally.
                            DbHelper<AppUseDbBean> appuseDbBean = new DbHelper<>();
                            List<AppUseDbBean> uselist = appuseDbBean.queryForEq(context, AppUseDbBean.class, "appid", dto.getAppid());
                            for (AppUseDbBean p : uselist) {
                                appuseDbBean.remove(context, p);
                            }
                            for (AppUseDto appuse : dto.getUses()) {
                                AppUseDbBean useDbBean = new AppUseDbBean();
                                useDbBean.setAppid(dto.getAppid());
                                useDbBean.setIcon(appuse.getIcon());
                                useDbBean.setName(appuse.getName());
                                useDbBean.setTarget(appuse.getTarget());
                                useDbBean.setUrl(appuse.getUrl());
                                useDbBean.setDownloadurl(appuse.getDownloadurl());
                                useDbBean.setPackagename(appuse.getPackagename());
                                useDbBean.setSort(appuse.getSort());
                                useDbBean.setVersion(appuse.getVersion());
                                useDbBean.setIsshow(true);
                                appuseDbBean.create(context, useDbBean);
                            }
                        }
                        // The checkpoint takes the first app's timestamp and appid.
                        AppIncrementDto last = result.getApps().get(0);
                        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, 0, "apps");
                        Date now = new Date();
                        if (lastupdatelist != null && lastupdatelist.size() > 0) {
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                            LastUpdateBean lastupdate = lastupdatelist.get(0);
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getAppid());
                            lastupdate.setModified(now);
                            lastupdatebean.update(context, lastupdate);
                        } else {
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                            LastUpdateBean lastupdate = new LastUpdateBean();
                            lastupdate.setEnterpriseOrUserid(0);
                            lastupdate.setKey("apps");
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getAppid());
                            lastupdate.setCreated(now);
                            lastupdate.setModified(now);
                            lastupdatebean.create(context, lastupdate);
                        }
                        // Fetches the next page from the checkpoint just saved, without sending
                        // onStart again.
                        if (result.getRepeatsign() == 1)
                            GetAppIncrement(context, false, callBack);
                    }
                } catch (Exception ex) {
                    L.e("GetAppIncrement", ex.toString());
                    if (callBack != null)
                        callBack.onTreatedFailure(ex);
                }
                // As in tag sync, this is reached whatever the outcome of the try block, and once
                // per page.
                if (callBack != null)
                    callBack.onTreatedSuccess();
            }

            @Override
            public void onFailure(int code, String error) {
                if (callBack != null)
                    callBack.onSynFailure(code, error);
            }
        });
    }

    /**
     * Syncs the current user's installed apps. getCurrent() is read before the request and outside
     * any try block, so a current user must be set before calling. The checkpoint is scoped to
     * that user's id under the key "userappinstalls".
     */
    public static void GetUserAppIncrement(final Context context, final boolean isfirst, final LoadIncrementCallBack callBack) {
        if (isfirst && callBack != null)
            callBack.onStart();
        String lastupdatetime = "";
        int lastuaid = 0;
        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, getCurrent().getUserid(), "userappinstalls");
        if (lastupdatelist != null && lastupdatelist.size() > 0) {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            if (lastupdatetime == null)
                lastupdatetime = "";
            lastuaid = lastupdate.getLastid();
        }
        SaaSClient.GetUserAppIncrement(context, getCurrent().getUserid(), lastupdatetime, lastuaid, new HttpResponseHandler<UserAppIncrementResponseDto>() {
            @Override
            public void onSuccess(UserAppIncrementResponseDto result) {
                try {
                    if (result != null && result.getApps() != null && result.getApps().size() > 0) {
                        DbHelper<UserAppInstallDbBean> userAppInstallDbBean = new DbHelper<>();
                        for (UserAppResponseDto dto : result.getApps()) {
                            // Rows are matched on both userid and appid, so the same app installed
                            // by different users stays in separate rows.
                            Map<String, Object> where = new HashMap<>();
                            where.put("userid", getCurrent().getUserid());
                            where.put("appid", dto.getAppid());
                            List<UserAppInstallDbBean> userapps = userAppInstallDbBean.queryForFieldValues(context, UserAppInstallDbBean.class, where);
                            if (userapps != null && userapps.size() > 0) {
                                UserAppInstallDbBean userapp = userapps.get(0);
                                userapp.setAppid(dto.getAppid());
                                userapp.setAppcode(dto.getAppcode());
                                userapp.setAppname(dto.getAppname());
                                userapp.setIcon(dto.getIcon());
                                userapp.setStatus(dto.getStatus());
                                userapp.setUaid(dto.getUaid());
                                // The userid is read again from the application at write time, the
                                // same source the lookup above used.
                                userapp.setUserid(getCurrent().getUserid());
                                userapp.setLastupdatetime(dto.getLastupdatetime());
                                userAppInstallDbBean.update(context, userapp);
                            } else {
                                UserAppInstallDbBean userapp = new UserAppInstallDbBean();
                                userapp.setAppid(dto.getAppid());
                                userapp.setAppcode(dto.getAppcode());
                                userapp.setAppname(dto.getAppname());
                                userapp.setIcon(dto.getIcon());
                                userapp.setStatus(dto.getStatus());
                                userapp.setUaid(dto.getUaid());
                                userapp.setUserid(getCurrent().getUserid());
                                userapp.setLastupdatetime(dto.getLastupdatetime());
                                userAppInstallDbBean.create(context, userapp);
                            }
                        }
                        // Here the checkpoint id is uaid, not appid, matching the lastuaid sent
                        // with the request.
                        UserAppResponseDto last = result.getApps().get(0);
                        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, getCurrent().getUserid(), "userappinstalls");
                        Date now = new Date();
                        if (lastupdatelist != null && lastupdatelist.size() > 0) {
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                            LastUpdateBean lastupdate = lastupdatelist.get(0);
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getUaid());
                            lastupdate.setModified(now);
                            lastupdatebean.update(context, lastupdate);
                        } else {
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                            LastUpdateBean lastupdate = new LastUpdateBean();
                            lastupdate.setEnterpriseOrUserid(getCurrent().getUserid());
                            lastupdate.setKey("userappinstalls");
                            lastupdate.setLastupdatetime(last.getLastupdatetime());
                            lastupdate.setLastid(last.getUaid());
                            lastupdate.setCreated(now);
                            lastupdate.setModified(now);
                            lastupdatebean.create(context, lastupdate);
                        }
                        // Fetches the next page for the same user from the updated checkpoint.
                        if (result.getRepeatsign() == 1)
                            GetUserAppIncrement(context, false, callBack);
                    }
                } catch (Exception ex) {
                    L.e("GetAppIncrement", ex.toString());
                    if (callBack != null)
                        callBack.onTreatedFailure(ex);
                }
                if (callBack != null)
                    callBack.onTreatedSuccess();
            }

            @Override
            public void onFailure(int code, String error) {
                // A request failure leaves the installs and this user's checkpoint unchanged.
                if (callBack != null)
                    callBack.onSynFailure(code, error);
            }
        });
    }
}
