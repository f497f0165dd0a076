package com.renvibex.ken_util.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar: a view as tall as the status bar is laid over
 * the top of the decor view.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;
    private final boolean mStatusBarAvailable;

    public SystemBarTintManager(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;

        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;

        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView);
    }

    /**
     * Shows the tint only while the window's status bar is translucent.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled && mStatusBarAvailable ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorResId) {
        mStatusBarTintView.setBackgroundColor(mStatusBarTintView.getResources().getColor(colorResId));
    }
}
