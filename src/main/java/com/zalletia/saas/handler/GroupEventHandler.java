package com.zalletia.saas.handler;

/**
 * 群消息处理
 * 
 */
public interface GroupEventHandler {
	
	/**
	 * 登录成功后初始化群组
	 */
	public void onInitGroups();

    /**
     *群组改变
     */
    public void onGroupChange(String groupId);
}
