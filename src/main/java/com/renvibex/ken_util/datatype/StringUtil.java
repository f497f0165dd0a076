/*
 * Static string helpers for display: grouping digits with commas or spaces, masking the middle of
 * a string, counting occurrences, stripping angle-bracket tags, taking an index letter, and
 * checking for a plain decimal number. No state is shared between them.
 */
package com.renvibex.ken_util.datatype;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Groups Double.toString output in threes, leftward from the point and rightward in the
     * fraction: 1234567.891 gives "1,234,567.891" and 0.123456 gives "0.123,456".
     */
    public static String addComma(double num) {
        StringBuilder sb = new StringBuilder();
        sb.append(num);
        int start = 0;

        int dotIndex = sb.indexOf(".");
        // Keeps a comma from following the minus sign: -123456.0 gives "-123,456.0".
        if (sb.indexOf("-") != -1) {
            start = 1;
        }
        for (int i = dotIndex - 3; i > start; i = i - 3) {
            sb.insert(i, ",");
        }

        int end = sb.length();
        dotIndex = sb.indexOf(".");
        // In exponent form, such as 1.2345678E7, only mantissa digits before "E" are grouped;
        // end++ follows the E as it moves right.
        if (sb.indexOf("E") != -1) {
            end = sb.indexOf("E");
        }
        for (int i = dotIndex + 4; i < end; i = i + 4) {
            sb.insert(i, ",");
            end++;
        }
        return sb.toString();

    }

    /**
     * Counts non-overlapping matches from the left by cutting past each one, so "aaaa" with "aa"
     * gives 2.
     */
    public static int seatchString(String str, String sub) {
        int sum = 0;
        // 空串每次都能在位置0找到，会导致死循环
        if (sub.length() == 0) {
            return sum;
        }
        boolean isFind;
        do {
            int indexOf = str.indexOf(sub);
            if (indexOf != -1) {
                sum++;
                isFind = true;
                str = str.substring(indexOf + sub.length());
            } else {
                isFind = false;
            }

        } while (isFind);

        return sum;
    }

    /**
     * 隐藏字符串
     *
     * @param original 要处理的字符串
     * @param start   从前不遮掩长度
     * @param end     从后不遮掩长度
     */
    public static String screenString(String original, int start, int end) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }

        int originalLength = original.length();
        StringBuilder masked = new StringBuilder();

        // With start 3 and end 4, "13812345678" gives "138****5678", and "12345" takes the middle
        // branch, giving "123*5".
        if (originalLength <= start) {//长度不超过前面不遮掩的长度，直接显示
            return original;
        } else if (originalLength > start && originalLength <= start + end) {
            // 前start位+星号
            masked.append(original.substring(0, start));
            masked.append("*");
            // 星号后面的剩余部分
            masked.append(original.substring(masked.length()));
        } else {
            // 前start位
            masked.append(original.substring(0, start));
            //星号
            while (originalLength - masked.length() > end) {
                masked.append("*");
            }
            // 拼接最后end位
            masked.append(original.substring(masked.length()));
        }

        return masked.toString();
    }

    /**
     * 去除String类型中的<>标签
     */
    public static String removeLabel(String string) {
        // Non-greedy and spanning newlines, so each tag goes separately and text between tags
        // stays: "<b>hi</b>" gives "hi".
        String reg = "<(.|\n)*?>";
        return string.replaceAll(reg, "");
    }

    /**
     * 获取首字母，汉字取拼音首字母
     */
    public static String getInitialLetter(String sourceStr) {
        String defaultLetter = "#";
        if (sourceStr == null || sourceStr.length() == 0) {
            return defaultLetter;
        }
        // Digits, empty input and a first pinyin letter outside A to Z all yield "#".
        char first = sourceStr.toLowerCase().charAt(0);
        // 判断是否是数字
        if (Character.isDigit(first)) {
            return defaultLetter;
        }
        ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(sourceStr.substring(0, 1));
        if (l != null && l.size() > 0 && l.get(0).target.length() > 0) {
            HanziToPinyin.Token token = l.get(0);
            String letter = token.target.substring(0, 1).toUpperCase();
            char c = letter.charAt(0);
            if (c < 'A' || c > 'Z') {
                return defaultLetter;
            }
            return letter;
        }
        return defaultLetter;
    }

    /**
     * The loop counts inserted spaces, which keeps groups equal: "12345678" with 4 gives "1234
     * 5678".
     */
    public static String addSpace(String str, int space) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int spaceplus = space + 1;
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i++) {
            if (i % spaceplus == space) {
                sb.insert(i, ' ');
            }
        }
        return sb.toString();
    }

    public static boolean isNumericzidai(String str) {
        // The whole string must match: "-12.5" passes, "12." and ".5" fail.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?"); // 可带负号和小数的数字
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

}
