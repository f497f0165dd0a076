/*
 * Robolectric tests check that Camera2Activity hosts MyCamera2BasicFragment in fl_camera2, sized
 * to a 3:4 frame as wide as the screen, that it delivers a captured frame through the fragment's
 * capture listener, and that it re-adds the fragment after recreation. The capture tests share
 * state through static fields of CameraStandIn. cameraWithAFrame resets that state and queues one
 * frame, then the activity is set up. takePicture then starts the preview, waits for it, captures,
 * and returns the listener events in the order they arrived.
 */
package com.renvibex.ken_util.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.fragment.MyCamera2BasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.dcloud.aisuit_camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {

    @Test
    public void showsCameraFragmentInA3To4FrameAsWideAsTheScreen() {
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        // Runs whatever the setup posted to the main looper, so the asserts below see the finished
        // layout and fragment.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_camera2) instanceof MyCamera2BasicFragment);
        View frame = activity.findViewById(R.id.fl_camera2);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, frame.getLayoutParams().width);
        // The height is width * 4 / 3 in integer arithmetic, so the fraction is dropped: a
        // 320-pixel-wide screen gives 426.
        assertEquals(width * 4 / 3, frame.getLayoutParams().height);
    }

    /** A camera whose next capture gives the returned frame. */
    private static byte[] cameraWithAFrame() {
        // Grants CAMERA and registers camera id "0", with default characteristics, in the shadow
        // CameraManager, so the system reports exactly one camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The reset clears frames and flags left by earlier tests. The frame is then queued, so
        // the next capture yields this exact array and the caller can compare by content.
        CameraStandIn.reset();
        byte[] frame = CameraStandIn.goodFrame();
        CameraStandIn.frames.add(frame);
        return frame;
    }

    /** Starts the preview of the fragment in fl_camera2, takes a picture and returns what its listener heard. */
    private static List<Object> takePicture(Camera2Activity activity) throws Exception {
        // The cast relies on the fragment under fl_camera2 being a MyCamera2BasicFragment, as the
        // first test asserts.
        MyCamera2BasicFragment fragment = (MyCamera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.fl_camera2);
        List<Object> events = new ArrayList<>();
        // Only onCaptureCompleted counts this latch down, so it opens once the capture ends. The
        // events list keeps the arrival order, so the image bytes can be checked to come before
        // completion.
        CountDownLatch completed = new CountDownLatch(1);
        fragment.setOnCameraCaptureListener(new MyCamera2BasicFragment.OnCameraCaptureListener() {
            @Override
            public void onImageAvailable(byte[] bytes) {
                events.add(bytes);
            }

            @Override
            public void onCaptureCompleted() {
                events.add("completed");
                completed.countDown();
            }
        });
        // A Robolectric SurfaceView never creates a real surface, so the test fires surfaceCreated
        // itself on every registered callback. It walks a copy so that a callback changing the
        // list does not break the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) fragment.getView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The preview may start asynchronously, so this polls the previewing flag every 5 ms for
        // up to 10 seconds instead of asserting at once.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!CameraStandIn.previewing && System.nanoTime() < deadline) {
            Thread.sleep(5);
        }
        // Failing here, before the capture, tells a preview that never started apart from a
        // capture that never finished.
        assertTrue(CameraStandIn.previewing);

        activity.takePicture();
        // The wait is bounded: a capture that never completes fails the test after 10 seconds
        // instead of hanging it.
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void takePictureDeliversTheJpegThenCompletesAndUnlockFocusResumesThePreview() throws Exception {
        byte[] frame = cameraWithAFrame();
        Camera2Activity activity = Robolectric.setupActivity(Camera2Activity.class);
        ShadowLooper.idleMainLooper();

        List<Object> events = takePicture(activity);
        // Exactly two events are expected: the queued JPEG bytes first, then completion. An extra
        // or repeated callback changes the count.
        assertEquals(2, events.size());
        assertArrayEquals(frame, (byte[]) events.get(0));
        assertEquals("completed", events.get(1));
        // The preview is stopped after the capture, and only the unlockFocus call below starts it
        // again.
        assertFalse(CameraStandIn.previewing);

        activity.unlockFocus();
        assertTrue(CameraStandIn.previewing);
    }

    @Test
    public void recreatedScreenAddsTheCameraFragmentAgain() throws Exception {
        byte[] frame = cameraWithAFrame();
        ActivityController<Camera2Activity> controller = Robolectric.buildActivity(Camera2Activity.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate tears the activity down and builds a new instance. Idling again lets that
        // instance finish setup before it is inspected.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        Camera2Activity activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_camera2) instanceof MyCamera2BasicFragment);
        // The fragment added to the new instance must still capture, and it must return the frame
        // queued before recreation.
        assertArrayEquals(frame, (byte[]) takePicture(activity).get(0));
    }
}
