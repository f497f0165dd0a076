package io.dcloud.aisuit_camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import measurementserver.MeasurementServer;

/**
 * Runs the app's measurement screen in its host, Robolectric, the way a device would: the server
 * stand-in on 127.0.0.1 behind the aisuit.host setting, mounted external storage, camera "0", prompts
 * of 100 ms, and the preview surface reported by the SurfaceHolder. Used by the tests and AppStart.
 */
public class Session {

    private static MeasurementServer server;
    /** Kept, so a server started again answers at the address the app read once. */
    private static int port;
    public static File serverStorage;

    private final Map<Integer, String> rawNames = new HashMap<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    public Camera2Activity activity;

    public Session(boolean cameraPermission) throws IOException, IllegalAccessException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        if (cameraPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            rawNames.put(id, field.getName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(shadow);
            }
        });
        CameraStandIn.reset();
    }

    /** The server stand-in, started once per run, with the app's host setting pointed at it. */
    public static synchronized MeasurementServer server() throws IOException {
        if (server == null) {
            serverStorage = Files.createTempDirectory("measurement-server").toFile();
            server = new MeasurementServer(port, serverStorage);
            port = URI.create(server.getBaseUrl()).getPort();
            System.setProperty("aisuit.host", server.getBaseUrl());
        }
        return server;
    }

    /** Stops the server stand-in; the next server() starts it again at the same address. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Launches the screen for the user and lets its surface appear. */
    public Camera2Activity launch(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Camera2Activity.class).putExtra("userId", userId);
        activity = Robolectric.buildActivity(Camera2Activity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.surface_view_camera2_activity)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 240, 320);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Drives the main looper until the condition holds. */
    public void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the session did not get there; prompts so far: " + prompts());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** Drives the main looper until the screen finishes; returns its result code. */
    public int runUntilFinished() throws InterruptedException {
        runUntil(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    /** The prompts played, in order. */
    public List<String> prompts() {
        List<String> prompts = new ArrayList<>();
        synchronized (players) {
            for (ShadowMediaPlayer player : players) {
                if (player.getSourceResId() != 0) {
                    prompts.add(rawNames.get(player.getSourceResId()));
                }
            }
        }
        return prompts;
    }

    /** Whether every player made for a prompt has been released. */
    public boolean playersReleased() {
        synchronized (players) {
            for (ShadowMediaPlayer player : players) {
                if (player.getState() != ShadowMediaPlayer.State.END) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The app's own debug log in its external Pictures folder. */
    public List<String> log() throws IOException {
        return Files.readAllLines(new File(picturesDir(), "ck.txt").toPath());
    }

    public File picturesDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * A device's player answers isPlaying() from its native state on every call; Robolectric's reads
     * a plain field that a compiled busy-wait may read once. The fence makes each call read afresh.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowPromptPlayer extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected boolean isPlaying() {
            VarHandle.fullFence();
            return super.isPlaying();
        }
    }
}
