/*
 * Brings locally stored chat groups up to date after a contact changes. Both methods pass code 1
 * to ThreadHandlerHelper and act only when the callback's message carries that code, and they
 * swallow any exception. userChange copies the contact's alias and head photo onto the one-to-one
 * group for the pair and notifies the registered GroupEventHandlers. groupChange removes the
 * contact from each of the current user's groups whose member list names them, saving the row
 * locally and asking the server to remove the membership. Member lists are user ids joined by
 * commas.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.RemoveUserGroupRequestDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupResponseDto;
import com.zalletia.saas.util.EventHandlerUtil;
import com.zalletia.saas.util.ThreadHandlerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserChangeUtil {

    /**
     * 用户信息修改之后，修改对应的用户列表，已经修改相对应的单聊的群组
     *
     * @param currentuserid 当前用户的id
     * @param userid        修改用户的id
     */
    public static void userChange(final Context context, final int currentuserid, final int userid, final boolean ischangeimage, final boolean ischanegname) {
        // The listener checks for the same code 1 that is passed here.
        ThreadHandlerHelper.ThreadHandler(context, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
            @Override
            public void handlerMessageCallback(Message androidmsg) {
                if (androidmsg.what == 1) {

                    final EventHandlerUtil groupEventHandlerUtil = SaaSApplication.groupEventHandlerUtil;
                    try {

                        DbHelper<UserDbBean> userDb = new DbHelper<>();
                        // If the changed user has no local row, nothing is updated.
                        UserDbBean user = userDb.queryOne(context, UserDbBean.class, "userid", userid);
                        if (user != null) {//用户信息修改
                            DbHelper<GroupDbBean> groupDb = new DbHelper<>();
                            // For current user 7 and contact 42 this is "person_7_42"; only this
                            // ordering is looked up.
                            String groupid = "person_" + currentuserid + "_" + userid;
                            GroupDbBean group = groupDb.queryOne(context, GroupDbBean.class, "groupid", groupid);
                            if (group != null) {
                                // Alias and head photo are both copied onto the group.
                                group.setName(user.getUseralias());
                                group.setImage(user.getHeadphoto());

                                groupDb.update(context, group);
                                // Handlers are called only after the update is saved, each with
                                // the group id, so they read the new name and image.
                                if (groupEventHandlerUtil != null && groupEventHandlerUtil.getEventHandlers().size() > 0) {
                                    ArrayList<GroupEventHandler> groupList = groupEventHandlerUtil.getEventHandlers();
                                    for (GroupEventHandler handler : groupList) {
                                        handler.onGroupChange(group.getGroupid());
                                    }
                                }
                            }
                            if (ischangeimage) {
                                DbHelper<UserGroupDbBean> usergroupDb = new DbHelper<>();
                                Map<String, Object> where = new HashMap<>();
                                where.put("userid", currentuserid);

                                List<UserGroupDbBean> usergroups = usergroupDb.queryForFieldValues(context, UserGroupDbBean.class, where);
                                if (usergroups != null && usergroups.size() > 0) {
                                    for (UserGroupDbBean usergroup : usergroups) {
                                        if (!TextUtils.isEmpty(usergroup.getAlluserids())) {
                                            String userids = "," + usergroup.getAlluserids() + ",";
                                            if (userids.indexOf("," + userid + ",") != -1) {
                                            }
                                        } else {
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Takes userid out of the current user's groups, both in the local rows and on the server.
     */
    public static void groupChange(final Context context, final int currentuserid, final int userid) {
        ThreadHandlerHelper.ThreadHandler(context, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
            @Override
            public void handlerMessageCallback(Message androidmsg) {
                if (androidmsg.what == 1) {

                    try {

                        DbHelper<UserDbBean> userDb = new DbHelper<>();
                        // A separate helper is used for the writes; usergroupDb below is used only
                        // for the query.
                        final DbHelper<UserGroupDbBean> userDbs = new DbHelper<>();
                        UserDbBean user = userDb.queryOne(context, UserDbBean.class, "userid", userid);

                        // A contact with no local row is left in every group.
                        if (user != null) {//群组信息删除


                            DbHelper<UserGroupDbBean> usergroupDb = new DbHelper<>();
                            Map<String, Object> where = new HashMap<>();
                            where.put("userid", currentuserid);

                            // Fetches every group row stored for the current user.
                            List<UserGroupDbBean> usergroups = usergroupDb.queryForFieldValues(context, UserGroupDbBean.class, where);
                            if (usergroups != null && usergroups.size() > 0) {
                                for (UserGroupDbBean usergroup : usergroups) {
                                    if (!TextUtils.isEmpty(usergroup.getAlluserids())) {
                                        // Wrapping in commas makes the match hit whole ids only:
                                        // "4,42,7" becomes ",4,42,7,", and id 4 matches ",4," but
                                        // not the 4 inside ",42,".
                                        String userids = "," + usergroup.getAlluserids() + ",";
                                        if (userids.indexOf("," + userid + ",") != -1) {
                                            // The stored count drops by exactly 1 per group,
                                            // whatever its value was.
                                            usergroup.setGroupnumber(usergroup.getGroupnumber()-1);
                                            // Removing 42 from ",4,42,7," gives ",4,7,", saved as
                                            // "4,7". A sole member gives ",", whose length of 1
                                            // saves "".
                                            String remaining = userids.replace("," + userid + ",", ",");
                                            usergroup.setAlluserids(remaining.length() > 1 ? remaining.substring(1, remaining.length() - 1) : "");
                                            // The local row is saved before the server is asked,
                                            // and a server failure doesn't restore it.
                                            userDbs.update(context, usergroup);

                                            RemoveUserGroupRequestDto userGroupRequestDto = new RemoveUserGroupRequestDto();
                                            userGroupRequestDto.setUserid(userid);
                                            userGroupRequestDto.setGroupid(usergroup.getGroupid());
                                            // One remove request is sent for each group that
                                            // listed the contact.
                                            SaaSClient.Removeusergroup(context, userGroupRequestDto, new HttpResponseHandler<RemoveUserGroupResponseDto>() {
                                                @Override
                                                public void onSuccess(RemoveUserGroupResponseDto result) {
                                                    super.onSuccess(result);
                                                    Log.i("test", "..............删除成员成功");
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String message) {
                                                    super.onFailure(statusCode, message);
                                                }
                                            });

                                        }
                                    } else {
                                        // Rows with an empty member list are skipped, and the loop
                                        // goes on.
                                        continue;
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
}
