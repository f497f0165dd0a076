/*
 * Keeps an ordered list of activities that callers register and unregister through addActivity and
 * removeActivity, and treats the last entry as the top of the stack. onCreate sets up the crash
 * handler with the application context. findTaskActivity scans that list from the top for an exact
 * class. toSingleTaskActivity then either finishes everything above the match and notifies it, or
 * starts a new activity through the caller's base activity. getCrashPath builds a per-package
 * folder under external storage.
 */
package com.renvibex.ken_util.crash_exception;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.renvibex.ken_util.activity.IKenBaseActivity;
import com.renvibex.ken_util.activity.KenBaseActivity;
import com.renvibex.ken_util.activity.KenBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义application,全局捕获程序错误日志
 */
public class CrashApplication extends Application {

	/**
	 * Order is registration order, so the last element is the current activity; nothing here adds
	 * or removes entries automatically.
	 */
	private List<Activity> mActivities=new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance(getApplicationContext());//初始化奔溃异常捕获
	}

	public void addActivity(Activity c){
		mActivities.add(c);
	}

	public void removeActivity(Activity c){
		mActivities.remove(c);
	}

	public Activity getNowActivity(){
		if(mActivities!=null&&mActivities.size()>0){
			// Top of the stack is index size-1; null when the list is empty.
			return mActivities.get(mActivities.size()-1);
		}
		return null;
	}
	public Activity getPreviousActivity(){
		if(mActivities!=null&&mActivities.size()>1){
			// Needs at least two entries, since the previous activity sits just below the top at
			// size-2.
			return mActivities.get(mActivities.size()-2);
		}
		return null;
	}

	public List<Activity> getActivities(){
		return mActivities;
	}

	/**
	 * Only calls finish; the list itself is not cleared here, so entries remain until
	 * removeActivity is called for each.
	 */
	public void finishAll(){
		for (Activity activity : mActivities) {
			activity.finish();
		}
	}


	public String getCrashPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/CaldaLix/"+getPackageName()+"/crash/";
	}

	/**
	 * 从栈顶开始查找
	 * @param cla 要查找的Activity类
	 * @return 找到的位置，未找到返回-1
	 */
	public int findTaskActivity(Class<? extends Activity> cla){
		int size=mActivities.size();
		for(int i=size-1;i>=0;i--){
			Activity a=mActivities.get(i);
			// Exact class comparison, so subclasses do not match; with [A, B, A] and A requested,
			// the top one at index 2 is returned.
			if(a.getClass()==cla){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 若栈中已有目标Activity，关闭其上所有Activity并通知其返回；否则启动目标Activity
	 */
	public void toSingleTaskActivity(int requestCode, Class<? extends Activity> c, Bundle extra, IKenBaseActivity baseActivity){

		int index=findTaskActivity(c);

		if(index>=0){
			int size=mActivities.size();
			// Walks from the top down to the match, finishing each entry above it; the match is
			// notified only if it is one of the two base activity types. The list is not changed
			// here.
			for(int i=size-1;i>=index;i--){
				Activity a=mActivities.get(i);
				if(i>index){
					a.finish();
				}else if(i==index){
					if(a instanceof KenBaseActivity){
						((KenBaseActivity) a).singleTaskReturn();
					}else if(a instanceof KenBaseFragmentActivity){
						((KenBaseFragmentActivity) a).singleTaskReturn();
					}
				}
			}
		}else{
			baseActivity.toActivity(requestCode,c,extra);
		}
	}

}
