package com.renvibex.ken_util.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.fragment.MyCamera2BasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {

    @Test
    public void showsCameraFragmentInA3To4FrameAsWideAsTheScreen() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        ShadowLooper.idleMainLooper();

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fl_camera2);
        assertTrue(fragment instanceof MyCamera2BasicFragment);
        View frame = activity.findViewById(R.id.fl_camera2);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, frame.getLayoutParams().width);
        assertEquals(width * 4 / 3, frame.getLayoutParams().height);
    }
}
