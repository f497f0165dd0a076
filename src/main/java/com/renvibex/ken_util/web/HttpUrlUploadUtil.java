/*
 * Runs one upload at a time by wrapping each request in an HttpUrlUploadRun started on a new
 * thread. The Handler passed to each run is created on the thread that constructs this class, so
 * that thread needs a Looper. start() refuses while the current run reports isRun(). stop() asks
 * the run to stop and forgets it, so a later start() can go ahead.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;

import com.renvibex.ken_util.web.webutil.IUploadUtil;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.UploadCallback;

import java.util.List;

public class HttpUrlUploadUtil implements IUploadUtil {

    private HttpUrlUploadRun currentRun;
    private Handler mHandler = new Handler();

    @Override
    public void start(String uploadUrl, List<RequestParm> headerParms, List<RequestParm> stringParms,
                      List<RequestParm> uploadParms, int maxFlow, int timeOut, UploadCallback uploadCallback) {
        // A busy tool reports case -1 with progress 0 straight to the caller, on the calling
        // thread.
        if (currentRun != null && currentRun.isRun()) {
            uploadCallback.callback(-1, 0, "上传工具正在使用中");
            return;
        }
        HttpUrlUploadRun httpClientUploadRun = new HttpUrlUploadRun(mHandler, uploadCallback,
                uploadUrl, headerParms, stringParms, uploadParms, maxFlow, timeOut);
        currentRun = httpClientUploadRun;
        Thread thread = new Thread(httpClientUploadRun);
        thread.start();
    }

    @Override
    public void stop() {
        if (currentRun != null) {
            currentRun.stopUpload();
        }
        currentRun = null;
    }
}
