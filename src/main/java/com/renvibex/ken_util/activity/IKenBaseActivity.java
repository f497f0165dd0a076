package com.renvibex.ken_util.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Declares the shared contract of the base activities: printing messages, controlling a progress
 * dialog, a family of toActivity overloads for opening another activity with optional extras,
 * flags or a request code, and accessors for the current instance. getApplication and isFinishing
 * have the same signatures as Activity's public methods, so an Activity subclass satisfies them by
 * inheritance, as KenBaseActivity does.
 */
public interface IKenBaseActivity {
    String STRING = "String";
    String SERIALIZABLE = "Serializable";
    String PARCELABLE = "Parcelable";
    String MODE = "Mode";
    /**
     * Interface fields are implicitly public static final, so implementers read these constants
     * without qualifying them.
     */
    int REQUEST_CODE = 1;

    void printn (CharSequence sequence);
    void showProgressDialog(String msg);
    void showProgressDialog(String msg, DialogInterface.OnKeyListener onKey);
    void showProgressDialog();
    void hideProgressDialog();
    void dismissProgressDialog();


    void toActivity(Class<? extends Activity> toClass);

    void toActivity(Class<? extends Activity> toClass, Bundle bundle);

    void toActivity(Class<? extends Activity> toClass, Serializable serializable);


    void toActivity(Class<? extends Activity> toClass, Parcelable parcelable);

    void toActivity(Class<? extends Activity> toClass, String str);

    void toActivity(Class<? extends Activity> toClass, int flags);


    void toActivity(Class<? extends Activity> toClass,Serializable s, Parcelable p, Bundle b, String str,int flags);

    /**
     * From here each overload repeats a form above with a leading requestCode, ending in one that
     * takes every extra at once.
     */
    void toActivity(int requestCode,Class<? extends Activity> toClass);


    void toActivity(int requestCode,Class<? extends Activity> toClass, String str);

    void toActivity(int requestCode,Class<? extends Activity> toClass, int flags);


    void toActivity(int requestCode,Class<? extends Activity> toClass, Bundle bundle);

    void toActivity(int requestCode,Class<? extends Activity> toClass, Serializable serializable);


    void toActivity(int requestCode,Class<? extends Activity> toClass, Parcelable parcelable);

    void toActivity(int requestCode,Class<? extends Activity> toClass,Serializable s, Parcelable p, Bundle b, String str,int flags);



    Context getActivityContext();
    Application getApplication();
    boolean isFinishing();
    IKenBaseActivity getThis();
}
