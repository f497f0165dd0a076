/*
 * Stand-in for the WeChat sign-in SDK's callback activity (a sign-in service, not rebuilt): it
 * finishes as soon as it is opened, so the callback runs and reports no sign-in.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
