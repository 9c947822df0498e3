/*
 * Pulls incremental changes to the enterprise's member list and department list from the server
 * and mirrors them into the local database. Each sync reads a cursor (last update time plus last
 * id) from the LastUpdateBean row for the current enterprise and the key "users" or "departments".
 * It sends that cursor with the request, applies each returned record as an insert, update or
 * delete, then moves the cursor to the last record of the batch. When the server sets repeatsign
 * to 1, the method calls itself again with isfirst false, so onStart fires only for the first
 * request of a chain. The only shared state is the application's current user and the database; no
 * request is sent while there is no current user.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.callback.LoadIncrementCallBack;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.DelectedUserDbBean;
import com.zalletia.saas.db.bean.DepartmentDbBean;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.handler.GroupUpdateEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.DepartmentIncrementResponseDto;
import com.zalletia.saas.remote.dtos.DepartmentResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.remote.dtos.UserIncrementResponseDto;
import com.zalletia.saas.remote.dtos.UserResponseDto;
import com.zalletia.saas.util.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper made of static methods; every call reads the current user and the database
 * afresh.
 */
public class LoadLinkmanIncrement {
    /**
     * Read on every call rather than cached, so code inside the asynchronous response handlers
     * sees whatever user is current when the response arrives.
     */
    private static UserDto getCurrent() {
        return SaaSApplication.getInstance().getCurrent();
    }

    /**
     * Writes the user object under the "CurrentUser" key through the application's getSp() helper,
     * so a changed profile is stored as well as edited in memory.
     */
    private static void setCurrent(UserDto user) {
        SaaSApplication.getInstance().getSp().setObject("CurrentUser", user);
    }
    /***
     * 获取最后更新时间
     * @param context
     * @param enterpriseOrUserid
     * @param tablename
     * @return
     */
    public static List<LastUpdateBean> GetLastUpdateBean(Context context,int enterpriseOrUserid,String tablename)
    {
        // Filters on both the id and the table key, so an enterprise's "users" cursor and its
        // "departments" cursor are separate rows; callers read only the first row of the list,
        // which may be empty.
        Map<String,Object> where = new HashMap<String, Object>();
        where.put("enterpriseOrUserid", enterpriseOrUserid);
        where.put("key", tablename);
        DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<LastUpdateBean>();
        return lastupdatebean.queryForFieldValues(context,LastUpdateBean.class,where);
    }
    /***
     * 更新成员列表
     * @param context
     */
    public static void GetEnterpriseUsersIncrement(final Context context, final boolean isfirst, final LoadIncrementCallBack callBack) {
        // Recursive calls for later batches pass false, so onStart is reported once per sync
        // chain.
        if(isfirst && callBack != null)
            callBack.onStart();
        // These defaults are sent when no cursor row exists yet: an empty time and id 0.
        int enterpriseid = 0;
        String lastupdatetime = "";
        int lastid = 0;
        List<LastUpdateBean> lastupdatelist= null;
        // Without a current user, no lookup is done and the request below is skipped as well.
        if(getCurrent() != null) {
            enterpriseid = getCurrent().getEid();
            lastupdatelist = GetLastUpdateBean(context, enterpriseid, "users");
        }
        if(lastupdatelist != null && lastupdatelist.size() > 0)
        {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            // A stored null time becomes an empty string, so the request never carries null.
            if(lastupdatetime == null) lastupdatetime = "";
            lastid = lastupdate.getLastid();
        }
        if(getCurrent() != null) {
            // The request carries the stored cursor; the handler below runs later, when the
            // response arrives.
            SaaSClient.GetUserIncrement(context, getCurrent().getEid(), lastupdatetime, lastid, new HttpResponseHandler<UserIncrementResponseDto>() {
                @Override
                public void onSuccess(UserIncrementResponseDto result) {
                    try {
                        // A null or empty batch skips all database work and leaves the cursor
                        // unchanged, but still ends in onTreatedSuccess.
                        if (result != null && result.getUsers() != null && result.getUsers().size() > 0) {
                            DbHelper<UserDbBean> userDbBean = new DbHelper<UserDbBean>();
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<LastUpdateBean>();
                            // Set once any user in the batch has a new head photo; it is used
                            // after the loop to refresh groups once per batch rather than once per
                            // user.
                            boolean hasuserchaengimage = false;
                            for (final UserResponseDto dto : result.getUsers()) {
                                boolean ischangename = false;
                                boolean ischangeimage = false;
                                // Local rows are matched by userid; status 0 means insert or
                                // update, status 1 means delete, and any other status leaves the
                                // local rows untouched.
                                List<UserDbBean> users = userDbBean.queryForEq(context, UserDbBean.class, "userid", dto.getUserid());
                                switch (dto.getStatus()) {
                                    case 0:
                                        if (users != null && users.size() > 0){
                                            UserDbBean user = users.get(0);
                                            // A null alias or head photo in the local row counts
                                            // as changed only when the new value is not null.
                                            if(user.getUseralias() == null ? dto.getUseralias() != null : !user.getUseralias().equals(dto.getUseralias()))
                                                ischangename = true;
                                            // The stored head photo holds the big head image URL,
                                            // so the two are compared directly.
                                            if(user.getHeadphoto() == null ? dto.getBigHeadImg() != null : !user.getHeadphoto().equals(dto.getBigHeadImg()))
                                                ischangeimage = true;
                                            // Sticky across the loop: once a photo change is seen,
                                            // later users with no change do not clear the flag.
                                            if(hasuserchaengimage == true || ischangeimage == true)
                                                hasuserchaengimage = true;
                                            // Every field from the server overwrites the local
                                            // row, whether or not it changed; userid and
                                            // enterpriseid are kept as they are.
                                            user.setUsername(dto.getUsername());
                                            user.setStatus(dto.getStatus());
                                            user.setUseralias(dto.getUseralias());
                                            user.setMobile(dto.getMobile());
                                            user.setEmail(dto.getEmail());
                                            user.setIsadmin(dto.getIsadmin());
                                            user.setDepartments(dto.getDepartments());
                                            user.setDepartmentnames(dto.getDepartmentnames());
                                            user.setHeadphoto(dto.getBigHeadImg());
                                            user.setLastupdatetime(dto.getLastupdatetime());
                                            user.setPosition(dto.getPosition());
                                            userDbBean.update(context, user);
                                            // Only a change to alias or photo notifies
                                            // UserChangeUtil; changes to username, mobile or
                                            // department alone do not.
                                            if(ischangename == true || ischangeimage == true)
                                            {
                                                UserChangeUtil.userChange(context, getCurrent().getUserid(), user.getUserid(), ischangeimage, ischangename);
                                            }
                                            // When the updated user is the signed-in user, the
                                            // cached profile is edited and stored again so it
                                            // matches the new row; the alias goes into the
                                            // profile's name.
                                            if (getCurrent().getUserid() == user.getUserid()) {
                                                UserDto userdto = getCurrent();
                                                userdto.setUsername(dto.getUsername());
                                                userdto.setName(dto.getUseralias());
                                                userdto.setName(dto.getUseralias());
                                                userdto.setUserstatus(dto.getStatus());
                                                userdto.setImg(dto.getBigHeadImg());
                                                userdto.setPosition(dto.getPosition());
                                                setCurrent(userdto);
                                            }
                                        }
                                        else
                                        {
                                            // An unknown userid with status 0 becomes a new row;
                                            // its enterprise id comes from the current user, not
                                            // from the server record.
                                            UserDbBean user = new UserDbBean();
                                            user.setUserid(dto.getUserid());
                                            user.setEnterpriseid(getCurrent().getEid());
                                            user.setUsername(dto.getUsername());
                                            user.setStatus(dto.getStatus());
                                            user.setUseralias(dto.getUseralias());
                                            user.setMobile(dto.getMobile());
                                            user.setEmail(dto.getEmail());
                                            user.setIsadmin(dto.getIsadmin());
                                            user.setDepartments(dto.getDepartments());
                                            user.setDepartmentnames(dto.getDepartmentnames());
                                            user.setHeadphoto(dto.getBigHeadImg());
                                            user.setLastupdatetime(dto.getLastupdatetime());
                                            user.setPosition(dto.getPosition());
                                            userDbBean.create(context, user);
                                        }
                                        break;
                                    // Each matching local row is first copied into the
                                    // deleted-users table with its name, alias and photo, and then
                                    // removed; a userid with no local row is ignored.
                                    case 1:
                                        if (users != null && users.size() > 0){
                                            for (UserDbBean p : users) {
                                                DbHelper<DelectedUserDbBean> delectedUserDbBeanDbHelper = new DbHelper<DelectedUserDbBean>();
                                                DelectedUserDbBean delectedUserDbBean = new DelectedUserDbBean();
                                                delectedUserDbBean.setEnterpriseid(getCurrent().getEid());
                                                delectedUserDbBean.setUserid(p.getUserid());
                                                delectedUserDbBean.setUsername(p.getUsername());
                                                delectedUserDbBean.setUseralias(p.getUseralias());
                                                delectedUserDbBean.setHeadphoto(p.getHeadphoto());
                                                delectedUserDbBeanDbHelper.create(context, delectedUserDbBean);
                                                userDbBean.remove(context, p);
                                            }
                                        }
                                        break;
                                }
                            }
                            // The new cursor takes the time and id of the last element in the list
                            // as returned, not the largest values. For example, if the last record
                            // has userid 42 and time T, the next request sends T and 42.
                            UserResponseDto last = result.getUsers().get(result.getUsers().size() - 1);
                            // Read again inside the handler, because the earlier lookup was made
                            // before the request and a first sync may have found no row.
                            List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context,getCurrent().getEid(),"users");
                            // One timestamp serves as both created and modified on a new row.
                            Date now = new Date();
                            if (lastupdatelist != null && lastupdatelist.size() > 0) {
                                LastUpdateBean lastupdate = lastupdatelist.get(0);
                                lastupdate.setLastupdatetime(last.getLastupdatetime());
                                lastupdate.setLastid(last.getUserid());
                                lastupdate.setModified(now);
                                lastupdatebean.update(context, lastupdate);
                            } else {
                                LastUpdateBean lastupdate = new LastUpdateBean();
                                lastupdate.setEnterpriseOrUserid(getCurrent().getEid());
                                lastupdate.setKey("users");
                                lastupdate.setLastupdatetime(last.getLastupdatetime());
                                lastupdate.setLastid(last.getUserid());
                                lastupdate.setCreated(now);
                                lastupdate.setModified(now);
                                lastupdatebean.create(context, lastupdate);
                            }
                            // After a batch with any photo change, groups are updated once; when
                            // that succeeds, every registered GroupEventHandler is told to rebuild
                            // its groups.
                            if(hasuserchaengimage == true)
                            {
                                LoadGroupUtil.GroupUpdate(context,new GroupUpdateEventHandler() {
                                    @Override
                                     public void onSuccess() {
                                       ArrayList<GroupEventHandler> groupList = SaaSApplication.getInstance().groupEventHandlerUtil.events;
                                        if (groupList != null && groupList.size() > 0) {
                                            for (GroupEventHandler handler : groupList) {
                                                handler.onInitGroups();
                                            }
                                        }
                                     }
                                });
                            }
                            // The next batch request carries the cursor just written; this handler
                            // still reports onTreatedSuccess for its own batch after starting it.
                            if (result.getRepeatsign() == 1)
                                GetEnterpriseUsersIncrement(context,false,callBack);
                        }
                    } catch (Exception ex) {
                        // Any exception in the processing is logged and reported as
                        // onTreatedFailure, and the return stops onTreatedSuccess. Rows already
                        // written stay written, and the cursor does not move if the failure came
                        // before the cursor update.
                        L.e("MessageFragment", ex.toString());
                        if(callBack != null)
                            callBack.onTreatedFailure(ex);
                        return;
                    }
                    if(callBack != null)
                        callBack.onTreatedSuccess();
                }

                @Override
                public void onFailure(int code, String error) {
                    if(callBack != null)
                        callBack.onSynFailure(code,error);
                }
            });
        }
    }
    /***
     * 更新 部门列表
     * @param context
     */
    public static void GetDepartmentIncrement(final Context context, final boolean isfirst,final LoadIncrementCallBack callBack)
    {
        // Same flow as the member sync, with departments keyed by their id and a cursor stored
        // under "departments".
        if(isfirst && callBack != null)
            callBack.onStart();
        String lastupdatetime = "";
        int lastid = 0;
        List<LastUpdateBean> lastupdatelist = null;
        if(getCurrent() != null) {
            // Only the enterprise's cursor is read here; the request below reads the enterprise id
            // from the current user again.
            lastupdatelist = GetLastUpdateBean(context, getCurrent().getEid(), "departments");
        }
        if(lastupdatelist != null && lastupdatelist.size() > 0)
        {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            if(lastupdatetime == null) lastupdatetime = "";
            lastid = lastupdate.getLastid();
        }
        if (getCurrent() != null) {
            SaaSClient.GetDepartmentIncrement(context, getCurrent().getEid(), lastupdatetime, lastid, new HttpResponseHandler<DepartmentIncrementResponseDto>() {
                @Override
                public void onSuccess(DepartmentIncrementResponseDto result) {
                    try {
                        // A null or empty batch leaves the cursor as it is and still reports
                        // success.
                        if (result != null && result.getDepartments() != null && result.getDepartments().size() > 0) {
                            DbHelper<DepartmentDbBean> departmentDbBean = new DbHelper<DepartmentDbBean>();
                            DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<LastUpdateBean>();
                            for (final DepartmentResponseDto dto : result.getDepartments()) {
                                // Departments are matched on their id column; at most the first
                                // matching row is updated or removed.
                                List<DepartmentDbBean> departments = departmentDbBean.queryForEq(context, DepartmentDbBean.class, "id", dto.getId());
                                if (departments != null && departments.size() > 0) {
                                    DepartmentDbBean department = departments.get(0);
                                    // Any nonzero status removes a known department, unlike the
                                    // member sync, where only status 1 deletes.
                                    if(dto.getStatus() == 0) {
                                        department.setId(dto.getId());
                                        department.setEnterpriseid(dto.getEnterpriseid());
                                        department.setName(dto.getName());
                                        // A null description is stored as an empty string here and
                                        // on insert.
                                        department.setDesc(dto.getDesc() == null ? "" : dto.getDesc());
                                        department.setParent(dto.getParent());
                                        department.setOrder(dto.getOrder());
                                        department.setPath(dto.getPath());
                                        department.setStatus(dto.getStatus());
                                        department.setLastupdatetime(dto.getLastupdatetime());
                                        departmentDbBean.update(context, department);
                                    }
                                    else
                                        departmentDbBean.remove(context, department);
                                }
                                else
                                {
                                    // A department that is unknown locally and has a nonzero
                                    // status is skipped, so nothing is created for it.
                                    if(dto.getStatus() == 0) {
                                        DepartmentDbBean department = new DepartmentDbBean();
                                        department.setId(dto.getId());
                                        department.setEnterpriseid(dto.getEnterpriseid());
                                        department.setName(dto.getName());
                                        department.setDesc(dto.getDesc() == null ? "" : dto.getDesc());
                                        department.setParent(dto.getParent());
                                        department.setOrder(dto.getOrder());
                                        department.setPath(dto.getPath());
                                        department.setStatus(dto.getStatus());
                                        department.setLastupdatetime(dto.getLastupdatetime());
                                        departmentDbBean.create(context, department);
                                    }
                                }
                            }
                            // As with members, the cursor comes from the last element of the list,
                            // here its time and department id.
                            DepartmentResponseDto last = result.getDepartments().get(result.getDepartments().size() - 1);
                            // Reread because the lookup before the request may have found no row
                            // on a first sync.
                            List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(context, getCurrent().getEid(), "departments");
                            Date now = new Date();
                            if (lastupdatelist != null && lastupdatelist.size() > 0) {
                                LastUpdateBean lastupdate = lastupdatelist.get(0);
                                lastupdate.setLastupdatetime(last.getLastupdatetime());
                                lastupdate.setLastid(last.getId());
                                lastupdate.setModified(now);
                                lastupdatebean.update(context, lastupdate);
                            } else {
                                LastUpdateBean lastupdate = new LastUpdateBean();
                                lastupdate.setEnterpriseOrUserid(getCurrent().getEid());
                                lastupdate.setKey("departments");
                                lastupdate.setLastupdatetime(last.getLastupdatetime());
                                lastupdate.setLastid(last.getId());
                                lastupdate.setCreated(now);
                                lastupdate.setModified(now);
                                lastupdatebean.create(context, lastupdate);
                            }
                            // Further batches reuse this method with isfirst false and the cursor
                            // just stored.
                            if (result.getRepeatsign() == 1)
                                GetDepartmentIncrement(context, false,callBack);
                        }
                    } catch (Exception ex) {
                        // The failure is reported and the return skips onTreatedSuccess;
                        // departments already written in this batch remain.
                        L.e("MessageFragment", ex.toString());
                        if(callBack != null)
                            callBack.onTreatedFailure(ex);
                        return;
                    }
                    if(callBack != null)
                        callBack.onTreatedSuccess();
                }

                @Override
                public void onFailure(int code, String error) {
                    if (callBack != null)
                        callBack.onSynFailure(code,error);
                }
            });
        }
    }
}
