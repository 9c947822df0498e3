/*
 * Joins people's names with "、" for display.
 */
package com.zalletia.saas.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 实用工具
 */
public class FormatUtil {
    /**
     * 人员名字显示格式
     *
     * @param stringArray 人名集合
     * @param num         人员显示个数
     * @return 名字形式
     */
    public static String userNameJoin(String[] stringArray, int num) {
        // With three or fewer names, all are joined and num is ignored. Otherwise the first num
        // names are joined and 等<count>人 is appended; for example, five names with num 2 give
        // A、B等5人. A num larger than the array length throws ArrayIndexOutOfBoundsException.
        if (stringArray.length <= 3) {
            return TextUtils.join("、", stringArray);
        } else {
            final ArrayList<String> stringList = new ArrayList<String>();
            for (int i = 0; i < num; i++) {
                stringList.add(stringArray[i]);
            }
            return TextUtils.join("、", stringList) + "等" + String.valueOf(stringArray.length) + "人";
        }
    }
}
