package com.zalletia.saas.net;

/**
 * OA 表单数据的转义处理
 */
public class ZRUtils {

	/**
	 * 把转义的 {@code &lt; &gt; &quot;} 还原成 {@code < > "}
	 */
	public static String ltorquotTranslate(String s) {
		// The three replacements run one after another; a null s throws NullPointerException.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
	}
}
