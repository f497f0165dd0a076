/*
 * Reads details of the calling app's own package through the context's PackageManager. Lookup
 * failures are turned into fallback values rather than passed to the caller.
 */
package com.renvibex.ken_util.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * @return versionCode, 1 when the package is not found
     */
    public static int getAppVersion(Context context) {
        try {
            // Looks up the caller's own package with no extra flags and returns its versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws NameNotFoundException.
        return 1;
    }

    /**
     * @return the application label, else the package name
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
        // A null or empty label falls back to the package name, so the result is never empty.
        if (label == null || label.length() == 0) {
            return context.getPackageName();
        }
        return label.toString();
    }
}
