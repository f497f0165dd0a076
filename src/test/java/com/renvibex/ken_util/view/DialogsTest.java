/*
 * Robolectric tests of the library's dialogs, built over a plain activity and checked through
 * their views, window attributes and the main looper. idle advances the paused main looper by a
 * set span, so posted tip changes and slide animations run at known times. The tests cover a
 * progress dialog showing an image, a text progress dialog cycling tips across a dismiss and a
 * reshow, full-screen and bottom dialogs, and an InsertDialog panel that slides in and is hidden
 * by a tap on its backdrop.
 */
package com.renvibex.ken_util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvibex.ken_util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A created, started and resumed activity, whose window the dialogs attach to.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due in that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void progressDialogShowsAnImageInsteadOfTheSpinner() {
        // Given a drawable resource, the dialog hides its animated indicator and shows the image
        // instead.
        MyProgressDialog dialog = new MyProgressDialog(activity, R.style.CustomProgressDialog, android.R.drawable.ic_menu_camera);
        dialog.setMessage("wait");
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.avi).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_my_progress_dialog).getVisibility());
        assertEquals("wait", ((TextView) dialog.findViewById(R.id.tv_my_progress_dialog)).getText().toString());
    }

    @Test
    public void txtProgressDialogCyclesItsTipsOnceAfterAQuickReshow() {
        MyTxtProgressDialog dialog = new MyTxtProgressDialog(activity);
        TextView tips = dialog.findViewById(R.id.tv_my_progress_dialog_tips);
        dialog.setMessage("saving");
        dialog.setTips("a", "b", "c");
        dialog.show();
        assertEquals("saving", ((TextView) dialog.findViewById(R.id.tv_my_progress_dialog_message)).getText().toString());
        // The first tip is shown as soon as the dialog appears, and the next one 500 ms later.
        assertEquals("a", tips.getText().toString());
        idle(500);
        assertEquals("b", tips.getText().toString());

        // Timeline from the first show: the tip becomes "b" at 500, the dismiss is at 500, and the
        // reshow is at 700. At 1000 the old queued change would have fired, but the tip stays "b",
        // so the reshow neither restarted at "a" nor kept the old task. Its own change comes at
        // 700 + 500 = 1200, giving "c".
        dialog.dismiss();
        idle(200);
        dialog.show();
        idle(300);// the tip queued before the dismiss is gone
        assertEquals("b", tips.getText().toString());
        idle(200);
        assertEquals("c", tips.getText().toString());
        idle(500);
        // After the last tip the cycle wraps back to the first.
        assertEquals("a", tips.getText().toString());
    }

    @Test
    public void customDialogsFillTheScreenAndSitAtTheBottom() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        CustomDialog dialog = new CustomDialog(activity, R.layout.view_my_txt_progress_dialog);
        // These two calls set the window width and height to the display's pixel size.
        dialog.setFillScreenWidth(activity);
        dialog.setFillScreenHeight(activity);
        assertEquals(width, dialog.getWindow().getAttributes().width);
        assertEquals(height, dialog.getWindow().getAttributes().height);
        // The layout passed to the constructor becomes the dialog's content.
        assertTrue(dialog.findViewById(R.id.tv_my_progress_dialog_tips) instanceof TextView);

        CustomBottomDialog bottom = new CustomBottomDialog(activity, R.layout.view_my_txt_progress_dialog);
        // The bottom dialog sets bottom gravity and full screen width in its constructor, with no
        // extra calls.
        assertEquals(Gravity.BOTTOM, bottom.getWindow().getAttributes().gravity);
        assertEquals(width, bottom.getWindow().getAttributes().width);
        assertTrue(bottom.findViewById(R.id.tv_my_progress_dialog_message) instanceof TextView);
    }

    @Test
    public void insertDialogSlidesInAndATapOnTheBackdropHidesIt() {
        InsertDialog insertDialog = new InsertDialog(activity);
        TextView panel = new TextView(activity);
        // A panel 100 px tall, so the hidden and shown scroll offsets are 100 and 0.
        panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        insertDialog.setContentView(panel);
        List<Boolean> told = new ArrayList<>();
        insertDialog.setOnShowChangeListener(told::add);
        activity.setContentView(insertDialog);
        // Runs the pending layout, so the panel has its size before the checks.
        idle(0);
        // The dialog holds the backdrop as its first child and the sliding content as its second.
        View backdrop = insertDialog.getChildAt(0);
        View content = insertDialog.getChildAt(1);
        assertFalse(insertDialog.isShowing());
        // While hidden, the content is scrolled down by the panel's height, which moves the panel
        // out of view.
        assertEquals(100, content.getScrollY());

        insertDialog.scrollShow();
        // 400 ms is enough for the slide to finish.
        idle(400);
        assertTrue(insertDialog.isShowing());
        assertEquals(0, content.getScrollY());
        // The listener's latest call reports the shown state.
        assertEquals(Boolean.TRUE, told.get(told.size() - 1));

        // A tap on the backdrop slides the panel out, hides the backdrop and reports false.
        backdrop.performClick();
        idle(400);
        assertFalse(insertDialog.isShowing());
        assertEquals(View.GONE, backdrop.getVisibility());
        assertEquals(100, content.getScrollY());
        assertEquals(Boolean.FALSE, told.get(told.size() - 1));

        // show, unlike scrollShow, takes effect without running the looper.
        insertDialog.show();
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(1f, backdrop.getAlpha(), 0f);// faded out by the slide, shown again in full
    }
}
