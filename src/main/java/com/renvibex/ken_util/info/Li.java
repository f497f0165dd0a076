/*
 * Wraps android.util.Log under the tag "info" (or "info=====----->" for errors), and every method
 * is gated by the showLog flag. The i and e methods split long messages into pieces of at most
 * 4000 characters, one log call per piece; j and k log the text in one call with a fixed prefix.
 */
package com.renvibex.ken_util.info;

import android.util.Log;

/**
 * This is a log unit,use method: j()
 */
public class Li {

    /**
     * No method here changes it, so all output is on.
     */
    private static boolean showLog = true;

    /** tag:info */
    public static void i(String info) {
        if (showLog) {
            if (info == null){
                Log.i("info", "-^o^------->null");
                return;
            }

            // 分段打印，每段最多4000字符
            int index = 0;
            do {
                int start = index;
                index += 4000;
                if (index > info.length()){
                    index = info.length();
                }

                Log.i("info", "-^o^------->" + info.substring(start, index));
            } while (index < info.length());
        }
    }

    /** tag:info */
    public static void j(String info) {
        if (showLog) {
            Log.i("info", "@@@------->" + info);
        }
    }

    /** tag:info,prefix:debug */
    public static void k(String info) {
        if (showLog) {
            Log.i("info", "@@@debug------->" + info);
        }
    }

    public static void e(String info) {
        if (showLog) {
            if (info == null) {
                Log.e("info=====----->", "info==null");
                return;
            }

            // Strings of 4000 or fewer characters go out in one call.
            if (info.length() > 4000) {
                for (int i = 0; i < info.length(); i += 4000) {
                    if (i + 4000 < info.length()) {
                        Log.e("info=====----->", info.substring(i, i + 4000));
                    } else {
                        Log.e("info=====----->", info.substring(i, info.length()));
                    }
                }

            } else {
                Log.e("info=====----->", info);
            }
        }
    }

}
