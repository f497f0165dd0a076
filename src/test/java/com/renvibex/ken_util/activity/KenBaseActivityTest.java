package com.renvibex.ken_util.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renvibex.ken_util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KenBaseActivityTest {

    @Test
    public void progressDialogShowsMessageAndSpinnerThenGoes() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);

        activity.showProgressDialog("上传中");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("上传中", ((TextView) dialog.findViewById(R.id.tv_my_progress_dialog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.avi).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_my_progress_dialog).getVisibility());

        activity.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
