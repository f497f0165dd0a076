package com.renvibex.ken_util.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvibex.ken_util.info.Li;

import java.io.Serializable;

/**
 * Gives every activity built on it the IKenBaseActivity behaviour by forwarding printing, progress
 * dialogs, result returns, keyboard tracking and every toActivity overload to one
 * KenBaseActivityImpl created with this activity. It also hooks the lifecycle: onCreate logs the
 * instance, onSaveInstanceState drops saved fragment state, and onDestroy dismisses the progress
 * dialog. Soft-keyboard helpers, a visibility setter that skips no-op changes and short view
 * lookups complete it.
 */
public abstract class KenBaseActivity extends Activity implements IKenBaseActivity {
    /**
     * Built during field initialisation, before onCreate runs, and shared by all the forwarding
     * methods. It is protected so subclasses can call it directly.
     */
    protected KenBaseActivityImpl impl = new KenBaseActivityImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unless a subclass overrides toString, this logs the class name with an identity hash,
        // which tells apart instances of the same screen.
        Li.i(toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the framework's fragment key after super has saved it means no fragments are
        // recreated on restore. Subclasses must add their fragments again in every onCreate, as
        // Camera2Activity does.
        if (outState != null) {
            String FRAGMENTS_TAG = "android:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks impl to dismiss any progress dialog so one shown through it is not left open once
        // the activity is gone.
        dismissProgressDialog();
    }

    /**
     * 强制沉侵式半透明
     */
    protected void setTranslucentNavigation() {
        impl.setTranslucentNavigation(this);
    }

    /**
     * 强制沉侵式设置tintColor
     */
    protected void setTintColorResource(int colorId) {
        impl.setTintColorResource(this, colorId);
    }

    protected void backResult(String result) {
        impl.backResult(result);
    }

    protected void backResult(Serializable result) {
        impl.backResult(result);
    }

    protected void backResult(Parcelable result) {
        impl.backResult(result);
    }

    protected void backResultEnd(String result) {
        impl.backResultEnd(result);
    }

    protected void backResultEnd(Serializable result) {
        impl.backResultEnd(result);
    }

    protected void backResultEnd(Parcelable result) {
        impl.backResultEnd(result);
    }

    public void singleTaskReturn() {
    }

    @Override
    public void printn(CharSequence cs) {
        impl.printn(cs);
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog("");
    }

    @Override
    public void showProgressDialog(String msg) {
        impl.showProgressDialog(msg);
    }

    @Override
    public void showProgressDialog(String msg, DialogInterface.OnKeyListener onKey) {
        impl.showProgressDialog(msg, onKey);
    }

    @Override
    public void hideProgressDialog() {
        impl.hideProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        impl.dismissProgressDialog();
    }

    public void setUploadProgress(int progress) {
        impl.setUploadProgress(progress);
    }

    public void setProgressVisivility(boolean visible) {
        impl.setProgressVisivility(visible);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass) {
        impl.toActivity(toClass);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, Bundle bundle) {
        impl.toActivity(toClass, bundle);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, Serializable serializable) {
        impl.toActivity(toClass, serializable);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, Parcelable parcelable) {
        impl.toActivity(toClass, parcelable);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, String str) {
        impl.toActivity(toClass, str);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, int flags) {
        impl.toActivity(toClass, flags);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, Serializable s, Parcelable p, Bundle b, String str, int flags) {
        impl.toActivity(toClass, s, p, b, str, flags);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass) {
        impl.toActivity(requestCode, toClass);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, String str) {
        impl.toActivity(requestCode, toClass, str);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, int flags) {
        impl.toActivity(requestCode, toClass, flags);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Bundle bundle) {
        impl.toActivity(requestCode, toClass, bundle);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable serializable) {
        impl.toActivity(requestCode, toClass, serializable);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Parcelable parcelable) {
        impl.toActivity(requestCode, toClass, parcelable);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable s, Parcelable p, Bundle b, String str, int flags) {
        impl.toActivity(requestCode, toClass, s, p, b, str, flags);
    }

    @Override
    public Context getActivityContext() {
        // Returns the activity itself rather than its application context, so callers get a
        // context tied to this screen.
        return this;
    }

    protected void hideKeyboard(final View target) {
        // Focus goes to target first. Its window token tells the input method which window to hide
        // from, so target should already be attached to a window.
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    protected void showKeyboard(final View target) {
        target.requestFocus();
        // The 200 ms delay lets the focus request settle before the input method is asked to show.
        // The Handler binds to the calling thread's looper, so call this from a thread that has
        // one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(target, 0);
            }
        }, 200);
    }


    /**
     * 监听键盘隐藏显示
     */
    public void addOnKeyboardChangeListener(KenBaseActivityImpl.OnKeyboardChangeListener onKeyboardChangeListener) {
        impl.addOnKeyboardChangeListener(this, onKeyboardChangeListener);
    }

    protected void setVisibility(View v, int visibility) {
        // Calls setVisibility only when the state changes; for example, GONE on a view that is
        // already GONE does nothing.
        if (v.getVisibility() != visibility)
            v.setVisibility(visibility);
    }

    public boolean keyboardIsShow() {
        return impl.keyboardIsShow(this);
    }


    /**
     * T is inferred from the assignment target, so a wrong type fails with ClassCastException at
     * the call site. Null comes back when no view in the content has that id.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    /**
     * Searches only v and its descendants, which suits inflated layouts outside the content view.
     */
    protected <T extends View> T $(View v, int id) {
        return v.findViewById(id);
    }

    @Override
    public IKenBaseActivity getThis() {
        // Returns this typed as the interface, so callers can hold the activity through
        // IKenBaseActivity.
        return this;
    }
}
