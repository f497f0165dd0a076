/*
 * A helper that an activity or fragment base class delegates to, bound to a context and optionally
 * a fragment. From that context it shows one reused toast and manages one progress dialog, whose
 * back key needs two presses within three seconds to cancel and finish the activity. It also
 * builds intents with extras under the IKenBaseActivity keys for plain and for-result launches,
 * sets results back, and reads the window's visible frame to judge whether the soft keyboard is
 * up. The dialog is created lazily on the first show; hideProgressDialog keeps it for reuse, while
 * dismissProgressDialog discards it.
 */
package com.renvibex.ken_util.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.info.ScreenInfoUtil;
import com.renvibex.ken_util.view.MyProgressDialog;
import com.renvibex.ken_util.view.SystemBarTintManager;

import java.io.Serializable;

public class KenBaseActivityImpl {

    /**
     * Used for toasts, dialogs and intents; the backResult and backResultEnd methods cast it to
     * Activity, so those methods need an Activity context.
     */
    private Context mContext;
    /**
     * When non-null, for-result launches go through this fragment instead of the activity.
     */
    private Fragment mFragment;

    public KenBaseActivityImpl(Context context) {
        this.mContext = context;
    }

    public KenBaseActivityImpl(Context context, Fragment mFragment) {
        this.mContext = context;
        this.mFragment = mFragment;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setTranslucentNavigation(Activity activity) {
        // On versions below KitKat the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setTintColorResource(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar is made translucent first, then a tint coloured by the resource id is
            // laid over it; each call builds a new SystemBarTintManager.
            setTranslucentStatus(activity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorId);//设置通知栏颜色
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        // The attributes are read, modified and written back with setAttributes, so only the
        // translucent-status bit changes and the other window flags stay.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    //Toast的黏滞性问题
    private Toast mToast;

    /**
     * One Toast instance is reused, so a new message replaces the text of the one on screen. The
     * first call creates it with LENGTH_LONG.
     */
    public void printn(CharSequence text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    private MyProgressDialog progDialog;
    /**
     * Time of the last back press that showed the hint. Because it starts at 0, the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    /**
     * On a back key-down event, a press more than 3000 ms after the last recorded one shows a hint
     * and records the time. A press within 3000 ms dismisses the dialog and finishes the activity.
     * Example: a press at 10000 sets exitTime to 10000. A press at 12500 (2500 ms later) then
     * finishes, while a press at 14000 (4000 ms later) would only show the hint again.
     */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - exitTime) > 3000) {
                    printn("再按一次取消加载");
                    exitTime = System.currentTimeMillis();
                } else {
                    dismissProgressDialog();
                    if (mContext instanceof Activity)
                        ((Activity) mContext).finish();
                }
                return true;
            }
            // Returning true for every other key as well means the dialog consumes all key events,
            // including the back key-up.
            return true;
        }
    };

    public void showProgressDialog() {
        showProgressDialog("");
    }

    public void showProgressDialog(String info) {
        // Type 0 is passed to the dialog constructor.
        showProgressDialog(info, 0);
    }

    /**
     * The listener and the fixed type 0 apply only when a new dialog is built. If one already
     * exists, only its message changes.
     */
    public void showProgressDialog(String info, DialogInterface.OnKeyListener onKeyListener) {
        try {
            if (progDialog == null) {
                progDialog = new MyProgressDialog(mContext, R.style.CustomProgressDialog, 0);
                progDialog.setCancelable(false);
                progDialog.setOnKeyListener(onKeyListener);
            }
            progDialog.setMessage(info);
            progDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(String info, int type) {
        try {
            if (progDialog == null) {
                progDialog = new MyProgressDialog(mContext, R.style.CustomProgressDialog, type);
                progDialog.setCancelable(false);
                progDialog.setOnKeyListener(onKeyListener);
            }
            progDialog.setMessage(info);
            progDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding keeps the instance, so the next show reuses it with its original type and key
     * listener.
     */
    public void hideProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * The listener is cleared and the reference nulled, so the next show builds a new dialog.
     */
    public void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.setOnKeyListener(null);
            progDialog.dismiss();
            progDialog = null;
        }
    }

    //进度条
    public void setUploadProgress(int size) {
        // If the dialog's layout has no R.id.pb view, the call does nothing.
        if (progDialog != null && progDialog.findViewById(R.id.pb) != null) {
            ((ProgressBar) progDialog.findViewById(R.id.pb)).setProgress(size);
        }
    }

    public void setProgressVisivility(boolean b) {
        if (progDialog != null && progDialog.findViewById(R.id.pb) != null) {
            ((ProgressBar) progDialog.findViewById(R.id.pb)).setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The convenience overloads pass null for unused extras and 0 for type, which getInfoIntent
     * treats as "no mode".
     */
    public void toActivity(Class<? extends Activity> toClass) {
        toActivity(toClass, null, null, null, null, 0);
    }

    public void toActivity(Class<? extends Activity> toClass, Bundle bundle) {
        toActivity(toClass, null, null, bundle, null, 0);
    }

    public void toActivity(Class<? extends Activity> toClass, Serializable serializable) {
        toActivity(toClass, serializable, null, null, null, 0);
    }

    public void toActivity(Class<? extends Activity> toClass, Parcelable parcelable) {
        toActivity(toClass, null, parcelable, null, null, 0);
    }

    public void toActivity(Class<? extends Activity> toClass, String mStr) {
        toActivity(toClass, null, null, null, mStr, 0);
    }

    public void toActivity(Class<? extends Activity> toClass, int type) {
        toActivity(toClass, null, null, null, null, type);
    }

    /**
     * Activity 跳转
     *
     * @param toClass
     * @param mbj     Serializable
     * @param mParc   Parcelable
     * @param mbd     Bundle
     * @param mStr    String
     * @param type    int
     */
    public void toActivity(Class<? extends Activity> toClass, Serializable mbj, Parcelable mParc, Bundle mbd, String mStr, int type) {
        // Launch failures are printed and ignored.
        try {
            mContext.startActivity(getInfoIntent(toClass, mbj, mParc, mbd, mStr, type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass) {
        toActivity(requestCode, toClass, null, null, null, null, 0);
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass, String mStr) {
        toActivity(requestCode, toClass, null, null, null, mStr, 0);
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass, int type) {
        toActivity(requestCode, toClass, null, null, null, null, type);
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass, Bundle bundle) {
        toActivity(requestCode, toClass, null, null, bundle, null, 0);
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable serializable) {
        toActivity(requestCode, toClass, serializable, null, null, null, 0);
    }

    public void toActivity(int requestCode, Class<? extends Activity> toClass, Parcelable parcelable) {
        toActivity(requestCode, toClass, null, parcelable, null, null, 0);
    }


    /**
     * Activity 跳转带回调
     *
     * @param requestCode
     * @param toClass
     * @param mbj          Serializable
     * @param mParc        Parcelable
     * @param mbd          Bundle
     * @param mStr         String
     * @param type         int
     */
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable mbj, Parcelable mParc, Bundle mbd, String mStr, int type) {
        // A set fragment takes precedence, so the result is delivered to it. Otherwise the launch
        // goes through an Activity context. If neither applies, nothing is launched.
        try {
            Intent intent = getInfoIntent(toClass, mbj, mParc, mbd, mStr, type);
            //在Fragment中启动
            if (mFragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mFragment.startActivityForResult(intent, requestCode);
            }
            //Activity 启动，Fragment 通过 impl 启动
            else if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent getInfoIntent(Class<? extends Activity> toClass, Serializable mbj, Parcelable mParc, Bundle mbd, String mStr, int type) {
        // A Bundle is created only when there is something to put. A caller-supplied Bundle gets
        // the other extras written into it directly. Example: type=2 with mStr="a" and no Bundle
        // gives a new Bundle with MODE=2 and STRING="a". All nulls with type 0 gives an intent
        // with no extras. Because 0 means "absent", a mode of 0 is never sent.
        Intent intent = new Intent(mContext, toClass);
        Bundle bundle = mbd;
        if (bundle == null && (mbj != null || mParc != null || mStr != null || type != 0)) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            if (type != 0) {
                // Receivers must read these same keys, the IKenBaseActivity constants.
                bundle.putInt(IKenBaseActivity.MODE, type);
            }
            if (mbj != null) {
                bundle.putSerializable(IKenBaseActivity.SERIALIZABLE, mbj);
            }
            if (mParc != null) {
                bundle.putParcelable(IKenBaseActivity.PARCELABLE, mParc);
            }
            if (mStr != null) {
                bundle.putString(IKenBaseActivity.STRING, mStr);
            }
            // All entries in the Bundle are added to the intent's extras at once.
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Sets RESULT_OK with a single extra under the shared key but does not finish the activity.
     */
    void backResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(IKenBaseActivity.STRING, result);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
    }

    void backResult(Serializable mSerializable) {
        Intent intent = new Intent();
        intent.putExtra(IKenBaseActivity.SERIALIZABLE, mSerializable);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
    }

    void backResult(Parcelable mParcelable) {
        Intent intent = new Intent();
        intent.putExtra(IKenBaseActivity.PARCELABLE, mParcelable);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The result is set before finish so that the caller receives it.
     */
    void backResultEnd(String result) {
        backResult(result);
        ((Activity) mContext).finish();
    }

    void backResultEnd(Serializable mSerializable) {
        backResult(mSerializable);
        ((Activity) mContext).finish();
    }

    void backResultEnd(Parcelable mParcelable) {
        backResult(mParcelable);
        ((Activity) mContext).finish();
    }

    public interface OnKeyboardChangeListener {
        void callback(boolean show);
    }

    /**
     * On each layout pass the decor view's visible frame is read. The keyboard counts as shown
     * when the frame's bottom lies above two-thirds of the screen height. Example: on a 1920-pixel
     * screen the threshold is 1280, so a bottom of 1100 means shown and a bottom of 1920 means
     * hidden.
     */
    void addOnKeyboardChangeListener(Activity activity, final OnKeyboardChangeListener onKeyboardChangeListener) {
        final View decorView = activity.getWindow().getDecorView();
        // The threshold is computed once, at registration, and later layout passes keep using it.
        final int noKeyboardHeight = ScreenInfoUtil.getInstance(activity.getApplicationContext()).getScreenHeight() * 2 / 3;//如果窗口高度少于2/3的屏幕高度,就认为键盘已经显示。
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private Rect rect = new Rect();
            // Starting false means a keyboard hidden at registration produces no callback. The
            // flag makes the callback fire only when the state changes.
            boolean oldShow = false;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(rect);
                if (rect.bottom < noKeyboardHeight) {
                    if (!oldShow) {//已经打开
                        onKeyboardChangeListener.callback(true);
                        oldShow = true;
                    }
                } else if (oldShow) {
                    onKeyboardChangeListener.callback(false);
                    oldShow = false;
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * A one-off check using the same two-thirds rule as the layout listener.
     */
    boolean keyboardIsShow(Activity activity) {

        int noKeyboardHeight = ScreenInfoUtil.getInstance(activity.getApplicationContext()).getScreenHeight() * 2 / 3;//如果窗口高度少于2/3的屏幕高度,就认为键盘已经显示。
        Rect rect = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return rect.bottom < noKeyboardHeight;
    }
}
