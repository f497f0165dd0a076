/*
 * An abstract FragmentActivity base that owns a KenBaseActivityImpl bound to itself and forwards
 * the IKenBaseActivity calls to it: toasts, the progress dialog, activity launches and results. It
 * adds keyboard show and hide helpers and typed view lookup. onDestroy dismisses the progress
 * dialog after the activity is torn down. onSaveInstanceState strips the saved fragment state. The
 * empty hooks onFragmentResult, onFragmentUpdate and singleTaskReturn are left for subclasses to
 * override.
 */
package com.renvibex.ken_util.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.renvibex.ken_util.info.Li;

import java.io.Serializable;

/**
 * 描述：FragmentActivity的基类
 */
public abstract class KenBaseFragmentActivity extends FragmentActivity implements IKenBaseActivity {

    /**
     * Built with this activity as context and no fragment, so for-result launches through impl go
     * through this activity.
     */
    protected KenBaseActivityImpl impl = new KenBaseActivityImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the instance on every creation, including recreation.
        Li.i(toString());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //重编译,防止碎片异常
        super.onSaveInstanceState(outState);
        // The keys are removed after super has written them, so on recreation the fragment manager
        // finds no saved fragments and onCreate must add them again.
        if (outState != null) {
            //移除官方自带的fragment缓存
            outState.remove("android:fragments");
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards the dialog so it is not left attached to a destroyed activity.
        dismissProgressDialog();
    }

    /**
     * No-op hook for subclasses.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    public void onFragmentUpdate() {

    }

    //透明状态栏
    protected void setTranslucentNavigation() {
        impl.setTranslucentNavigation(this);
    }

    protected void setTintColorResource(int colorId) {
        //透明状态栏和着色状态栏
        impl.setTintColorResource(this, colorId);
    }

    protected void backResult(Serializable mSerializable) {
        impl.backResult(mSerializable);
    }

    protected void backResult(String result) {
        impl.backResult(result);
    }

    protected void backResultEnd(String result) {
        impl.backResultEnd(result);
    }

    protected void backResultEnd(Serializable mSerializable) {
        impl.backResultEnd(mSerializable);
    }

    //------------------------ ProgressDialog ----------------------------------

    @Override
    public void printn(CharSequence text) {
        impl.printn(text);
    }

    @Override
    public void showProgressDialog() {
        // Routes through the one-argument overload, so a subclass override of that overload also
        // covers this call.
        showProgressDialog("");
    }

    @Override
    public void showProgressDialog(String info) {
        impl.showProgressDialog(info);
    }

    @Override
    public void showProgressDialog(String info, DialogInterface.OnKeyListener onKeyListener) {
        // The listener takes effect only if no dialog exists yet in impl.
        impl.showProgressDialog(info, onKeyListener);
    }

    @Override
    public void hideProgressDialog() {
        // Keeps the dialog for reuse. dismissProgressDialog is the call that discards it.
        impl.hideProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        impl.dismissProgressDialog();
    }

    //------------------------ Activity Jump ---------------------------------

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
    public void toActivity(Class<? extends Activity> toClass, String mStr) {
        impl.toActivity(toClass, mStr);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, int type) {
        impl.toActivity(toClass, type);
    }

    @Override
    public void toActivity(Class<? extends Activity> toClass, Serializable mbj, Parcelable mParc, Bundle mbd, String mStr, int type) {
        impl.toActivity(toClass, mbj, mParc, mbd, mStr, type);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass) {
        impl.toActivity(requestCode, toClass);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, String mStr) {
        impl.toActivity(requestCode, toClass, mStr);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, int type) {
        impl.toActivity(requestCode, toClass, type);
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
        // Unlike its neighbours, this overload calls this class's seven-argument method rather
        // than impl, so a subclass override of that method also intercepts this path.
        toActivity(requestCode, toClass, null, parcelable, null, null, 0);
    }

    @Override
    public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable mbj, Parcelable mParc, Bundle mbd, String mStr, int type) {
        impl.toActivity(requestCode, toClass, mbj, mParc, mbd, mStr, type);
    }

    @Override
    public Context getActivityContext() {
        return KenBaseFragmentActivity.this;
    }

    @Override
    public IKenBaseActivity getThis() {
        return KenBaseFragmentActivity.this;
    }

    public void singleTaskReturn() {

    }

    /**
     * Hide soft keyboard.
     */
    protected void hideKeyboard(View view) {
        // Focus is moved to the view first, then the keyboard is hidden for the window the view
        // belongs to.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Show soft keyboard.
     */
    protected void showKeyboard(final View view) {
        view.requestFocus();
        // The keyboard request runs 200 ms later on the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 200);
    }

    /**
     * Each call registers another layout listener on the decor view.
     */
    public void addOnKeyboardChangeListener(KenBaseActivityImpl.OnKeyboardChangeListener onKeyboardChangeListener) {
        impl.addOnKeyboardChangeListener(this, onKeyboardChangeListener);
    }

    protected void setVisibility(View v, int visibility) {
        // Calls setVisibility only when the value actually changes.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    public boolean keyboardIsShow() {
        return impl.keyboardIsShow(this);
    }

    /**
     * 按id查找View
     */
    protected <T extends View> T $(int id) {
        // A wrong T throws ClassCastException where the result is assigned.
        return findViewById(id);
    }

    /**
     * Searches only within the given view's subtree rather than the whole window.
     */
    protected <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }
}
