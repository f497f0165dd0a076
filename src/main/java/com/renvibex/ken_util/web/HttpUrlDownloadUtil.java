/*
 * Implements IDownloadUtil by running at most one HttpUrlDownloadRun at a time on a new thread,
 * for either a single entry or a list. A start while the current run is still active is refused,
 * and stop only signals that run and forgets it.
 */
package com.renvibex.ken_util.web;

import com.renvibex.ken_util.web.webutil.DownloadCallback;
import com.renvibex.ken_util.web.webutil.DownloadInfo;
import com.renvibex.ken_util.web.webutil.IDownloadUtil;

import java.util.List;

/**
 * 基于HttpUrl的下载工具
 */
public class HttpUrlDownloadUtil implements IDownloadUtil {

    /** 默认超时时间(毫秒) **/
    private final int DEFAULT_TIME_OUT = 15000;

    /** 当前的下载run **/
    private HttpUrlDownloadRun currentRun;

    @Override
    public void start(DownloadInfo downloadInfo, int timeOut, DownloadCallback downloadCallback) {
        // When the tool is busy, it answers through the new callback with code 1, the same code a
        // run uses for its end, and starts nothing.
        if(currentRun != null && currentRun.isRun()){
            //任务中，直接返回
            downloadCallback.callback(1, 0, 0, "下载工具使用中");
            return;
        }
        // A zero or negative timeout becomes 15000 ms.
        timeOut = timeOut <= 0 ? DEFAULT_TIME_OUT : timeOut;
        // The run creates its Handler here on the calling thread, so callbacks are delivered on
        // that thread's looper, and that thread needs one.
        currentRun = new HttpUrlDownloadRun(downloadInfo, timeOut, downloadCallback);
        new Thread(currentRun).start();
    }

    @Override
    public void start(List<DownloadInfo> downloadInfos, int timeOut, DownloadCallback downloadCallback) {
        if(currentRun != null && currentRun.isRun()){
            //任务中，直接返回
            downloadCallback.callback(1, 0, 0, "下载工具使用中");
            return;
        }
        timeOut = timeOut <= 0 ? DEFAULT_TIME_OUT : timeOut;
        currentRun = new HttpUrlDownloadRun(downloadInfos, timeOut, downloadCallback);
        new Thread(currentRun).start();
    }

    @Override
    public void stop() {
        if(currentRun != null)
            currentRun.stop();
        // Dropping the reference lets the next start go ahead at once, even while the old thread
        // is still finishing its current read.
        currentRun = null;
    }
}
