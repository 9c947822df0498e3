/*
 * Manages a user's local chat-list rows (GroupDbBean) and group-membership rows (UserGroupDbBean)
 * through DbHelper, and keeps them in step with the server through SaaSClient. Each get*Group
 * method builds a string key from a prefix, the user id and an object id, then queries the
 * "groupid" column and returns the first matching row. When no row exists, the method builds,
 * stores and returns a new one only if its create flag is true; otherwise it returns null.
 * LastMessageGroupsSyn and GroupUpdate read the current user from SaaSApplication, so a user must
 * be set before either is called. GroupUpdate reconciles local membership and chat rows against
 * the server's group list inside its success callback.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.GroupUpdateEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.LastMessageGroupRequestDto;
import com.zalletia.saas.remote.dtos.LastMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadGroupUtil {

    /**
     * Reads the signed-in user from the application singleton; both sync methods dereference the
     * result directly, so it must not be null when they run.
     */
    private static UserDto getCurrent() {
        return SaaSApplication.getInstance().getCurrent();
    }

    /**
     * Stores the given user under the "CurrentUser" key in the object returned by getSp().
     */
    private static void setCurrent(UserDto dto) {
        SaaSApplication.getInstance().getSp().setObject("CurrentUser", dto);
    }

    public static GroupDbBean getSystemGroup(Context context, int userid, boolean iscreated) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        // For userid 42 the key is "system_42_0"; because the object id is fixed at 0, repeated
        // calls for the same user find the same row instead of creating another.
        String groupid = "system_" + String.valueOf(userid) + "_" + String.valueOf(0);

        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "groupid",
                groupid);

        GroupDbBean group = null;
        // Only the first row is used if several share the key, and a null or empty query result
        // falls through to creation.
        if (groups != null && groups.size() > 0) {

            group = groups.get(0);
        } else {
            // Without the create flag a missing row yields null, so callers must handle a null
            // return.
            if (iscreated) {
                group = new GroupDbBean();
                group.setGroupid(groupid);
                group.setName("系统消息");
                // Type 4 marks system rows; the personal, group, app and public variants use types
                // 1, 2, 3 and 9, and GroupUpdate relies on type 2 to find group chats.
                group.setType(4);
                group.setObjectid("0");
                group.setUserid(userid);
                // A new row starts with no unread messages, no latest message id, content type 1
                // and empty content, stamped with the current time in "yyyy-MM-dd HH:mm:ss"
                // format.
                group.setUnreadnumber(0);
                group.setNewmid(0);
                group.setNewmcontenttype(1);
                group.setNewmcontent("");
                group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));

                groupbean.create(context, group);
            }
        }

        return group;
    }

    public static GroupDbBean getPersonalGroup(Context context, int userid, int sid, String name, String image, boolean iscreated) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        // For userid 42 and sid 7 the key is "person_42_7", and sid is also kept as the row's
        // object id.
        String groupid = "person_" + String.valueOf(userid) + "_" + String.valueOf(sid);

        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "groupid",
                groupid);

        GroupDbBean group = null;
        if (groups != null && groups.size() > 0) {

            group = groups.get(0);
        } else {
            if (iscreated) {
                group = new GroupDbBean();
                group.setGroupid(groupid);
                group.setName(name);
                group.setImage(image);
                group.setType(1);
                group.setObjectid(String.valueOf(sid));
                group.setUserid(userid);
                group.setUnreadnumber(0);
                group.setNewmid(0);
                group.setNewmcontenttype(1);
                group.setNewmcontent("");
                group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));

                groupbean.create(context, group);
            }
        }

        return group;

    }

    public static GroupDbBean getGroupGroup(Context context, int userid, int gid, String name, String image, boolean iscreated) {
        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        // This "group_<userid>_<gid>" format must match the keys rebuilt in GroupUpdate, which
        // finds chat rows by string equality; for userid 42 and gid 15 it is "group_42_15".
        String groupid = "group_" + String.valueOf(userid) + "_" + String.valueOf(gid);

        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "groupid", groupid);

        GroupDbBean group = null;

        if (groups != null && groups.size() > 0) {
            group = groups.get(0);
        } else {
            if (iscreated) {

                // 名称为空时使用本地保存的群组名称
                String newname = name;
                // The fallback looks up the membership row by the numeric gid and userid, not by
                // the composite key; if none is found the name stays as passed in, which may be
                // null or empty.
                if (TextUtils.isEmpty(newname)) {
                    DbHelper<UserGroupDbBean> userGroupbean = new DbHelper<>();
                    Map<String, Object> where = new HashMap<>();
                    where.put("groupid", gid);
                    where.put("userid", userid);
                    List<UserGroupDbBean> usergroups = userGroupbean.queryForFieldValues(context, UserGroupDbBean.class, where);
                    if (usergroups != null && usergroups.size() > 0) {
                        newname = usergroups.get(0).getName();
                    }
                }
                group = new GroupDbBean();
                group.setGroupid(groupid);
                group.setName(newname);
                group.setImage(image);
                group.setType(2);
                group.setObjectid(String.valueOf(gid));
                group.setUserid(userid);
                group.setUnreadnumber(0);
                group.setNewmid(0);
                group.setNewmcontenttype(1);
                group.setNewmcontent("");
                group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
                groupbean.create(context, group);
            }
        }

        return group;

    }

    public static GroupDbBean getAppGroup(Context context, int userid, String code, String name, String image, boolean iscreated) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        // Here the object id is a string code, so userid 42 with code "crm" gives "app_42_crm".
        String groupid = "app_" + String.valueOf(userid) + "_" + code;

        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "groupid",
                groupid);

        GroupDbBean group = null;
        if (groups != null && groups.size() > 0) {

            group = groups.get(0);
        } else {
            if (iscreated) {
                group = new GroupDbBean();
                group.setGroupid(groupid);
                group.setName(name);
                group.setImage(image);
                group.setType(3);
                group.setObjectid(code);
                group.setUserid(userid);
                group.setUnreadnumber(0);
                group.setNewmid(0);
                group.setNewmcontenttype(1);
                group.setNewmcontent("");
                group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));

                groupbean.create(context, group);
            }
        }

        return group;

    }

    public static GroupDbBean getPublicGroup(Context context, int userid, String key, String image, boolean isCreated) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        // Unlike the other keys, this one has no separator and puts the user id last, so key
        // "news" with userid 42 gives "public_news42".
        String groupid = "public_" + key + String.valueOf(userid);

        // Writes each computed key to the log under the tag "test".
        Log.i("test", "groupid===========" + groupid);

        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "groupid", groupid);

        GroupDbBean group = null;
        if (groups != null && groups.size() > 0) {
            group = groups.get(0);
        } else {
            if (isCreated) {
                group = new GroupDbBean();
                group.setGroupid(groupid);
                // Public rows are created with an empty name and object id; only the image comes
                // from the caller.
                group.setName("");
                group.setImage(image);
                group.setType(9);
                group.setObjectid("");
                group.setUserid(userid);
                group.setUnreadnumber(0);
                group.setNewmid(0);
                group.setNewmcontenttype(1);
                group.setNewmcontent("");
                group.setModifiedtime(TimeUtil.getTime(new Date(), "yyyy-MM-dd HH:mm:ss"));

                groupbean.create(context, group);
            }
        }

        return group;

    }

    public static void LastMessageGroupsSyn(Context context) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        int userid = getCurrent().getUserid();

        // Only the current user's rows are collected; if there are none, nothing is sent and no
        // request is made.
        List<GroupDbBean> groups = groupbean.queryForEq(context, GroupDbBean.class, "userid", userid);

        if (groups == null || groups.size() == 0) {
            return;
        }

        String groupids = "";

        // Builds a comma-separated list by appending a comma after each id and then trimming the
        // last one, so "person_42_7" and "group_42_15" become "person_42_7,group_42_15".
        for (GroupDbBean g : groups) {
            groupids += g.getGroupid() + ",";
        }

        if (groupids.endsWith(",")) {
            groupids = groupids.substring(0, groupids.length() - 1);
        }

        LastMessageGroupRequestDto dto = new LastMessageGroupRequestDto();
        dto.setUserid(userid);
        dto.setGroupids(groupids);

        SaaSClient.LastMessageGroupsSyn(context, dto, new HttpResponseHandler<LastMessageGroupResponseDto>() {
            @Override
            public void onSuccess(LastMessageGroupResponseDto result) {


            }

            @Override
            public void onFailure(int code, String error) {

            }
        });

    }

    public static void GroupUpdate(final Context context, final GroupUpdateEventHandler handler) {

        DbHelper<GroupDbBean> groupbean = new DbHelper<>();

        int userid = getCurrent().getUserid();

        // Both local lists are loaded once, before the request, and the callback works on these
        // snapshots instead of querying again.
        final List<GroupDbBean> chatlist = groupbean.queryForEq(context, GroupDbBean.class, "userid", userid);

        final DbHelper<UserGroupDbBean> usergroupbean = new DbHelper<>();

        final List<UserGroupDbBean> grouplist = usergroupbean.queryForEq(context, UserGroupDbBean.class, "userid", userid);


        SaaSClient.GetGroupList(context, userid, new HttpResponseHandler<GetMessageGroupResponseDto[]>() {
            @Override
            public void onSuccess(GetMessageGroupResponseDto[] result) {

                // A null or empty group list from the server is treated as the user having left
                // every group, so the else branch deletes the user's group chat rows (type 2) and
                // membership rows.
                if (result != null && result.length > 0) {

                    // First pass: each local membership whose group id is absent from the server
                    // list is deleted along with its chat row, which is found by rebuilding its
                    // "group_<userid>_<gid>" key.
                    for (UserGroupDbBean g : grouplist) {

                        boolean exist = false;

                        for (GetMessageGroupResponseDto dto : result) {
                            if (dto.getGroupid() == g.getGroupid()) {
                                exist = true;
                                break;
                            }
                        }

                        if (!exist) {
                            usergroupbean.remove(context, g);
                            // 删除聊天界面的群组
                            String groupid = "group_" + userid + "_" + g.getGroupid();
                            for (GroupDbBean chat : chatlist) {
                                if (chat.getGroupid().equals(groupid)) {
                                    groupbean.remove(context, chat);
                                    // Only the first chat row with the rebuilt key is removed.
                                    break;
                                }
                            }
                        }
                    }

                    // Second pass: each server group is either merged into its existing membership
                    // row or added as a new one. grouplist still holds rows deleted in the first
                    // pass, but their ids are absent from the result, so they never match here.
                    for (GetMessageGroupResponseDto dto : result) {

                        boolean bexist = false;
                        for (int i = grouplist.size() - 1; i >= 0; i--) {
                            UserGroupDbBean g = grouplist.get(i);
                            if (g.getGroupid() == dto.getGroupid()) {
                                bexist = true;
                                g.setName(dto.getName());
                                g.setImage(dto.getImage());
                                g.setAlluserids(dto.getUserids());
                                // The member count is the number of comma-separated ids, so
                                // "3,8,11" gives 3; an empty string still splits into one element
                                // and gives 1.
                                g.setGroupnumber(dto.getUserids().split(",").length);
                                usergroupbean.update(context, g);
                                break;
                            }
                        }

                        // A new membership row is created here, but only chat rows that already
                        // exist are updated below; no chat row is created for a newly joined
                        // group.
                        if (!bexist) {
                            UserGroupDbBean g = new UserGroupDbBean();
                            g.setUserid(userid);
                            g.setGroupid(dto.getGroupid());
                            g.setName(dto.getName());
                            g.setImage(dto.getImage());
                            g.setAlluserids(dto.getUserids());
                            g.setGroupnumber(dto.getUserids().split(",").length);
                            usergroupbean.create(context, g);
                        }

                        // 修改消息列表的群组
                        String groupid = "group_" + userid + "_" + dto.getGroupid();
                        // The matching chat row takes the server's name and image, keeping the
                        // chat list's title in step with the membership row.
                        for (GroupDbBean chat : chatlist) {
                            if (chat.getGroupid().equals(groupid)) {
                                chat.setName(dto.getName());
                                chat.setImage(dto.getImage());
                                groupbean.update(context, chat);
                                break;
                            }
                        }

                    }

                    // The handler is optional; when given, its onSuccess runs only after every
                    // local update in this branch has been issued.
                    if (handler != null) {
                        handler.onSuccess();
                    }

                } else {
                    // 全部退群
                    for (GroupDbBean chat : chatlist) {
                        if (chat.getType() == 2)
                            groupbean.remove(context, chat);
                    }

                    for (UserGroupDbBean g : grouplist) {
                        usergroupbean.remove(context, g);
                    }

                    if (handler != null) {
                        handler.onSuccess();
                    }
                }

            }

            // A failed request leaves all local rows untouched and never calls the handler.
            @Override
            public void onFailure(int code, String error) {

            }
        });

    }

}
