/*
 * Shows the stored messages of one group, given by the groupid extra, in a list that grows upward
 * with older pages on pull-to-refresh. Pages come from MessageDbHelper through getMessageData,
 * which keeps maxmid as the cursor and hasnextpage as whether the last query returned anything;
 * the refresh handler and the chat callback share both. The activity registers itself as the only
 * chat event handler and as the current chat group, resets the group's unread count when it opens
 * and on each incoming message, and then reloads the first page.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.MessageBean;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.MessageDbHelper;
import com.zalletia.saas.db.bean.GroupDbBean;
import com.zalletia.saas.db.bean.MessageDbBean;
import com.zalletia.saas.handler.ChatEventHandler;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.ThreadHandlerHelper;
import com.zalletia.saas.util.ThreadHandlerHelper.ThreadHandlerListener;
import com.zalletia.saas.view.RefreshableView;
import com.zalletia.saas.view.RefreshableView.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity implements ChatEventHandler{
	private RefreshableView mRefreshableView;
	private ListView lv_message_system;
	private SimpleAdapter Adapter_message;
	private String groupid;
	private GroupDbBean group;
	private MessageDbBean messageDbBean;
	
	List<MessageDbBean> messagelist;
	DbHelper<GroupDbBean> groupbean = null;
	/**
	 * Id of the last row of the most recent page, passed as the cursor for the next query; 0 is
	 * used for the first page.
	 */
	private int maxmid=0;
	/**
	 * Number of rows requested per page.
	 */
	private int pagenumber = 10;
	/**
	 * True only when the last query returned at least one row.
	 */
	private boolean hasnextpage = false;

	Handler handlerChart = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// The refresh indicator stops before any paging decision, so it clears even when there
			// is nothing more to load.
			mRefreshableView.finishRefresh();
			
			if (hasnextpage) {
				// Another page is loaded only when the previous one was non-empty; the listener
				// adds it and redraws the list when the helper delivers a message whose what is 1.
				ThreadHandlerHelper.ThreadHandler(SystemMessageActivity.this, 1, new ThreadHandlerListener() {
					@Override
					public void handlerMessageCallback(android.os.Message androidmsg) {
						if (androidmsg.what == 1) {
							getMessageData(groupid, maxmid, pagenumber);
							Adapter_message.notifyDataSetChanged();
						}
					}
				});
			}else{
				Log.i("BaseActivity", "没有下一页数据");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "系统消息");
		setContentView(R.layout.activity_system_message);
		groupid = getIntent().getStringExtra("groupid");
		lv_message_system = (ListView) findViewById(R.id.lv_message_system);
		
		// Loaded before the adapter exists so that messagelist is non-null when getCount first
		// reads it.
		getMessageData(groupid, maxmid, pagenumber);
		
		// Clearing before adding leaves this activity as the only registered chat handler;
		// onDestroy clears the handlers again.
		SaaSApplication.getInstance().chatEventHandlerUtil.removeAllEventHandler();
		SaaSApplication.getInstance().chatEventHandlerUtil.addEventHandler(this);
		SaaSApplication.getInstance().setChatNowGroupId(groupid);

		Adapter_message = new SimpleAdapter(this, null, R.layout.list_item_messages, null, null) {
			@Override
			public int getCount() {
				return messagelist.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = null;
				if (convertView != null) {
					itemView = convertView;
				} else {
					itemView = getLayoutInflater().inflate(R.layout.list_item_messages, parent, false);
				}
				TextView time = (TextView) itemView.findViewById(R.id.tv_time);
				TextView contentt = (TextView) itemView.findViewById(R.id.tv_content);
				time.setText(messagelist.get(position).getSendtime());
				contentt.setText(messagelist.get(position).getContent());
				
				
				
				return itemView;
			}
		};
		lv_message_system.setAdapter(Adapter_message);
		lv_message_system.setSelection(130);
		mRefreshableView = (RefreshableView) findViewById(R.id.activity_message_system_refresh_root);
		mRefreshableView.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// Waits 500 ms, then hands off to handlerChart.
				handlerChart.sendEmptyMessageDelayed(1, 500);
			}
		});
		
		groupbean = new DbHelper<GroupDbBean>();
		group = groupbean.queryOne(this, GroupDbBean.class, "groupid", groupid);
		// Opening the screen marks the group as read; if there is no group record, this step is
		// skipped.
		if (group != null) {
			group.setUnreadnumber(0);
			groupbean.update(SystemMessageActivity.this, group);
		}
	}

	public void onDestroy() {
		SaaSApplication.getInstance().chatEventHandlerUtil.removeAllEventHandler();
		super.onDestroy();
	}

	// Loads the next page of older messages and prepends them to the list
	@SuppressWarnings("deprecation")
	private List<MessageDbBean> getMessageData(String groupid, int maxid, int number) {
		MessageDbHelper messagedb = new MessageDbHelper();
		List<MessageDbBean> messages = messagedb.queryForPageSize(SystemMessageActivity.this, groupid, maxid, number);
		if (null == messagelist ) {
			messagelist = new ArrayList<MessageDbBean>();
		}
		if (null != messages && messages.size() > 0) {
			// The cursor becomes the id of the last row returned, and inserting each row at index
			// 0 reverses the page, so rows a, b, c end up as c, b, a ahead of what the list
			// already held.
			maxmid = messages.get(messages.size() - 1).getId();
			for (int i = 0; i < messages.size(); i++) {
				messagelist.add(0, messages.get(i));
			}
			hasnextpage = true;
		} else {
			hasnextpage = false;
		}
		return messagelist;
	}

	@Override
	public void onInitMessage(String[] groupids) {
		
	}

	@Override
	public void onChatMessage(MessageBean message) {
		groupbean = new DbHelper<GroupDbBean>();
		group = groupbean.queryOne(this, GroupDbBean.class, "groupid", groupid);
		if (group != null) {
			group.setUnreadnumber(0);
			groupbean.update(SystemMessageActivity.this, group);
		}
		
		// Resets the cursor and the list so the reload starts from the first page, then redraws;
		// rows added earlier by pull-to-refresh are dropped.
		maxmid=0;
		messagelist.clear();
		getMessageData(groupid, maxmid, pagenumber);
		Adapter_message.notifyDataSetChanged();
	}
	
}
