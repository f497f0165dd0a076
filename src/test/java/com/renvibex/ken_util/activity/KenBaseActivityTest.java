/*
 * Robolectric tests cover the library's base screen helpers, using Camera2Activity as a concrete
 * screen and two nested classes for the fragment side. They check the shared Toast, view lookup,
 * the progress dialog's show, hide and dismiss cycle and its double-back cancel, and the extras
 * key each toActivity overload writes. They also check result setting, routing of a fragment's
 * result to its screen, the order of fragment visibility hooks, the delayed soft keyboard, status
 * bar tinting, and that saved state carries no fragment state. Each test builds its own activity.
 */
package com.renvibex.ken_util.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.fragment.KenBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KenBaseActivityTest {

    /** An app screen on the fragment base, which the library leaves to its users. */
    public static class FragmentScreen extends KenBaseFragmentActivity {
        /**
         * Each result is recorded as a flat pair, request code then result code, so indexes 0 and
         * 1 hold the first result.
         */
        final List<Integer> fragmentResults = new ArrayList<>();

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            fragmentResults.add(requestCode);
            fragmentResults.add(resultCode);
        }
    }

    /** An app fragment on the library's base, recording its hooks. */
    public static class Page extends KenBaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare TextView is enough view for the page to attach and for its hooks to fire.
            return new TextView(getContext());
        }

        @Override
        protected void onVisible() {
            // Each hook appends a marker, so a test can compare the whole call order as one
            // string.
            calls.add("visible");
        }

        @Override
        protected void onInvisible() {
            calls.add("invisible");
        }

        @Override
        protected void doUpdate() {
            calls.add("update");
        }
    }

    private static FragmentScreen screenWith(Page page) {
        FragmentScreen screen = Robolectric.setupActivity(FragmentScreen.class);
        // commitNow attaches the page synchronously into the content view, so its view exists and
        // its hooks have run when this returns.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return screen;
    }

    @Test
    public void oneToastIsReusedAndViewsAreLookedUp() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);

        // The second printn reuses the first Toast object and only swaps its text, which
        // assertSame checks.
        activity.printn("first");
        android.widget.Toast first = ShadowToast.getLatestToast();
        activity.printn("second");
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());

        // $ returns the view already typed for the caller, here as a Button, and it is the same
        // object findViewById returns.
        Button back = activity.$(R.id.buttonReturn);
        assertSame(activity.findViewById(R.id.buttonReturn), back);
        activity.setVisibility(back, View.GONE);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void progressDialogShowsMessageAndSpinnerThenGoes() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);

        activity.showProgressDialog("上传中");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This overload puts the message in tv_my_progress_dialog, shows the avi spinner and hides
        // the iv_my_progress_dialog image.
        assertEquals("上传中", ((TextView) dialog.findViewById(R.id.tv_my_progress_dialog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.avi).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_my_progress_dialog).getVisibility());
        // setUploadProgress writes straight into the pb bar, and setProgressVisivility(false) sets
        // that bar to GONE.
        activity.setUploadProgress(40);
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        activity.setProgressVisivility(false);
        assertEquals(View.GONE, dialog.findViewById(R.id.pb).getVisibility());

        // Hiding keeps the dialog object, so the next show reuses it. Dismissing drops it, so the
        // show after that builds a new dialog.
        activity.hideProgressDialog();
        assertFalse(dialog.isShowing());
        activity.showProgressDialog("again");
        assertSame(dialog, ShadowDialog.getLatestDialog());// hidden, not dropped

        activity.dismissProgressDialog();
        assertFalse(dialog.isShowing());
        activity.showProgressDialog();
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void backTwiceOnTheProgressDialogCancelsAndFinishes() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        activity.showProgressDialog("loading");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The first back press only shows a toast and leaves both the dialog and the screen up.
        // The second press closes the dialog and finishes the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次取消加载", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toActivityPutsEachPayloadUnderItsKey() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        ShadowActivity shadow = shadowOf(activity);

        // Each overload stores its payload under a fixed key named after its kind: "String",
        // "Serializable" or "Parcelable", or "Mode" for an int.
        activity.toActivity(Camera2Activity.class, "text");
        assertEquals("text", shadow.getNextStartedActivity().getStringExtra("String"));
        // The cast selects the Serializable overload; a bare 42 would pick the int overload and
        // write "Mode" instead.
        activity.toActivity(Camera2Activity.class, (java.io.Serializable) 42);
        assertEquals(42, shadow.getNextStartedActivity().getSerializableExtra("Serializable"));
        activity.toActivity(Camera2Activity.class, new Intent("p"));
        assertEquals("p", ((Intent) shadow.getNextStartedActivity().getParcelableExtra("Parcelable")).getAction());
        activity.toActivity(Camera2Activity.class, 3);
        assertEquals(3, shadow.getNextStartedActivity().getIntExtra("Mode", 0));
        Bundle bundle = new Bundle();
        bundle.putString("own", "value");
        // This overload merges the caller's bundle with the string extra. A mode of 0 writes no
        // "Mode" key.
        activity.toActivity(Camera2Activity.class, null, null, bundle, "s", 0);
        Intent both = shadow.getNextStartedActivity();
        assertEquals("value", both.getStringExtra("own"));
        assertEquals("s", both.getStringExtra("String"));
        assertFalse(both.hasExtra("Mode"));// mode 0 writes no key
        // With no payload the intent carries no extras at all, so getExtras is null rather than an
        // empty bundle.
        activity.toActivity(Camera2Activity.class);
        assertNull(shadow.getNextStartedActivity().getExtras());

        // A leading int makes this a start for result with that request code, and the payload keys
        // stay the same.
        activity.toActivity(5, Camera2Activity.class, "r");
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        assertEquals("r", forResult.intent.getStringExtra("String"));
    }

    @Test
    public void backResultSetsOkWithTheValueAndEndFinishes() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);

        // backResult only sets RESULT_OK and the result intent. backResultEnd does the same and
        // then also finishes the screen.
        activity.backResult("kept");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("kept", shadowOf(activity).getResultIntent().getStringExtra("String"));
        assertFalse(activity.isFinishing());

        // The cast selects the Serializable overload, so the value is stored under "Serializable".
        activity.backResultEnd((java.io.Serializable) 7);
        assertEquals(7, shadowOf(activity).getResultIntent().getSerializableExtra("Serializable"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentStartsForResultAndTheResultReachesTheScreen() {
        Page page = new Page();
        FragmentScreen screen = screenWith(page);

        // The page starts the activity through its host, so the request appears on the screen's
        // shadow with code 9.
        page.toActivity(9, Camera2Activity.class, "from page");
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("from page", started.intent.getStringExtra("String"));
        // The result fed back to the screen must reach onFragmentResult carrying the page's code 9
        // and RESULT_OK.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        assertEquals(9, (int) screen.fragmentResults.get(0));
        assertEquals(Activity.RESULT_OK, (int) screen.fragmentResults.get(1));
    }

    @Test
    public void fragmentHooksFollowVisibilityAndDeferTheUpdate() {
        Page page = new Page();
        // Called before the page has a view, the update records nothing. It runs only once the
        // page is attached.
        page.onInfoUpdate();// before its view exists: deferred
        assertTrue(page.calls.isEmpty());

        screenWith(page);
        // Attaching runs the deferred update first, then onVisible.
        assertEquals("[update, visible]", page.calls.toString());

        // Hiding fires onInvisible. Once the view exists, an update runs at once even while the
        // page is hidden.
        page.setUserVisibleHint(false);
        page.onInfoUpdate();
        assertEquals("[update, visible, invisible, update]", page.calls.toString());
    }

    @Test
    public void keyboardIsShownAfterTheDelayAndHidden() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = activity.findViewById(R.id.buttonReturn);
        boolean[] changed = {false};
        // The flag must stay false throughout, because the window height never changes under
        // Robolectric.
        activity.addOnKeyboardChangeListener(show -> changed[0] = true);

        // showKeyboard posts its work with a delay, so the keyboard is not up until the looper
        // advances 200 ms.
        activity.showKeyboard(target);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // hideKeyboard acts at once, without any idling of the looper.
        activity.hideKeyboard(target);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // The window still fills the screen, so no keyboard is seen by its height.
        assertFalse(activity.keyboardIsShow());
        assertFalse(changed[0]);
    }

    @Test
    public void statusBarIsMadeTranslucentAndTinted() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        // setTranslucentNavigation must set FLAG_TRANSLUCENT_STATUS on the window attributes.
        activity.setTranslucentNavigation();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        activity.setTintColorResource(android.R.color.holo_red_dark);
        // The tint view is taken as the decor's last child; its background holds the resolved
        // color, not the resource id.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, tint.getVisibility());
        assertEquals(activity.getColor(android.R.color.holo_red_dark), ((ColorDrawable) tint.getBackground()).getColor());
        // The tint height must equal the platform status_bar_height dimension, looked up by name
        // in the "android" package.
        int statusBarHeight = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBarHeight, tint.getLayoutParams().height);
    }

    @Test
    public void savedStateCarriesNoFragments() {
        ActivityController<Camera2Activity> camera = Robolectric.buildActivity(Camera2Activity.class).setup();
        ShadowLooper.idleMainLooper();
        Bundle saved = new Bundle();
        // Neither the framework key nor, for the support base, the support key is saved, even
        // though a fragment was added.
        camera.saveInstanceState(saved);
        assertFalse(saved.containsKey("android:fragments"));

        ActivityController<FragmentScreen> screen = Robolectric.buildActivity(FragmentScreen.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Page()).commitNow();
        Bundle savedScreen = new Bundle();
        screen.saveInstanceState(savedScreen);
        assertFalse(savedScreen.containsKey("android:support:fragments"));
    }
}
