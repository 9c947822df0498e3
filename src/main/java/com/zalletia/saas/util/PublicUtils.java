/*
 * Stateless checks and encodings: phone and email patterns, password rules, SHA-256 and hex, an
 * AES ticket encoder, a month difference, and width-aware truncation. Each password method tests
 * one rule, so a caller combines them; checkPassword returns a count of character kinds, and the
 * others return pass or fail.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共校验与编码工具
 */
public class PublicUtils {

    /**
     * 键盘上相邻的按键序列，用于排查键盘排序密码
     */
    private static final String[] KEYBOARD_ROWS = {"`1234567890-=", "qwertyuiop[]\\", "asdfghjkl;'", "zxcvbnm,./",
            "~!@#$%^&*()_+", "qwertyuiop{}|", "asdfghjkl:\"", "zxcvbnm<>?"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean CheckMobile(String mobile) {
        // The second digit must be 3 to 9 and the whole string exactly 11 digits, so a number that
        // starts with 12 fails.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean CheckEmail(String email) {
        // The local part takes word characters, dots, plus and minus; the domain needs at least
        // one dot-separated label after the first.
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 密码复杂度：8-20 位，且包含大写字母、小写字母、数字、特殊字符中的 3 种或以上
     *
     * @return 不合格为 0，合格时为所含字符种类数
     */
    public static int checkPassword(String pwd) {
        // Length is checked first, so a 7-character password with all four kinds still scores 0.
        if (pwd == null || pwd.length() < 8 || pwd.length() > 20) {
            return 0;
        }
        int kinds = 0;
        if (Pattern.compile("[a-z]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("[A-Z]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("[0-9]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("[^a-zA-Z0-9]").matcher(pwd).find()) kinds++;
        // Abcdefg1 has lower, upper and digit, which gives 3; abcdefgh has one kind and gives 0.
        return kinds >= 3 ? kinds : 0;
    }

    /**
     * 密码不能包含用户名；用户名不含汉字（pat 不匹配）时不区分大小写
     */
    public static boolean checkpassword2(Pattern pat, String username, String pwd) {
        // When pat matches the username the test is case-sensitive; otherwise both strings are
        // uppercased. An empty username is contained in every password, so it always fails.
        if (pat.matcher(username).find()) {
            return !pwd.contains(username);
        }
        return !pwd.toUpperCase().contains(username.toUpperCase());
    }

    /**
     * 不能含 3 位及以上的键盘排序（正序或倒序，不区分大小写）
     */
    public static boolean checkpassword3(String pwd) {
        String p = pwd.toLowerCase();
        // Slides a three-character window over a lowercase copy, so Q and q match the same row;
        // zaq123 fails on 123.
        for (int i = 0; i + 3 <= p.length(); i++) {
            String part = p.substring(i, i + 3);
            String reversed = new StringBuilder(part).reverse().toString();
            for (String row : KEYBOARD_ROWS) {
                // A window found forwards or backwards in any row rejects the password, so 321
                // fails through its reverse; a password shorter than 3 never enters the loop and
                // passes.
                if (row.contains(part) || row.contains(reversed)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 不能含 3 位及以上连续的字符（如 abc、321）
     */
    public static boolean checkpassword4(String pwd) {
        for (int i = 0; i + 2 < pwd.length(); i++) {
            // Compares char-code differences: abc (1,1) and 321 (-1,-1) fail, while ace (2,2) and
            // aba (1,-1) pass.
            int d1 = pwd.charAt(i + 1) - pwd.charAt(i);
            int d2 = pwd.charAt(i + 2) - pwd.charAt(i + 1);
            if (d1 == d2 && (d1 == 1 || d1 == -1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 不能含 3 位及以上重复的字符（如 aaa）
     */
    public static boolean checkpassword5(String pwd) {
        for (int i = 0; i + 2 < pwd.length(); i++) {
            // x111y fails at the first 1; runs of two pass.
            if (pwd.charAt(i) == pwd.charAt(i + 1) && pwd.charAt(i) == pwd.charAt(i + 2)) {
                return false;
            }
        }
        return true;
    }

    public static String sha256(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return encodeHexString(md.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 小写十六进制
     */
    public static String encodeHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf after the shift drops sign extension, so byte -1 (0xff) becomes ff
            // and not a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * 单点登录票据：AES/ECB/PKCS5Padding 加密，密钥为 key 的 MD5 摘要（16 字节），
     * 结果 Base64 后再做 URL 编码
     */
    public static String encrypt(String data, String key) {
        try {
            // The MD5 digest is always 16 bytes, which gives an AES-128 key whatever the key
            // string's length.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // NO_WRAP keeps the Base64 on one line; URL encoding then escapes its +, / and =
            // characters for use in a query string.
            String base64 = Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
            return URLEncoder.encode(base64, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 两个时间相差的月数
     *
     * @return 日期不能按 format 解析时为 0
     */
    public static int getMonthSpace(String date1, String date2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(sdf.parse(date1));
            c2.setTime(sdf.parse(date2));
        } catch (ParseException e) {
            return 0;
        }
        // Only the year and month fields count, not the days: the last day of one month and the
        // first day of the next give 1, and December to the following January gives 12 + 0 - 11 =
        // 1.
        int months = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        // abs makes the order of the two dates irrelevant.
        return Math.abs(months);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 长度：汉字等非 ASCII 字符算 2，其它算 1
     */
    public static int getStringLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Every char above 127 counts as 2, so ab汉 gives 4.
            length += str.charAt(i) > 127 ? 2 : 1;
        }
        return length;
    }

    /**
     * 截取到 length 个单位（按 getStringLength 计），截掉时末尾加 "..."
     */
    public static String getString(String str, int length) {
        if (getStringLength(str) <= length) {
            return str;
        }
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) > 127 ? 2 : 1;
            // Stops before the char that would pass length - 3, which leaves room for the 3-unit
            // ellipsis: abcdefgh with length 6 gives abc..., and a 2-unit char that would cross
            // the limit is dropped whole.
            if (count > length - 3) {
                break;
            }
            sb.append(str.charAt(i));
        }
        return sb.append("...").toString();
    }
}
