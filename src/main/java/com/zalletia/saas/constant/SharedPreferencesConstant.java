/*
 * String keys for shared-preference entries, plus two network-status values. Several fields are
 * non-final and can be reassigned at runtime.
 */
package com.zalletia.saas.constant;

/**
 * SharedPreferences跟SharedPreferencesUtils常量
 * 
 * 
 */
public class SharedPreferencesConstant {
	public static final String CurrentUser = "CurrentUser";// 当前用户
	public static final String Users = "Users";// 保存自定义登录账号
	public static final String PasswordErrorTimeDtos = "PasswordErrorTimeDtos";
	public static final String FingerCurrentUser = "FingerCurrentUserr";
	public static final String FingerUser = "FingerUser";
	public static final String Version = "Version";
	public static final String UserApp = "UserApp";
	public static final String Subscriptions = "subscriptions";
	/**
	 * DatabaseHelper's upgrade from version 20 or below clears every preference key except this
	 * one.
	 */
	public static final String Pushkey = "Pushkey";// 推送
	public static String CallLog = "CallLog";// 通话记录
	public static String SmsLog = "SmsLog";// 短信记录
	public static String MmsLog = "MmsLog";// 彩信记录
	public static String PlayBeep = "PlayBeep";// 推送音频
	public static String Vibrate = "Vibrate";// 震动
	public static String Earphone = "Earphone";// 听筒接受
	public static final String Linkmen = "Linkmen"; // 社交账号列表keu值
	/**
	 * Android's system broadcast action for connectivity changes.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Holds "Vibrate", the same key as Vibrate, so both names address one stored entry; pushoslist
	 * likewise equals Earphone.
	 */
	public static String worklist = "Vibrate";// 常用
	public static String pushoslist = "Earphone";// 推送
	public static String reciveMessge = "reciveMessge";// 推送
	public static String sticky = "sticky";// 推送置顶
	public static String messgenotice = "messgenotice";// 消息免打扰标记
	/**
	 * Not final, like NoNetworkMessage below, so either can be changed at runtime.
	 */
	public static int NoNetworkStatusCode = 500000;// 没有网络警报请求码
	public static String NoNetworkMessage = "网络不给力，请检查网络设置";// 没有网络警报信息

	public static final String Not_Tip_Version = "Not_Tip_Version";// 忽略版本
}
