package com.zalletia.saas.handler;

import com.zalletia.saas.bean.PushMessage;

/**
 * 消息推送处理
 * 
 */
public interface PushMessageEventHandler {
	
	/**
	 * 绑定成功后返回clientId接口
	 * @param clientId
	 */
	public void onBind(String clientId);

    /**
     * 接受推送消息
     * @param value
     */
    public void onMessage(PushMessage value);
}
