/*
 * Wraps UploadImageUtil3 so every image upload carries the form-urlencoded Content-Type header.
 * doUpload puts the header into the caller's list and then delegates with all other arguments
 * unchanged.
 */
package io.dcloud.aisuit_camera.web;

import android.app.Activity;

import com.renvibex.ken_util.web.UploadImageUtil3;
import com.renvibex.ken_util.web.webutil.RequestParm;

import java.util.ArrayList;
import java.util.List;

public class UploadImageUtil extends UploadImageUtil3 {
    public UploadImageUtil(Activity context) {
        super(context);
    }

    @Override
    public void doUpload(String url, List<RequestParm> headerParms, List<RequestParm> stringParms, List<RequestParm> uploadParms, int width, int height, ImageUploadCallBack imageUploadCallBack) {
        // The list is created here because addHeaderParms writes into it and would fail on null.
        if (headerParms == null) {
            headerParms = new ArrayList<>();
        }
        RequestUtil.addHeaderParms(mContext, headerParms);
        super.doUpload(url, headerParms, stringParms, uploadParms, width, height, imageUploadCallBack);
    }
}
