package com.renvibex.ken_util.datatype;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class Regular {

    /**
     * @return whether the whole input matches regex; an empty regex sets no constraint
     */
    public static boolean checkPattern(String regex, String input) {
        return regex.isEmpty() || Pattern.matches(regex, input);
    }
}
