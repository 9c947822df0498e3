/*
 * Integer codes 100 to 103 for authentication outcomes, kept distinct so a receiver can tell them
 * apart.
 */
package com.zalletia.saas.constant;

/**
 * 常量表
 * 
 * 
 */
public class Constant {

	public static final int MSG_AUTH_SUCCESS = 100;// 认证成功
	public static final int MSG_AUTH_FAILED = 101;// 鉴权失败

	public static final int MSG_AUTH_ERROR = 102;
	public static final int MSG_AUTH_HELP = 103;
}
