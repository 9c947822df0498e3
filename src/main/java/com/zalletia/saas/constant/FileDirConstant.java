/*
 * Folder names for stored images and audio. DatabaseHelper passes SystemImgs, AdImgs and AppImgs
 * to getExternalFilesDir and deletes those folders during its reset upgrade.
 */
package com.zalletia.saas.constant;

/**
 * 常量表
 *
 *
 */
public class FileDirConstant {

	public static final String AddressHeadImgs="AddressHeadImgs"; // 头像
    public static final String AppImgs="AppImgs";  //应用
	public static final String AdImgs="AdImgs"; //广告
	public static final String SmallImg="SmallImg"; //小图
	public static final String SystemImgs="SystemImgs"; //系统
	public static final String GroupImgs="GroupImgs"; //群组
		public static final String ChatImgs="ChatImgs"; // 发送图片/拍照
	public static final String ChatSmallImgs="ChatSmallImgs"; // 发送图片/拍照
	public static final String ChatAudios="ChatAudios"; // 发送语音

}
