package com.zalletia.saas.handler;

import com.zalletia.saas.bean.MessageBean;

/**
 * 聊天服务消息接收处理
 * 
 */
public interface ChatEventHandler {
	
	/**
	 * 登录成功后初始化消息
	 * @param value
	 */
	public void onInitMessage(String[] value);

    /**
     * 聊天消息
     * @param messageBean
     */
	public void onChatMessage(MessageBean messageBean);
	
}
