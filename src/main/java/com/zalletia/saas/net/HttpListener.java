package com.zalletia.saas.net;

/**
 * Base class with empty callbacks. Subclasses override only the events they need.
 */
public class HttpListener {
    
    /**
     * 开始GET请求
     * @param url
     */
    public void startExecuteGet(String url) {
        
    }
    
    /**
     * 执行GET成功得到服务器回复时执行
     * @param url
     */
    public void executeGetFinished(String url) {
        
    }
    /**
     * 执行GET失败时得到回复时执行
     * @param url
     */
    public void executeGetFailed(String url) {
        
    }
    
    /**
     * 开始进行GET请求得到回复内容,进行解析前调用
     */
    public void startGetResponse() {
        
    }

    /**
     * GET请求回复内容解析结束，解析成功
     * @param results
     */
    public void getResponseFinished(Return results) {
        
    }

    /**
     * GET请求回复内容解析结束，解析失败
     * @param results
     */
    public void getResponseFailed(Return results) {
        
    }
}
