/*
 * Shows one chat group's settings for the current user: its name, member grid, creation note,
 * clearing its messages and leaving the group. onCreate first builds the grid from the locally
 * stored user-group record and the enterprise's users. loadGroup then fetches the group from the
 * server, writes it back into that record, and rebuilds the grid through initData. The lists
 * groupmbname, headeImage and sortModelList are rebuilt together and read by position from the
 * grid adapter and the click handlers. Child screens use request codes 205, 207 and 209, and
 * onActivityResult reloads data when an expected result code comes back.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.UserDbBean;
import com.zalletia.saas.db.bean.UserGroupDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.GetMessageGroupResponseDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupRequestDto;
import com.zalletia.saas.remote.dtos.RemoveUserGroupResponseDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.PicUtil;
import com.zalletia.saas.util.PublicUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the name row, member row, clear-messages row and leave button
 * wired in initView, and onClick dispatches on the view id.
 */
public class GroupEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private GridView gview;
	/**
	 * groupcountTV shows the member count in parentheses, for example "(3)".
	 */
	private TextView groupcountTV,groupname,introduce;

	private SimpleAdapter sim_adapter;
	// 自定义名字集合
	private ArrayList<String> groupmbname;
	/**
	 * Head photo URL per matched member, or an empty string when the user has none, kept in the
	 * same order as sortModelList so the adapter can read it by grid position.
	 */
	private ArrayList<String> headeImage;
	
    private LinearLayout groupnamely,message_clear,delete_ly;
    private RelativeLayout groupmb_ly;
    /**
     * Every matched member with full details, in the order of the stored id string; it is passed
     * to AllMembersActivity and indexed by grid clicks.
     */
    private ArrayList<SortModel> sortModelList;
	/**
	 * Local record for this group and the current user, loaded by getGroupData; rename edits it in
	 * place and leaving the group removes it.
	 */
	private UserGroupDbBean groupDbBean;
	private Button btnDelect;
	
	/**
	 * Taken from the launching intent, and -1 when the "groupid" extra is absent.
	 */
	private int groupid;

	protected static final String TAG = "AboutActivity";
	/**
	 * Static handle to the running screen, assigned in onCreate.
	 */
	public static GroupEditActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义一个导航栏布局
		CommonTitleBar.getTitleBar(this, "群组设置");
		groupid = this.getIntent().getIntExtra("groupid", -1);
		setContentView(R.layout.activity_groupedit);
		instance = this;
		initView();
		// Local data first, so the grid and count appear before the server answers; true makes the
		// count label use the locally matched member count.
		initData(true);
		
		// Refreshes the local record from the server and rebuilds the grid again when the reply
		// arrives.
		loadGroup(groupid);
	}
	private void loadGroup(int groupid){
		SaaSClient.GetGroup(GroupEditActivity.this, groupid, new HttpResponseHandler<GetMessageGroupResponseDto>() {

			@Override
			public void onSuccess(GetMessageGroupResponseDto group) {
				if(group!=null)
				{
					try{
						DbHelper<UserGroupDbBean> groupBean = new DbHelper<UserGroupDbBean>();
						Map<String,Object> where=new HashMap<String,Object>();
						where.put("groupid", group.getGroupid());
						where.put("userid",getCurrent().getUserid());
						// The local row is keyed on both the group id and the current user id, so
						// each user keeps a separate copy of the group.
						UserGroupDbBean usergroup= groupBean.queryOne(GroupEditActivity.this, UserGroupDbBean.class, where);
						int number=0;String userids="";
						// The count comes from the comma-separated server id string: "3,7,9" gives
						// 3, and an empty or null string leaves 0 and stores "".
						if(!TextUtils.isEmpty(group.getUserids()))
						{
							userids=group.getUserids();
							String[] useridstr=userids.split(",");
							number=useridstr.length;
						}
						// This label shows the server's id count, which can differ from the
						// locally matched count that initData(true) writes.
						groupcountTV.setText("("+number+")");
						// With no local row yet, a new one is created using the server id count.
						if(usergroup==null)
						{
							UserGroupDbBean usergroup1=new UserGroupDbBean();
							usergroup1.setGroupid(group.getGroupid());
							usergroup1.setUserid(getCurrent().getUserid());
							usergroup1.setName(group.getName());
							usergroup1.setGroupnumber(number);
							usergroup1.setAlluserids(userids);
							usergroup1.setImage(group.getImage());

							groupBean.create(GroupEditActivity.this, usergroup1);
						}
						else
						{
							usergroup.setGroupid(group.getGroupid());
							usergroup.setUserid(getCurrent().getUserid());
							usergroup.setName(group.getName());
							// For an existing row the stored count is the size of sortModelList
							// from the previous initData call, not the id count computed above.
							usergroup.setGroupnumber(sortModelList.size());
							usergroup.setAlluserids(userids);
							usergroup.setImage(group.getImage());

							groupBean.update(GroupEditActivity.this, usergroup);
						}
						// Re-reads the row just written so the grid follows the server's member
						// ids; false leaves the count label set above untouched.
						initData(false);
						// createtime is expected to start with yyyy-MM-dd: its first ten
						// characters split on "-" give year, month and day for the Chinese
						// sentence. A shorter string throws and lands in the catch below, so the
						// intro text is not set.
						String[] time=group.getCreatetime().substring(0, 10).split("-");
						introduce.setText("本群组由"+group.getCreateusername()+"于"+time[0]+"年"+time[1]+"月"+time[2]+"日创建");
					}
					catch(Exception e)
					{
						// Any failure, including database errors, is only logged; hideLoading
						// below still runs.
						L.e(TAG, e.toString());
					}			
				}
				// Also runs when the server returns a null group.
				T.hideLoading();
			}

			// A failed request changes nothing on screen.
			@Override
			public void onFailure(int code,String error) {
				
			}
			
		});
	}
	
	/**********************************************************************************
	 * 初始化组件资源
	 **********************************************************************************/
	private void initView() {
        gview = (GridView)findViewById(R.id.all_groupmb_list);
        groupcountTV=(TextView)findViewById(R.id.group_count);
        groupnamely=(LinearLayout) findViewById(R.id.groupname_ly);
        groupname=(TextView)findViewById(R.id.group_name);
        groupmb_ly=(RelativeLayout)findViewById(R.id.groupmb_ly);
        delete_ly=(LinearLayout) findViewById(R.id.delete_ly);
        message_clear=(LinearLayout) findViewById(R.id.message_clear);
		introduce = (TextView) findViewById(R.id.tv_introduce);
		btnDelect = (Button) findViewById(R.id.activity_linkmandetail_btnDelete);
		message_clear.setOnClickListener(this);
        groupnamely.setOnClickListener(this);
        groupmb_ly.setOnClickListener(this);
        btnDelect.setOnClickListener(this);
	}
	/**
	 * Rebuilds the three member lists from the stored group record and the enterprise's users,
	 * keeping them in the same order. setnum chooses whether the count label is overwritten with
	 * the number of matched members.
	 */
	private void initData(boolean setnum){	
        DbHelper<UserDbBean> userDbBean=new DbHelper<UserDbBean>();
        List<UserDbBean> users=  userDbBean.queryForEq(this,UserDbBean.class, "enterpriseid", getCurrent().getEid());
        // The record is dereferenced directly below, so a local row for this group and user must
        // already exist.
        groupDbBean=getGroupData();
        // An empty stored id string splits to [""]; empty pieces are skipped below.
        String[] groupmbid=groupDbBean.getAlluserids().split(",");
        headeImage=new ArrayList<String>();
        groupmbname=new ArrayList<String>();    
        sortModelList=new ArrayList<SortModel>();
 		for(int i=0;i<groupmbid.length;i++)
		{
    		if(TextUtils.isEmpty(groupmbid[i]))
    			continue;
    		// A non-numeric piece makes Integer.valueOf throw NumberFormatException, which nothing
    		// in this method catches.
    		int id=Integer.valueOf(groupmbid[i]);
			// Each member id is compared against every enterprise user. An id with no local user
			// adds nothing, and an id repeated in the string adds that user twice.
			for(int j=0;j<users.size();j++)
			{
				UserDbBean user=users.get(j);
				if(id==user.getUserid())
				{
					SortModel sortModel=new SortModel();
					if(TextUtils.isEmpty(user.getHeadphoto()))
					{
						headeImage.add("");
					}					
					else{
						headeImage.add(user.getHeadphoto());
						sortModel.setImg(user.getHeadphoto());
					}
					// Only the first nine names go into groupmbname, so the grid shows at most
					// nine members plus the add tile. sortModelList and headeImage keep everyone,
					// and their first nine entries line up with groupmbname by index.
					if(groupmbname.size()<9)
						groupmbname.add(user.getUseralias());
					sortModel.setName(user.getUseralias());
					sortModel.setJob(user.getPosition());
					sortModel.setMobile(user.getMobile());
					sortModel.setEmail(user.getEmail());
					sortModel.setIsadmin(user.getIsadmin());
					sortModel.setUserid(user.getUserid());
					// Falls back to the enterprise name when the user has no departments or the
					// stored value is the literal text "null".
					if(!PublicUtils.isEmpty(user.getDepartments()) &&!user.getDepartments().equals("null")){
						sortModel.setDepartmentname(user.getDepartmentnames());
					}else{
						sortModel.setDepartmentname(getCurrent().getEname());
					}	
					sortModelList.add(sortModel);
				}
			}
		}
 		showngroupmb();
 		groupname.setText(groupDbBean.getName());
 		if(setnum)
 		{
 			groupcountTV.setText("("+sortModelList.size()+")");
 		}
	}
	/**********************************************************************************
	 * 绘制群成员样式
	 **********************************************************************************/
	private void showngroupmb(){
        // The data list and mapping are null because the overridden getCount and getView read the
        // activity's lists directly.
        sim_adapter = new SimpleAdapter(this, null,
				R.layout.list_item_groupmb, null, null) {

			// 实现这个方法,这里写你要放进GridView，ListView里的内容.
			@Override
			public int getCount() {
				// 多加一项,用于显示添加按钮
				return groupmbname.size() + 1;
			}

			// A fresh row view is inflated on every call; convertView is not reused.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// 这里先获取Layout,给下面的操作需要时候用
				// 由于这样,所以布局的根布局不能用merge,否则没有根容器
				View view = getLayoutInflater().inflate(R.layout.list_item_groupmb,
						parent, false);
				// 实现这个方法,得到Layout中的内容.

				// 这里就是Layout里面的ImageView
				final ImageView imgImageView = (ImageView) view.findViewById(R.id.image);
                // Positions below the name count are members, and headeImage shares their index
                // because both lists are filled in the same loop.
                if(position < groupmbname.size()){
	                Log.i("test", "-----------------------"+headeImage.get(position));
	                //判断头像是否为空
	                if(!TextUtils.isEmpty(headeImage.get(position))){
			      		AsynImageLoader asynImageLoader = new AsynImageLoader();
			      		// The cache file is named by the MD5 of the photo URL inside the
			      		// AddressHeadImgs directory; the loader gets both the local path and the
			      		// URL.
			      		String fileName = MD5Util.MD5(headeImage.get(position));
			      		final String localpath = SaaSApplication.getInstance().getMyFilesDir("AddressHeadImgs").getPath()+"/"+fileName;
			      		asynImageLoader.loadImageAsyn(localpath, headeImage.get(position),new AsynImageLoader.ImageCallback() {
			      			@Override
			      			public void loadImage(String imageUrl, Bitmap bitmap) {
			      				
			      				// The loaded bitmap gets rounded corners with radius 85 and is set
			      				// on the captured ImageView only when the result is non-null.
			      				bitmap = PicUtil.getRoundedCornerBitmap(bitmap,85.0F);
			      				if (bitmap != null) {
			      					imgImageView.setImageBitmap(bitmap);
			      				}
			      					
			      			}
			      		});
	                }
	                //用户名字长度若超过4字则显示为：用户名字前3位+..
	                if(groupmbname.get(position).length()>4)
	                	((TextView) view.findViewById(R.id.text)).setText(groupmbname.get(position).substring(0, 3)+"..");
	                else
	                	((TextView) view.findViewById(R.id.text)).setText(groupmbname.get(position));
                }else if(position == groupmbname.size()){
                    // The position just past the last shown name is the "add" tile.
                    imgImageView.setImageResource(R.drawable.icon_add1);
                    ((TextView) view.findViewById(R.id.text)).setText("添加");
                    ((TextView) view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.title_background));
                 }else if(position == groupmbname.size()+1){
                 }
				return view;
			}
		};

		// 获取到了SimpleAdapter，最后就是设置了
		gview.setAdapter(sim_adapter);
		// The click listener is attached again every time the adapter is rebuilt.
		ClickEven();
	}
	/**********************************************************************************
	 * 设置群成员单击事件
	 **********************************************************************************/
	private void ClickEven(){
		// A click on the add tile opens AddGroupMbActivity. Any other position is treated as a
		// member and indexes sortModelList, which is valid because its first nine entries match
		// the shown names.
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 添加一个群成员
				if (position == groupmbname.size()){
					Intent intent=new Intent(GroupEditActivity.this ,AddGroupMbActivity.class); 
					intent.putExtra("groupid", groupid);
					// Request 207 is shared with member details; onActivityResult treats result
					// 208 from either screen as "reload members locally".
					startActivityForResult(intent, 207);
				}
				// 踢出一个群成员
				else if(position == groupmbname.size()+1){
					Intent intent=new Intent(GroupEditActivity.this ,DeleteGroupMbActivity.class); 
					intent.putExtra("groupid", groupid);
					startActivityForResult(intent, 209);
				}
                //点击群成员跳转到好友页面
				else{
					// Member positions run from 0 to at most 8, matching the first nine
					// sortModelList entries.
					SortModel item=sortModelList.get(position);
					Intent intent=new Intent(GroupEditActivity.this ,LinkManDetailActivity.class); 
					intent.putExtra("userid",item.getUserid());
					startActivityForResult(intent, 207);
				}
			}
		});
	}
	/**
	 * Queries the single user-group row matching this screen's groupid and the current user.
	 */
	private UserGroupDbBean getGroupData(){
		DbHelper<UserGroupDbBean> userGroups = new DbHelper<UserGroupDbBean>();
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("groupid", groupid);
		where.put("userid", getCurrent().getUserid());
		UserGroupDbBean group = userGroups.queryOne(this,
				UserGroupDbBean.class, where);
		return group;
	}
	/**********************************************************************************
	 * OnClick事件
	 **********************************************************************************/
	@Override
	public void onClick(View v) {
        // The rename screen receives name, user id and group id as strings, in that order, under
        // "groupdata", with request 205.
        if(v.getId() == R.id.groupname_ly){
        	Intent intent = new Intent(this,EditGroupNameActivity.class);
        	UserGroupDbBean ug=groupDbBean;
     		ArrayList<String> arrayGdata = new ArrayList<String>();
    		arrayGdata.add(ug.getName());
    		arrayGdata.add(String.valueOf(ug.getUserid()));
    		arrayGdata.add(String.valueOf(ug.getGroupid()));
    		intent.putExtra("groupdata", arrayGdata);
			startActivityForResult(intent, 205);
        }else if (v.getId() == R.id.activity_linkmandetail_btnDelete){
			// Leaving the group requires confirmation, and the server request is only sent from
			// the positive button.
			AlertDialog.Builder listDia=new AlertDialog.Builder(this);
			listDia.setMessage("退出后不会通知其他成员，且不会再接收此群聊消息");
			listDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		            
					final DbHelper<UserGroupDbBean> userGroup = new DbHelper<UserGroupDbBean>();
					final DbHelper<GroupDbBean> groupDb=new DbHelper<GroupDbBean>();
					final MessageDbHelper messageDbHelper = new MessageDbHelper();
					RemoveUserGroupRequestDto requestDto=new RemoveUserGroupRequestDto();
					requestDto.setUserid(getCurrent().getUserid());
					requestDto.setGroupid(groupid);
				    HttpResponseHandler<RemoveUserGroupResponseDto> handler = new HttpResponseHandler<RemoveUserGroupResponseDto>() {
	
						@Override
						public void onSuccess(RemoveUserGroupResponseDto result) {
							// Only a true result removes local data: first the user-group row,
							// then the conversation row and its messages.
							if (result.getResult()) {
								UserGroupDbBean ug=groupDbBean;
								// 删除数据库相关记录
								userGroup.remove(getApplicationContext(), ug);
								//移除群信息
								String groupdbid="group_" + String.valueOf(getCurrent().getUserid()) + "_" + String.valueOf(groupid);
								GroupDbBean group=groupDb.queryOne(getApplicationContext(),GroupDbBean.class, "groupid", groupdbid);
								if (group != null) {
									groupDb.remove(getApplicationContext(), group);
									messageDbHelper.deleteGroupMessage(getApplicationContext(),groupdbid);
									messageDbHelper.deleteAppMessage(getApplicationContext(),groupdbid);
								}
	
								// ChatActivity.instance must be non-null here, since it is
								// finished without a check.
								ChatActivity.instance.finish();
								Intent intent = new Intent(GroupEditActivity.this,
										ShownGroupsActivity.class);
								// Opens the group list before finishing this screen, so the user
								// lands there instead of the closed chat.
								startActivity(intent);
								GroupEditActivity.this.finish();
								T.showLong(getApplicationContext(), "退出成功");
							}
						}
	
						@Override
						public void onFailure(int code ,String message) {
							// The no-network status code gets its own message; every other failure
							// gets the generic "system busy" text.
							if(code == SharedPreferencesConstant.NoNetworkStatusCode){
								 T.showLong(getApplicationContext(),SharedPreferencesConstant.NoNetworkMessage);
							}else{
								 T.showLong(getApplicationContext(),"系统繁忙，请稍后再试...");
							}
						}
	
					};
				    SaaSClient.Removeusergroup(GroupEditActivity.this, requestDto, handler);
				}
			});
			listDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichProvince) {
			      dialog.dismiss();	
				}
			});
			listDia.create().show();
				
        }
        // These are separate ifs rather than else-ifs, but the view ids differ, so at most one
        // branch runs per click.
        if(v.getId() == R.id.groupmb_ly){
			Intent intent=new Intent(GroupEditActivity.this,AllMembersActivity.class);
			// The member count is passed as a string, alongside the full member list.
			intent.putExtra("groupnumber", "" + sortModelList.size());
			intent.putExtra("sortModelList", sortModelList);
			intent.putExtra("title", "群聊成员");
			startActivity(intent);	      
        }
        if(v.getId() == R.id.message_clear){
			// The custom layout goes onto the dialog window after show(), because show() installs
			// the dialog's own content first.
			AlertDialog.Builder listDia=new AlertDialog.Builder(this);
			final AlertDialog alertDialog= listDia.create();
			alertDialog.show();
			Window window	= alertDialog.getWindow();
			window.setContentView(R.layout.alertclearmessagedialog_layout);

			TextView clear = (TextView)window.findViewById(R.id.alert_dialog_clear);
			TextView cancle = (TextView)window.findViewById(R.id.alert_dialog_cancel);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageDbHelper messagedb = new MessageDbHelper();
					// Clears three kinds of stored messages, all under the same
					// "group_<userid>_<groupid>" key.
					messagedb.deleteGroupMessage(GroupEditActivity.this,"group_"+getCurrent().getUserid()+"_"+groupid);
					messagedb.deleteAppMessage(GroupEditActivity.this,"group_"+getCurrent().getUserid()+"_"+groupid);
					messagedb.deleteMessageExpand(GroupEditActivity.this,"group_"+getCurrent().getUserid()+"_"+groupid);
					alertDialog.cancel();
					Intent intent = getIntent();
					// Result 206 tells the opener that messages were cleared; this screen stays
					// open.
					GroupEditActivity.this.setResult(206, intent);
					Toast toast = Toast.makeText(GroupEditActivity.this, "清空成功", Toast.LENGTH_LONG);
					toast.show();
					DbHelper<GroupDbBean> groupbean = new DbHelper<GroupDbBean>();
					// Blanks the last-message preview on the conversation row so the list no
					// longer shows cleared text.
					GroupDbBean group= groupbean.queryOne(GroupEditActivity.this, GroupDbBean.class, "groupid","group_"+getCurrent().getUserid()+"_"+groupid); 
					if (group != null) {
						group.setNewmcontent("");
						groupbean.update(GroupEditActivity.this, group);
					}
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
        }
	}
	
	/**********************************************************************************
	 * 返回事件
	 **********************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final DbHelper<UserGroupDbBean> userGroup=new DbHelper<UserGroupDbBean>();
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//修改群聊名称
		case 205:
			// After a rename, the new name from "UD_groupname" is shown, saved into the held
			// record, and then loadGroup refreshes from the server.
			if (resultCode == 206) {
				UserGroupDbBean ug=groupDbBean;
				String s=data.getExtras().getString("UD_groupname");
				groupname.setText(s);	
				ug.setName(s);
				userGroup.update(this, ug);
				loadGroup(groupid);
			}
			break;
			//查看好友信息或者删除好友或者添加成员
		case 207:
			// Rebuilds the member lists from the local database, including the count label.
			if(resultCode==208)
			{
				initData(true);
			}
			break;
		default:
			break;
		}
	}
}
