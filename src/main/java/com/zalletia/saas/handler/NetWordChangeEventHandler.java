package com.zalletia.saas.handler;

/**
 * 网络发生改变
 * 
 */
public interface NetWordChangeEventHandler {
}
