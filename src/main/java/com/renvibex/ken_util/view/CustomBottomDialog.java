/*
 * Dialog that shows the given layout docked to the bottom of its window and widened to the screen
 * width from ScreenInfoUtil. It uses the CustomButtonDialog style when no theme is passed.
 */
package com.renvibex.ken_util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.info.ScreenInfoUtil;

public class CustomBottomDialog extends Dialog {
    private int layoutId;

     public CustomBottomDialog(Context context, int layoutId) {
        this(context, layoutId, R.style.CustomButtonDialog);
     }

    public CustomBottomDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        this.layoutId = layoutId;
        init(context);
    }

    private void init(Context context) {
    	setContentView(layoutId);
    	getWindow().setGravity(Gravity.BOTTOM);
    	getWindow().getAttributes().width = ScreenInfoUtil.getInstance(context).getScreenWidth();
    }
}
