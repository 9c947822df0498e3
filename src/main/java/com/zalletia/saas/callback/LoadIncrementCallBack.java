package com.zalletia.saas.callback;

/**
 * 加载增量返回数据回调
 * 
 * 
 */
public abstract class LoadIncrementCallBack {

	/**
	 * 增量开启
	 */
	public void onStart() {

	}
	
	/**
	 * 增量处理成功
	 */
	public void onTreatedSuccess() {
		
	}
	
	/**
	 * 增量处理错误
	 */
	public void onTreatedFailure(Exception e) {
		
	}
	
	/**
	 * 增量同步错误
	 */
	public void onSynFailure(int status, String message) {

	}
}
