package com.zalletia.saas.handler;

/**
 * 群组创建成功的消息处理
 */
public interface GroupUpdateEventHandler {

    /**
     * 创建群组成功
     */
    public void onSuccess();
}
