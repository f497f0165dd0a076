/*
 * Thin subclass of BaseWebConnection. doRequest passes every argument straight to the parent, and
 * addHeaderParms is the shared step that adds a form-urlencoded Content-Type header to a caller's
 * header list.
 */
package io.dcloud.aisuit_camera.web;

import android.content.Context;

import com.renvibex.ken_util.web.BaseWebConnection;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebCallback;

import java.util.List;

public class RequestUtil extends BaseWebConnection {
    private Context mContext;

    public RequestUtil(Context context) {
        mContext = context;
    }

    @Override
    public void doRequest(Context context, String urlInfo, RequestProperty.RequestMethod method, List<RequestParm> cookieParms, List<RequestParm> headerParms, List<RequestParm> bodyParms, int readTime, WebCallback webCallback) {
        super.doRequest(context, urlInfo, method, cookieParms, headerParms, bodyParms, readTime, webCallback);
    }

    /**
     * Appends to the passed list in place, so the list must be non-null and modifiable; calling it
     * twice adds the header twice.
     */
    public static void addHeaderParms(Context context, List<RequestParm> headerParms) {
        headerParms.add(new RequestParm("Content-Type", "application/x-www-form-urlencoded"));
    }
}
