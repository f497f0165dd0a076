package caldalix.android.com.caldalix.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 此文件不建议移到wxapi以外的目录下
 *
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
