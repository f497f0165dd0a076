package io.dcloud.aisuit_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {

    @Test
    public void fullSessionCapturesTwelveAnglesUploadsThemAndEndsWithResult1() throws Exception {
        Session session = new Session(true);
        session.launch("u1");
        // The notify count adds up over every test on the shared server, so only the rise from
        // this baseline is checked.
        int notifies = Session.server().getNotifyCount();
        session.click(R.id.buttonStartTakePhotoes);

        assertEquals(1, session.runUntilFinished());
        // With nothing queued, CameraStandIn hands out a good frame for each capture, so twelve
        // captures means one per 30-degree step and no retake.
        assertEquals(12, CameraStandIn.captures);
        for (int degree = 0; degree < 360; degree += 30) {
            assertTrue(new File(session.picturesDir(), degree + ".jpg").isFile());
            assertTrue(new File(session.picturesDir(), degree + ".txt").isFile());
        }
        assertEquals(13, new File(Session.serverStorage, "u1").list().length);// 12 uploads and the result
        assertEquals(notifies + 1, Session.server().getNotifyCount());
        assertEquals("success_generate_date", last(session.prompts()));
        // A MediaPlayer reaches the END state on release(), so this holds only if the screen
        // released every prompt player it made.
        assertTrue(session.playersReleased());
    }

    @Test
    public void rejectedFramesAreRetakenAndThreeRetakesAskToCheckTheEnvironment() throws Exception {
        Session session = new Session(true);
        session.launch("u2");
        for (int i = 0; i < 3; i++) {
            // Queued frames are used before any good one, so the first three captures get dark
            // frames.
            CameraStandIn.frames.add(CameraStandIn.darkFrame());
        }
        session.click(R.id.buttonStartTakePhotoes);

        assertEquals(1, session.runUntilFinished());
        // Twelve accepted frames plus the three rejected ones make 15 captures.
        assertEquals(15, CameraStandIn.captures);
        List<String> prompts = session.prompts();
        assertEquals(3, Collections.frequency(prompts, "retake"));
        assertEquals("check_environment", prompts.get(prompts.lastIndexOf("retake") + 1));
        // The rejected frames reach the server as no files: still 12 uploads plus the result.
        assertEquals(13, new File(Session.serverStorage, "u2").list().length);
    }

    @Test
    public void framesThatCannotBeSavedOrReadAreRetaken() throws Exception {
        Session session = new Session(true);
        session.launch("u5");
        File blocked = new File(session.picturesDir(), "0.jpg");
        blocked.delete();
        assertTrue(blocked.mkdirs());// the first frame cannot be written
        CameraStandIn.frames.add(new byte[]{1, 2, 3});// the next is no image
        session.click(R.id.buttonStartTakePhotoes);
        // The blocking directory is removed only once keep_posture has played, so a later write of
        // 0.jpg can succeed.
        session.runUntil(() -> session.prompts().contains("keep_posture"));
        assertTrue(blocked.delete());

        assertEquals(1, session.runUntilFinished());
        // Twelve angles plus the unwritable frame and the unreadable one make 14 captures.
        assertEquals(14, CameraStandIn.captures);
        assertEquals(2, Collections.frequency(session.prompts(), "retake"));
    }

    @Test
    public void unreachableServerEndsTheMeasurementWithResult2() throws Exception {
        Session session = new Session(true);
        session.launch("u6");
        session.click(R.id.buttonStartTakePhotoes);
        // stopServer only drops the server; the next Session's server() starts it again at the
        // kept port, so later tests still reach it.
        session.runUntil(() -> session.prompts().contains("success_take_picture"));
        Session.stopServer();// the twelve uploads are in; the measurement request finds no server

        assertEquals(2, session.runUntilFinished());
        assertEquals("bad_picture", last(session.prompts()));
    }

    @Test
    public void replyThatIsNotOkEndsWithResult2() throws Exception {
        Session session = new Session(true);
        session.launch("");// the server takes no upload without a user
        session.click(R.id.buttonStartTakePhotoes);

        // Without a user the upload reply's msg is not OK, which ends the measurement with 2 just
        // as a missing server does.
        assertEquals(2, session.runUntilFinished());
        assertEquals("bad_picture", last(session.prompts()));
    }

    @Test
    public void backTwiceClosesTheCameraWithResult0() throws Exception {
        Session session = new Session(true);
        session.launch("u3");

        session.click(R.id.buttonReturn);
        // The first press only warns with this toast and leaves the screen open.
        assertEquals("准备返回，再次点击确认返回", ShadowToast.getTextOfLatestToast());
        assertFalse(session.activity.isFinishing());
        session.click(R.id.buttonReturn);

        assertTrue(session.activity.isFinishing());
        assertEquals(0, session.runUntilFinished());
    }

    @Test
    public void backDuringACaptureEndsWhenTheCaptureDoesWithoutBlockingTheScreen() throws Exception {
        Session session = new Session(true);
        session.launch("u7");
        CameraStandIn.hold = new CountDownLatch(1);// the capture's frame comes after the clicks
        session.click(R.id.buttonStartTakePhotoes);
        session.runUntil(() -> CameraStandIn.captures == 1);
        // A screen that waits on its own thread would never get the frame: it is let go after 10 s.
        Thread release = new Thread(() -> {
            try {
                Thread.sleep(10_000);
                ReflectionHelpers.setField(session.activity, "isOtherThreadWorkingEnd", 1);
            } catch (InterruptedException stopped) {
            }
        });
        release.start();

        long start = System.currentTimeMillis();
        session.click(R.id.buttonReturn);
        session.click(R.id.buttonReturn);// the capture's frame still waits for this thread
        // The release thread is stopped before its 10 s pass, then the held frame is let through.
        release.interrupt();
        CameraStandIn.hold.countDown();
        // Both presses must return long before the 10 s release, which they cannot do if the
        // screen waits for the held capture.
        assertTrue(System.currentTimeMillis() - start < 5_000);
        // Right after the second press the screen is not yet finishing; it ends with 0 only as the
        // looper runs on.
        assertFalse(session.activity.isFinishing());
        assertEquals(0, session.runUntilFinished());
    }

    @Test
    public void noCameraPermissionEndsWithResultMinus1() throws Exception {
        // Without the CAMERA permission the screen ends by itself with -1, before any click.
        Session session = new Session(false);
        session.launch("u4");

        assertEquals(-1, session.runUntilFinished());
    }

    /**
     * An empty list throws IndexOutOfBoundsException, which fails the test when no prompt was
     * played.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
