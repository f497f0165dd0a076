/*
 * Reports the current screen size in pixels through a lazily created singleton. Display metrics
 * are read fresh on every call.
 */
package com.renvibex.ken_util.info;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息，单位为像素
 */
public class ScreenInfoUtil {

    private static ScreenInfoUtil screenInfoUtil;
    private Context mContext;

    private ScreenInfoUtil(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.mContext = context.getApplicationContext();
    }

    public static ScreenInfoUtil getInstance(Context context) {
        // The check is not synchronized. The context passed on the first call wins, and contexts
        // passed later are ignored.
        if (screenInfoUtil == null) {
            screenInfoUtil = new ScreenInfoUtil(context);
        }
        return screenInfoUtil;
    }

    /**
     * Read on each call, so a rotation is seen.
     */
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }
}
