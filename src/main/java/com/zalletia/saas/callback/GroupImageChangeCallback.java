/*
 * Single-method callback that hands a path string to its implementer.
 */
package com.zalletia.saas.callback;

/**
 * 群图片修改返回
 * 
 * 
 */
public interface GroupImageChangeCallback {

	void groupImageChangeSuccess(String path);

}
