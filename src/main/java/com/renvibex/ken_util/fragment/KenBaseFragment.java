/*
 * Base fragment that forwards printing, progress-dialog and activity-navigation calls to a
 * KenBaseActivityImpl built in onAttach, and reports when it becomes visible or hidden. onVisible
 * and onInvisible fire from two paths: onResume/onPause, and setUserVisibleHint when pages are
 * switched. visibleing records the current state and beforePauseIsVisible carries it across a
 * pause. onInfoUpdate runs doUpdate at once after the activity is created; before that it defers
 * the update to onActivityCreated. Any forwarding method called before onAttach fails because impl
 * is still null.
 */
package com.renvibex.ken_util.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvibex.ken_util.activity.IKenBaseActivity;
import com.renvibex.ken_util.activity.KenBaseActivityImpl;
import com.renvibex.ken_util.activity.KenBaseFragmentActivity;

import java.io.Serializable;

public abstract class KenBaseFragment extends Fragment  implements IKenBaseActivity {
	/**
	 * Stored in onAttach and returned by getContext, so it stays null until the fragment is
	 * attached.
	 */
	private Context context;
	protected KenBaseActivityImpl impl;
	protected boolean initViewOK = false;
	protected boolean readyUpdate = false;
	protected long viewUpdateTime;
	/**
	 * True while onVisible has been delivered without a matching onInvisible.
	 */
	protected boolean visibleing	= false;
	/**
	 * Starts true so the first onResume can report visibility; onPause overwrites it and
	 * onDestroyView sets it back to true.
	 */
	protected boolean beforePauseIsVisible = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		impl = new KenBaseActivityImpl(context, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViewOK = true;
		// readyUpdate is never cleared, so once an update has been deferred every later
		// onActivityCreated also calls doUpdate.
		if (readyUpdate) {
			doUpdate();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three must hold: the hint says visible, the fragment was visible before the last
		// pause, and onVisible has not already been sent; this keeps a hidden page from reporting
		// visible on resume.
		if (getUserVisibleHint() && beforePauseIsVisible && !this.visibleing) {
			onVisible();
			this.visibleing = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved before visibleing is cleared so that onResume can restore the same state.
		beforePauseIsVisible = this.visibleing;
		if (getUserVisibleHint()) {
			onInvisible();
			this.visibleing = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host context must be a KenBaseFragmentActivity; the cast that follows throws
		// otherwise, and the result goes to the host after the normal fragment handling.
		super.onActivityResult(requestCode, resultCode, data);
		((KenBaseFragmentActivity) context).onFragmentResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public Context getContext() {
		return this.context;
	}

	public Context getApplicationContext() {
		return this.context.getApplicationContext();
	}

	/*
	 * 当Fragment变为可见时，会调用setUserVisibleHint(true), 不可见时，调用setUserVisibleHint(false)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view exists the hint is only stored; onResume reads it later through
		// getUserVisibleHint.
		if(initViewOK){
			if (getUserVisibleHint()) {		//切换到这个Fragment
				this.visibleing = true;
				onVisible();
			} else {		//切换到其他Fragment
				onInvisible();
				this.visibleing = false;
			}
		}
	}

	/**
	 * 切换过来时
	 */
	protected void onVisible() {
	}

	/**
	 * 切换出去时
	 */
	protected void onInvisible() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that onInfoUpdate defers updates until the view is rebuilt; the pause state
		// is reset so the new view can report visible on its next resume.
		initViewOK = false;
		beforePauseIsVisible = true;
	}

	/**
	 * 更新UI
	 */
	public void onInfoUpdate() {
		if (initViewOK) {
			doUpdate();
		} else {
			readyUpdate = true;
		}
	}

	protected void setView() {

	}

	protected void doUpdate() {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Closes any dialog shown through impl so that it does not outlive the host.
		dismissProgressDialog();
	}

	@Override
	public void printn(CharSequence message) {
		this.impl.printn(message);
	}

	@Override
	public void showProgressDialog() {
		showProgressDialog("");
	}

	@Override
	public void showProgressDialog(String message) {
		impl.showProgressDialog(message);
	}

	@Override
	public void showProgressDialog(String message, DialogInterface.OnKeyListener listener) {
		impl.showProgressDialog(message, listener);
	}

	@Override
	public void hideProgressDialog() {
		impl.hideProgressDialog();
	}

	@Override
	public void dismissProgressDialog() {
		impl.dismissProgressDialog();
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass) {
		this.impl.toActivity(toClass);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, Bundle bundle) {
		this.impl.toActivity(toClass, bundle);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, Serializable serializable) {
		this.impl.toActivity(toClass, serializable);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, Parcelable parcelable) {
		this.impl.toActivity(toClass, parcelable);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, String string) {
		this.impl.toActivity(toClass, string);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, int mode) {
		this.impl.toActivity(toClass, mode);
	}

	@Override
	public void toActivity(Class<? extends Activity> toClass, Serializable serializable, Parcelable parcelable,
						   Bundle bundle, String string, int mode) {
		this.impl.toActivity(toClass, serializable, parcelable, bundle, string, mode);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass) {
		this.impl.toActivity(requestCode, toClass);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, String string) {
		this.impl.toActivity(requestCode, toClass, string);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, int mode) {
		this.impl.toActivity(requestCode, toClass, mode);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, Bundle bundle) {
		this.impl.toActivity(requestCode, toClass, bundle);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable serializable) {
		this.impl.toActivity(requestCode, toClass, serializable);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, Parcelable parcelable) {
		this.impl.toActivity(requestCode, toClass, parcelable);
	}

	@Override
	public void toActivity(int requestCode, Class<? extends Activity> toClass, Serializable serializable,
						   Parcelable parcelable, Bundle bundle, String string, int mode) {
		this.impl.toActivity(requestCode, toClass, serializable, parcelable, bundle, string, mode);
	}

	@Override
	public Context getActivityContext() {
		return this.getContext();
	}

	protected <T extends View> T $(View view, int id) {
		return view.findViewById(id);
	}

	protected void setVisibility(View view, int visibility) {
		// Skips the call when the view already has this visibility.
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	@Override
	public boolean isFinishing() {
		// With no context attached the fragment counts as finishing; otherwise the context is cast
		// to Activity.
		if (this.context != null) {
			return ((Activity) this.context).isFinishing();
		}
		return true;
	}

	@Override
	public IKenBaseActivity getThis() {
		return this;
	}

	@Override
	public Application getApplication() {
		// getActivity() returns null when the fragment is detached, so this throws if called then.
		return getActivity().getApplication();
	}
}
