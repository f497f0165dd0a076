/*
 * Robolectric checks of several helpers, run on a paused main looper whose clock the tests move by
 * hand. One test checks the log entries that long and null messages produce. One checks a finite
 * and an endless CountDownUtil against the clock, and that finishing the activity stops the ticks.
 * The last checks that SDK16.postOnAnimation waits for a frame and that BaseSwipListAdapter allows
 * swiping by default.
 */
package com.renvibex.ken_util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvibex.ken_util.activity.Camera2Activity;
import com.renvibex.ken_util.image.view.zoom.SDK16;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.swipemenulistview.BaseSwipListAdapter;
import com.renvibex.ken_util.thread.CountDownUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms milliseconds of fake time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Collects the messages logged under the given tag, in order.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void longLogsArePrintedInChunksOf4000() {
        Li.i(repeat('a', 9000));
        Li.i(null);
        Li.j("j");
        Li.k("k");
        List<String> info = logged("info");
        // The test expects six entries: 9000 characters split at 4000 give three (4000, 4000,
        // 1000), then one for null, then one each for j and k.
        assertEquals(6, info.size());
        assertEquals("-^o^------->" + repeat('a', 4000), info.get(0));
        assertEquals("-^o^------->" + repeat('a', 1000), info.get(2));
        assertEquals("-^o^------->null", info.get(3));
        assertEquals("@@@------->j", info.get(4));
        assertEquals("@@@debug------->k", info.get(5));

        Li.e(repeat('e', 8001));
        Li.e(null);
        List<String> errors = logged("info=====----->");
        // 8001 characters give three entries (4000, 4000, 1) and null adds one, for four.
        assertEquals(4, errors.size());
        assertEquals(repeat('e', 4000), errors.get(0));
        assertEquals("e", errors.get(2));
        assertEquals("info==null", errors.get(3));
    }

    @Test
    public void countDownTicksOnTheUiThreadAndStopsWithItsScreen() {
        Camera2Activity screen = Robolectric.setupActivity(Camera2Activity.class);
        List<Integer> counts = new ArrayList<>();
        // Counts down from 3 every 1000 ms; each tick hands the remaining count to counts.
        CountDownUtil finite = new CountDownUtil(3, 1000, screen, counts::add);
        finite.start();
        idle(999);
        // Nothing may arrive before a full interval: at 999 ms there is no tick yet.
        assertTrue(counts.isEmpty());
        assertFalse(finite.isEnd());
        idle(1);
        idle(5000);
        // The ticks at 1000, 2000 and 3000 ms deliver 2, 1 and 0, after which the countdown has
        // ended.
        assertEquals(Arrays.asList(2, 1, 0), counts);
        assertTrue(finite.isEnd());

        counts.clear();
        CountDownUtil ticker = new CountDownUtil(true, 500, screen, counts::add);
        ticker.start();
        idle(1500);
        // The endless form delivers 1 every 500 ms, so 1500 ms gives three ticks.
        assertEquals(Arrays.asList(1, 1, 1), counts);
        ticker.end();
        assertTrue(ticker.isEnd());
        idle(1500);
        // After end, no more ticks arrive.
        assertEquals(3, counts.size());

        ticker.start();
        screen.finish();
        idle(1500);
        assertEquals(3, counts.size());
        // After a restart, finishing the activity alone stops the ticker, and no tick comes
        // through.
        assertTrue(ticker.isEnd());
    }

    @Test
    public void postOnAnimationRunsOnTheNextFrameAndRowsSwipeByDefault() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        activity.setContentView(view);
        boolean[] ran = {false};
        SDK16.postOnAnimation(view, () -> ran[0] = true);
        // Posting does not run the action right away.
        assertFalse(ran[0]);
        idle(20);
        // 20 ms of idle covers the next frame, which runs the action.
        assertTrue(ran[0]);

        BaseSwipListAdapter adapter = new BaseSwipListAdapter() {
            public int getCount() {
                return 2;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertTrue(adapter.getSwipEnableByPosition(0));
        // With no override, every position can be swiped.
        assertTrue(adapter.getSwipEnableByPosition(1));
    }
}
