/*
 * Robolectric tests cover CrashApplication, which must be the test application for the casts to
 * work. One test checks that an uncaught exception on a background thread leaves exactly one crash
 * file holding the version and the stack trace. The other drives the activity registry: its top
 * and previous entries, index lookup by class, unwinding to a single-task activity, removal and
 * finishAll.
 */
package com.renvibex.ken_util.crash_exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.renvibex.ken_util.activity.Camera2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import caldalix.android.com.caldalix.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

    @Test
    public void uncaughtExceptionLeavesACrashFile() throws Exception {
        // External storage is reported as mounted before the crash, so the handler has a mounted
        // volume to write under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();

        // The thread dies of an uncaught exception, which goes to the process's default handler.
        // join makes sure the file is written before it is read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();

        File[] files = new File(app.getCrashPath()).listFiles();
        // Exactly one file must be in the crash path, so a second write, or a file left by another
        // test, would fail this.
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(log.contains("versionCode=100"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void registryFindsTheTopAndReturnsToASingleTaskActivity() {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        Camera2Activity bottom = Robolectric.setupActivity(Camera2Activity.class);
        Activity middle = Robolectric.setupActivity(Activity.class);
        Activity top = Robolectric.setupActivity(Activity.class);
        // Entries are indexed in the order added, bottom at 0 and top at 2. For Activity.class the
        // lookup returns 2, the top match, and an absent class gives -1.
        app.addActivity(bottom);
        app.addActivity(middle);
        app.addActivity(top);

        assertSame(top, app.getNowActivity());
        assertSame(middle, app.getPreviousActivity());
        assertEquals(0, app.findTaskActivity(Camera2Activity.class));
        assertEquals(2, app.findTaskActivity(Activity.class));
        assertEquals(-1, app.findTaskActivity(WXEntryActivity.class));

        // The class is already at index 0, so every entry above it finishes and nothing new is
        // started.
        app.toSingleTaskActivity(1, Camera2Activity.class, null, bottom);
        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertFalse(bottom.isFinishing());
        assertNull(shadowOf(bottom).getNextStartedActivityForResult());

        // The class is not in the registry, so it is started for result from the given activity
        // with code 7.
        app.toSingleTaskActivity(7, WXEntryActivity.class, null, bottom);
        ShadowActivity.IntentForResult started = shadowOf(bottom).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(WXEntryActivity.class.getName(), started.intent.getComponent().getClassName());

        app.removeActivity(top);
        app.removeActivity(middle);
        assertSame(bottom, app.getNowActivity());
        // With one entry left there is no previous activity, so this is null. finishAll then
        // finishes the remaining bottom entry.
        assertNull(app.getPreviousActivity());
        app.finishAll();
        assertTrue(bottom.isFinishing());
    }
}
