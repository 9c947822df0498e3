/*
 * Forwards one message to a list of chats, first uploading a local image or audio file when only a
 * local path is given. ForwardedMessage decides whether an upload is needed. After an upload
 * succeeds, the returned URL becomes the content and the flow continues in the list overload of
 * sendmessage, which schedules one send per group id through ThreadHandlerHelper. The per-group
 * overload finds or builds the local GroupDbBean and builds a personal or group request. It posts
 * the request with SaaSClient, and only after the server reports success does it store the
 * message, update the group's latest-message fields and notify registered GroupEventHandlers.
 */
package com.zalletia.saas.saasutil;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.PersonalMessage;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.handler.GroupEventHandler;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.FileUploadResponseDto;
import com.zalletia.saas.remote.dtos.GroupMessageDto;
import com.zalletia.saas.remote.dtos.SendMessageRequestDto;
import com.zalletia.saas.remote.dtos.SendMessageResponseDto;
import com.zalletia.saas.util.EventHandlerUtil;
import com.zalletia.saas.util.T;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ForwardedMessageUtil {

    /**
     * Returns without doing anything when there are no target groups or when both content and
     * local are empty. Content type 2 with only a local path uploads an image, and type 3 uploads
     * audio. Any other type, or any call that already has content, is sent directly, so non-empty
     * content is never replaced by an upload.
     */
    public static void ForwardedMessage(final Context context,final int userid,final int contenttype,String content,final String local,final int audiolength,final List<String> groupids){
        if (groupids == null || groupids.size() == 0) return;

        if(TextUtils.isEmpty(content) && TextUtils.isEmpty(local)) return;

        if(TextUtils.isEmpty(content) && !TextUtils.isEmpty(local))
        {
            if(contenttype == 2){
                String bucketName="imgs";

                File audioFileinfo = new File(local);

                // The upload result's URL is sent as content, while local is still passed on so
                // the stored message keeps the device path. Only the no-network status code shows
                // a toast; other failures end the forward without sending.
                HttpResponseHandler<FileUploadResponseDto> handler=new HttpResponseHandler<FileUploadResponseDto>() {
                    @Override
                    public void onSuccess(FileUploadResponseDto result) {
                        sendmessage(context,userid,contenttype,result.getUrl(),local,audiolength,groupids);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        if(code== SharedPreferencesConstant.NoNetworkStatusCode){
                            T.showLong(context,SharedPreferencesConstant.NoNetworkMessage);
                        }
                    }
                };

                // Appends .png to names lacking a .jpg or .png extension, checked
                // case-insensitively: photo becomes photo.png, while IMG.JPG is kept. The upload
                // always declares image/jpg whatever the extension.
                String name=audioFileinfo.getName();
                if(!TextUtils.isEmpty(name)&&!name.toLowerCase().endsWith(".jpg")&&!name.toLowerCase().endsWith(".png")){
                    name+=".png";
                }
                SaaSClient.uploadfile(context,bucketName,name,"image/jpg",audioFileinfo,handler);
            }else if(contenttype == 3){
                File audioFileinfo = new File(local);
                String bucketName="audios";
                HttpResponseHandler<FileUploadResponseDto> handler=new HttpResponseHandler<FileUploadResponseDto>() {
                    @Override
                    public void onSuccess(FileUploadResponseDto result) {
                        sendmessage(context,userid,contenttype,result.getUrl(),local,audiolength,groupids);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        super.onFailure(code, error);
                        if(code== SharedPreferencesConstant.NoNetworkStatusCode){
                            T.showLong(context,SharedPreferencesConstant.NoNetworkMessage);
                        }
                    }
                };

                // Audio files keep their own name and go to the audios bucket declared as
                // video/3gpp.
                SaaSClient.uploadfile(context, bucketName,audioFileinfo.getName(),"video/3gpp",audioFileinfo, handler);
            }else{
                sendmessage(context,userid,contenttype,content,local,audiolength,groupids);
            }
        }else{
            sendmessage(context,userid,contenttype,content,local,audiolength,groupids);
        }
    }

    /**
     * Requests one ThreadHandlerHelper callback per group id and sends only when that callback's
     * message has what equal to 1. The final parameters captured by each anonymous listener carry
     * the arguments into the later call.
     */
    private static void sendmessage(final Context context, final int userid, final int contenttype,
                                    final String content, final String local,
                                    final int audiolength,final List<String> groupids) {

        for(final String groupid:groupids){
            ThreadHandlerHelper.ThreadHandler(context, 1, new ThreadHandlerHelper.ThreadHandlerListener() {
                @Override
                public void handlerMessageCallback(Message androidmsg) {
                    if (androidmsg.what == 1) {
                        sendmessage(context,userid,contenttype,content,local,audiolength,groupid);
                    }
                }
            });
        }
    }

    /**
     * Sends to a single chat. Any exception, such as a group id whose number does not parse, is
     * caught and dropped inside this call, so one bad id does not stop the other groups.
     */
    private static void sendmessage(final Context context, final int userid, final int contenttype,
                                    final String content, final String local,
                                    final int audiolength,final String groupid) {
        final DbHelper<MessageDbBean> messagebean = new DbHelper<>();
        final DbHelper<GroupDbBean> groupbean = new DbHelper<>();
        Gson gson = new Gson();

        try{
            // groupid is "person_<userid>_<id>" for chats with a person, "group_<userid>_<id>" otherwise
            int grouptype = groupid.startsWith("person_") ? 1 : 2;

            // Strips the prefix that contains the caller's own userid: with userid 7, person_7_42
            // becomes 42. An id carrying a different userid leaves non-digits behind, and
            // Integer.valueOf throws.
            final int objectid = grouptype == 1
                    ?
                    Integer.valueOf(groupid.replace("person_" + String.valueOf(userid) + "_", ""))
                    :
                    Integer.valueOf(groupid.replace("group_" + String.valueOf(userid) + "_", ""));

            final SendMessageRequestDto sendMessageRequestDto = new SendMessageRequestDto();

            // Uses the locally stored group when there is one. Otherwise it builds one through
            // LoadGroupUtil from the stored user (personal chats) or the stored user-group
            // membership (group chats). It returns early when that record is missing, so nothing
            // is sent to a chat unknown locally.
            GroupDbBean currentGroup = groupbean.queryOne(context, GroupDbBean.class, "groupid", groupid);
            if (currentGroup == null) {
                if (grouptype == 1) {

                    DbHelper<UserDbBean> userbean = new DbHelper<>();
                    UserDbBean userDbBean=userbean.queryOne(context, UserDbBean.class, "userid", Integer.valueOf(objectid));
                    if(userDbBean==null) return;
                    currentGroup = LoadGroupUtil.getPersonalGroup(context, userid,userDbBean.getUserid(),userDbBean.getUseralias(),userDbBean.getHeadphoto(),true );
                }else{

                    // Yields the same number already held in objectid.
                    int currentgroupid = Integer.valueOf(groupid.replace("group_" + String.valueOf(userid) + "_", ""));
                    DbHelper<UserGroupDbBean> usergroupbean = new DbHelper<>();

                    Map<String, Object> parmap = new HashMap<>();
                    parmap.put("userid", userid);
                    parmap.put("groupid", currentgroupid);

                    UserGroupDbBean usergroupdb = usergroupbean.queryOne(context, UserGroupDbBean.class, parmap);
                    if (usergroupdb == null) {
                        return;
                    }
                    currentGroup = LoadGroupUtil.getGroupGroup(context, userid, currentgroupid, usergroupdb.getName(), usergroupdb.getImage(), true);
                }
            }

            if (currentGroup == null) {
                return;
            }

            final List<GroupDbBean> groups = new ArrayList<>();
            groups.add(currentGroup);

            // The request type mirrors grouptype. Type 1 wraps a PersonalMessage with the other
            // user as rid, and type 2 wraps a GroupMessageDto with the group as gid. Both carry
            // the sender, content type, content and audio length as a string, serialized to JSON
            // as the request content.
            if (grouptype == 1) {
                PersonalMessage personalMessage = new PersonalMessage();

                sendMessageRequestDto.setType(1);

                personalMessage.setType(contenttype);
                personalMessage.setRid(objectid);
                personalMessage.setSid(userid);
                personalMessage.setMessage(content);
                personalMessage.setSpeechlength(String.valueOf(audiolength));

                String personcontent = gson.toJson(personalMessage);

                sendMessageRequestDto.setContent(personcontent);
            } else {
                sendMessageRequestDto.setType(2);


                GroupMessageDto groupMessageDto = new GroupMessageDto();
                groupMessageDto.setType(contenttype);
                groupMessageDto.setSid(userid);
                groupMessageDto.setGid(objectid);
                groupMessageDto.setMessage(content);
                groupMessageDto.setSpeechlength(String.valueOf(audiolength));

                String groupcontent = gson.toJson(groupMessageDto);

                sendMessageRequestDto.setContent(groupcontent);
            }

            // The local record is prepared before the request but written only on success, so a
            // failed send leaves no row. Its sendtime comes from the device clock.
            final MessageDbBean messageDbBean = new MessageDbBean();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            messageDbBean.setRid(objectid);
            messageDbBean.setSendtime(format.format(new Date()));
            messageDbBean.setSendid(String.valueOf(userid));
            messageDbBean.setAudiolength(audiolength);
            messageDbBean.setType(grouptype == 1 ? 1 : 2);
            messageDbBean.setGroupid(groupid);
            messageDbBean.setContenttype(contenttype);
            messageDbBean.setLocal(local);
            messageDbBean.setContent(content);

            SaaSClient.Sendmessage(context, sendMessageRequestDto, new HttpResponseHandler<SendMessageResponseDto>() {

                @Override
                public void onSuccess(SendMessageResponseDto result) {
                    // The message row is created before the group update, and the group's newmid
                    // reads the message id afterwards, together with its content, content type and
                    // send time as modified time.
                    if (result.getResult()) {
                        try {
                            messagebean.create(context, messageDbBean);

                            GroupDbBean group = groups.get(0);
                            group.setNewmid(messageDbBean.getId());
                            group.setNewmcontent(messageDbBean.getContent());
                            group.setNewmcontenttype(messageDbBean.getContenttype());
                            group.setModifiedtime(messageDbBean.getSendtime());
                            groupbean.update(context, group);

                            // Listeners receive the id of the group that changed, and a missing or
                            // empty handler list skips notification. Exceptions from storage or
                            // listeners are printed and go no further.
                            EventHandlerUtil<GroupEventHandler> groupEventHandlerUtil = SaaSApplication.groupEventHandlerUtil;
                            if (groupEventHandlerUtil != null && groupEventHandlerUtil.getEventHandlers().size() > 0) {
                                ArrayList<GroupEventHandler> groupList = groupEventHandlerUtil.getEventHandlers();
                                for (GroupEventHandler handler : groupList) {
                                    handler.onGroupChange(group.getGroupid());
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String error) {

                }
            });

        }catch (Exception ex){

        }

    }
}
