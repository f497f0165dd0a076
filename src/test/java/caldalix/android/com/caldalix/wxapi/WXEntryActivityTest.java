/*
 * Checks with Robolectric that the sign-in callback activity finishes itself as soon as it is set
 * up.
 */
package caldalix.android.com.caldalix.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void signInCallbackOpensAndCloses() {
        // isFinishing must already be true once setupActivity has run through create, start and
        // resume.
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }
}
