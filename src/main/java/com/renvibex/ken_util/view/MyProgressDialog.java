/*
 * Shows a modal progress dialog from one layout, with either the library's loading indicator or an
 * image chosen by the caller. The constructors pick the theme and image, and init wires up the
 * layout. show, hide and dismiss start or stop the image's frame animation when the image is an
 * AnimationDrawable.
 */
package com.renvibex.ken_util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvibex.ken_util.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MyProgressDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private ImageView imageView;
    private ProgressBar mProgressBar;
    private AVLoadingIndicatorView mAv;

    public MyProgressDialog(Context context) {
        // Defaults to the CustomProgressDialog style and to the indicator rather than an image.
        super(context, R.style.CustomProgressDialog);
        init(0);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        init(0);
    }

    public MyProgressDialog(Context context, int theme, int imageResourceId) {
        super(context, theme);
        init(imageResourceId);
    }

    public void init(int imageResourceId) {
        this.setContentView(R.layout.view_my_progress_dialog);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        mAv = findViewById(R.id.avi);
        imageView = findViewById(R.id.iv_my_progress_dialog);
        mProgressBar = findViewById(R.id.pb);
        mAv.show();
        // A resource id of 0 means no image, so the indicator is shown; any other id shows that
        // image instead.
        if (imageResourceId == 0) {
            mAv.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            mAv.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResourceId);
            Drawable drawable = imageView.getDrawable();
            // Only frame animations are kept; for other drawables animationDrawable stays null and
            // show, hide and dismiss skip it.
            if (drawable instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) drawable;
            }
        }

    }

    @Override
    public void show() {
        super.show();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void setMessage(String strMessage) {
        TextView tvMsg = findViewById(R.id.tv_my_progress_dialog);
        // Null when the layout lacks that view, and then the message is dropped.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }
}
