/*
 * Two small helpers: one drains an InputStream into one UTF-8 string, the other treats null and
 * empty lists alike.
 */
package com.zalletia.saas.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 解析 OA 返回数据用的小工具
 */
public class OtherUtils {

	/**
	 * 读出流的全部文本（UTF-8）
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Decoding waits until all bytes are collected, so a UTF-8 character split across two
		// 4096-byte reads still decodes whole.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	public static boolean isEmptyArrayList(ArrayList<String> list) {
		return list == null || list.isEmpty();
	}
}
