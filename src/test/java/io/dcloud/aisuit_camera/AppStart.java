package io.dcloud.aisuit_camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the measurement screen for one user in its host, Robolectric, presses Start and
 * prints what the session did. Run it with: mvn -q test -Dtest=AppStart (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Session session = new Session(true);
        System.out.println("measurement server: " + Session.server().getBaseUrl());
        session.launch(System.getProperty("userId", "demo"));
        session.click(R.id.buttonStartTakePhotoes);
        int result = session.runUntilFinished();

        System.out.println("prompts: " + session.prompts());
        for (String line : session.log()) {
            if (line.startsWith("file0.path=")) {
                System.out.println("captured " + line.substring(line.lastIndexOf('/') + 1));
            } else if (line.startsWith("ProcessImage.ret=") || line.startsWith("upload.Response=")
                    || line.startsWith("GetMeasureResult.Response:")) {
                System.out.println(line);
            }
        }
        System.out.println("result code: " + result);
    }
}
