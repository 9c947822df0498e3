/*
 * URL-encodes only chars at 128 and above, one code point at a time; ASCII such as spaces or &
 * passes through untouched.
 */
package com.zalletia.saas.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网址中的中文处理
 */
public class StringUtil {

	/**
	 * 把字符串里的非 ASCII 字符（如中文）按 UTF-8 做 URL 编码，其余字符不变
	 */
	public static String parseChineseWord(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else {
				// A high surrogate and the char after it are encoded together as one code point; a
				// single char like 中 gives %E4%B8%AD.
				int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				try {
					sb.append(URLEncoder.encode(s.substring(i, end), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// Leaves i on the last char consumed, so the loop's i++ steps past it.
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
