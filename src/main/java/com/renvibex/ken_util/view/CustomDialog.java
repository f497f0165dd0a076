/*
 * Dialog that shows the given layout, using the CustomProgressDialog style when no theme is
 * passed. On request it stretches its window to the screen width or height from ScreenInfoUtil.
 */
package com.renvibex.ken_util.view;

import android.app.Dialog;
import android.content.Context;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.info.ScreenInfoUtil;

public class CustomDialog extends Dialog {
    private int layoutId;

     public CustomDialog(Context context, int layoutId) {
        this(context, layoutId, R.style.CustomProgressDialog);
     }

    public CustomDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        this.layoutId = layoutId;
        init();
    }

    private void init() {
    	setContentView(layoutId);
    }

	public void setFillScreenWidth(Context context) {
		// Each setter changes one dimension only; call both to cover the whole screen.
		getWindow().getAttributes().width = ScreenInfoUtil.getInstance(context).getScreenWidth();
	}

	public void setFillScreenHeight(Context context) {
		getWindow().getAttributes().height = ScreenInfoUtil.getInstance(context).getScreenHeight();
	}
}
