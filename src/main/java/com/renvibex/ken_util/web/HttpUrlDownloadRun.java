/*
 * Downloads one URL, or a list of URLs one after another, into files on a background thread, and
 * reports start, percentage, failure and end through a DownloadCallback posted to a Handler. run
 * calls downloadRun, which calls downloadOne for each entry; downloadOne picks a resume or plain
 * request, and doNewDownload and doDownload stream the body into a ".tmp" file that is renamed to
 * the target path on success. For resumable entries, a ".info" JSON file beside the target keeps
 * the total length and ETag between attempts. The volatile isRun flag is shared by the worker, the
 * posted callbacks and stop, and clearing it ends the whole run.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.text.TextUtils;

import com.renvibex.ken_util.datatype.MyGson;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;
import com.renvibex.ken_util.web.webutil.DownloadCallback;
import com.renvibex.ken_util.web.webutil.DownloadInfo;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 下载线程
 */
public class HttpUrlDownloadRun implements Runnable{

    /** 下载消息集合 **/
    private List<DownloadInfo> downloadInfos;

    /** 下载对象 **/
    private DownloadInfo downloadInfo;

    /** 使用的Handler **/
    private Handler mHandler = new Handler();

    /** 超时时间 **/
    private int timeOut;

    /** 回调接口 **/
    private DownloadCallback downloadCallback;

    /** 当前下载阶段 **/
    private int stage = 0;

    /** 是否执行 **/
    private volatile boolean isRun = true;

    /**
     * 构造方法
     * @param downloadInfos 下载信息集合
     * @param timeOut 超时
     * @param downloadCallback 回调
     */
    public HttpUrlDownloadRun(List<DownloadInfo> downloadInfos, int timeOut, DownloadCallback downloadCallback){
        // Only downloadInfos is set here, so downloadInfo stays null and downloadRun walks the
        // list, using stage as the index of the current entry.
        this.downloadInfos = downloadInfos;
        this.timeOut = timeOut;
        this.downloadCallback = downloadCallback;
    }

    /**
     * Single-entry form that always reports progress, because it passes true for callProgress.
     */
    public HttpUrlDownloadRun(DownloadInfo downloadInfo, int timeOut, DownloadCallback downloadCallback){
        this(downloadInfo, timeOut, downloadCallback, true);
    }

    /**
     * 构造方法
     * @param downloadInfo 下载对象
     * @param timeOut 超时参数
     * @param downloadCallback 回调
     * @param callProgress 是否调用进度
     */
    public HttpUrlDownloadRun(DownloadInfo downloadInfo, int timeOut, DownloadCallback downloadCallback, boolean callProgress){
        // Leaving downloadInfos null makes downloadRun fetch just this entry, with stage left at 0
        // in every callback.
        this.downloadInfo = downloadInfo;
        this.timeOut = timeOut;
        this.downloadCallback = downloadCallback;
        this.callProgress = callProgress;
    }

    /** 当前正在下载进度 **/
    private int progress = 0;
    /** 是否调用进度 **/
    private boolean callProgress = true;

    /**
     * 参数改变执行的run
     */
    private Runnable postProgressRun = new Runnable() {
        // Reads stage and progress when it runs on the Handler thread, not when it was posted, so
        // several posts can report the same newest value. In list mode the stage check drops posts
        // that arrive after the last entry, when stage has already reached downloadInfos.size().
        @Override
        public void run() {
            if(downloadInfo != null){
                HttpUrlDownloadRun.this.downloadCallback.callback(0, stage, progress, null);
            }else if(downloadInfos != null && stage < downloadInfos.size()) {
                HttpUrlDownloadRun.this.downloadCallback.callback(0, stage, progress, null);
            }
        }
    };

    /**
     * The end callback (code 1) is posted after downloadRun returns and is sent only if isRun is
     * still true. A failure in downloadOne or a call to stop has already cleared isRun, so those
     * runs end without it. Clearing the flag afterwards lets HttpUrlDownloadUtil start a new
     * download.
     */
    @Override
    public void run() {
        downloadRun();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isRun)
                    downloadCallback.callback(1, stage, 0, "下载结束");
                isRun = false;
            }
        });
    }

    /**
     * 执行停止方法
     */
    public void stop(){
        // Only clears the flag. The worker notices it between list entries or on the next buffer
        // read in doDownload; in the second case the current item is then reported as failed.
        isRun = false;
    }

    /**
     * 获取当前执行状态
     * @return 是否正在执行
     */
    public boolean isRun(){
        return isRun;
    }

    /**
     * 下载执行
     */
    private void downloadRun(){
        // A single entry takes priority over the list, and stage is not advanced for it.
        if(downloadInfo != null){
            downloadOne(downloadInfo);
            return;
        }
        if(downloadInfos == null)
            return;
        // Stops at the end of the list or once isRun is cleared, which downloadOne does on any
        // failure, so the entries after the first failed one are skipped.
        while (stage < downloadInfos.size() && isRun){
            DownloadInfo downloadInfo = downloadInfos.get(stage);
            downloadOne(downloadInfo);
            stage++;
        }
    }

    /**
     * 下载单个对象
     * @param downloadInfo 下载对象信息
     */
    private void downloadOne(final DownloadInfo downloadInfo){
        Li.i(downloadInfo.getUrl());
        // Captured so that callbacks posted later report this entry's index, even after
        // downloadRun has advanced stage.
        final int nowStage = stage;
        // Code 0 with progress 0 marks the start of this entry.
        if(callProgress){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.callback(0, nowStage, 0, null);
                }
            });
        }
        // isDownload means the body was read to the end; isDownloaded means a response was already
        // handled, so the plain request below must be skipped.
        boolean isDownload = false, isDownloaded = false;
        // The body always goes to pathName + ".tmp" first, so a partial file never takes the
        // target name.
        String saveUri = getTmpUri(downloadInfo.getPathName());
        String bpctInfoUri = null;
        HttpURLConnection connection = null;
        //保证目录存在
        File downloadParent = new File(downloadInfo.getPathName()).getParentFile();
        if(!downloadParent.exists())
            downloadParent.mkdirs();
        //发起下载
        try {
            //使用断点续传
            if(downloadInfo.isUseBPCTDownload()){
                //断点续传下载
                bpctInfoUri = getBpctInfoUri(downloadInfo.getPathName());
                BpctInfo bpctInfo = null;
                File tmpFile = new File(saveUri);
                // Resume is tried only when both a tmp file and a parsable .info file exist;
                // otherwise the plain request below is made.
                if(tmpFile.exists()){
                    bpctInfo = getBpctInfo(bpctInfoUri);
                }
                //能够执行断点续传信息获取
                if(bpctInfo != null){
                    connection = HttpUrlUtil.getConnection(downloadInfo.getUrl(), timeOut);
                    int nowLength = (int) tmpFile.length();
                    // For a 5000-byte tmp file this requests "bytes=5000-"; an empty tmp file
                    // sends no Range header.
                    if(nowLength > 0)
                        connection.addRequestProperty("Range", "bytes=" + nowLength + "-");
                    connection.connect();
                    //服务器不支持断点续传返回 200；服务器支持断点续传返回 206，并带有 ETag。
                    //执行断点续传的各种过程
                    int statusCode = connection.getResponseCode();
                    Li.i("statusCode:" + statusCode);
                    // A 206 is accepted only if the server's ETag matches the saved one. On a
                    // mismatch isDownloaded stays false, so the file is fetched again from the
                    // start.
                    if(statusCode == HttpURLConnection.HTTP_PARTIAL){
                        //执行正常断点续传
                        String nowETag = connection.getHeaderField("ETag");
                        if(TextUtils.equals(bpctInfo.getETag(), nowETag)){
                            Li.i("ETag一致，执行续传下载");
                            int contentLength = bpctInfo.getContentLength();
                            // Appends to the tmp file and counts progress from nowLength against
                            // the total saved in .info, not against this response's length.
                            isDownload = doDownload(connection, saveUri, true, nowLength, contentLength);
                            isDownloaded = true;
                        }else{
                            Li.i("ETag不一致");
                            //重新执行一般下载
                        }
                    }else if(statusCode == HttpURLConnection.HTTP_OK){
                        //直接正常下载
                        Li.i("执行状态码200的一般下载");
                        // A 200 means the whole body is coming, so doNewDownload rewrites .info
                        // and overwrites the tmp file instead of appending to it.
                        isDownload = doNewDownload(connection, downloadInfo, saveUri);
                        isDownloaded = true;
                        //使用一般下载
                    }else if(statusCode == 416){
                        //416,使用一般下载
                    }else{
                        //其他情况状态码不考虑，即默认失败
                        Li.e("statusCode:" + statusCode + ", url:" + downloadInfo.getUrl());
                        HttpUrlUtil.printErrorInfo(connection);
                        // Any other code marks the item as handled with isDownload false, so no
                        // plain retry is made and the item counts as failed.
                        isDownloaded = true;
                    }
                    connection.disconnect();
                }
            }
            //一般下载
            if(!isDownloaded){
                connection = HttpUrlUtil.getConnection(downloadInfo.getUrl(), timeOut);
                connection.connect();
                int statusCode = connection.getResponseCode();
                if(statusCode == HttpURLConnection.HTTP_OK){
                    Li.i("statusCode:" + statusCode);
                    isDownload = doNewDownload(connection, downloadInfo, saveUri);
                }else{
                    Li.e("statusCode:" + statusCode + ", url:" + downloadInfo.getUrl());
                    HttpUrlUtil.printErrorInfo(connection);
                }
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Also covers exits through an exception, which skip the disconnect calls above.
            if(connection != null)
                connection.disconnect();
            //相关处理
            if(downloadInfo.isUseBPCTDownload()){
                //混合处理 已经下载完成，存在tmp，删除完成的tmp，并删除Info
                File tmpFile = new File(saveUri);
                BpctInfo bpctInfo = getBpctInfo(bpctInfoUri);
                // The tmp file is promoted only if its size equals the recorded total, when the
                // server gave one (-1 when it did not). On failure the tmp and ".info" files are
                // kept so the next attempt can resume.
                if(isDownload){
                    if(bpctInfo.getContentLength() >= 0 && bpctInfo.getContentLength() != tmpFile.length()){
                        //长度不一致， 删除不完整的tmp，并进入下载失败
                        if(tmpFile.exists())
                            tmpFile.delete();
                        isDownload = false;
                    }else{
                        //改名tmp
                        if(tmpFile.exists()){
                            File saveFile = new File(downloadInfo.getPathName());
                            if(saveFile.exists())
                                saveFile.delete();
                            tmpFile.renameTo(saveFile);
                        }
                    }
                    // Once the body was read to the end, the .info file is removed even if the
                    // length check failed. The next attempt then starts from scratch instead of
                    // resuming a tmp file that was deleted.
                    File infoFile = new File(bpctInfoUri);
                    infoFile.delete();
                }
            }else{
                //普通处理，将tmp改名为目标名称
                if(isDownload){
                    File tmpFile = new File(saveUri);
                    if(tmpFile.exists()){
                        File saveFile = new File(downloadInfo.getPathName());
                        if(saveFile.exists())
                            saveFile.delete();
                        tmpFile.renameTo(saveFile);
                    }
                }else{
                    // Without resume, a failed or stopped download leaves no tmp file behind.
                    File tmpFile = new File(saveUri);
                    if(tmpFile.exists())
                        tmpFile.delete();
                }
            }
            // Any failure clears isRun, which ends the list loop and suppresses the end callback,
            // and posts code -1 with the URL in the message.
            if(!isDownload){
                isRun = false;
                final String errorInfo = downloadInfo.getUrl() + "下载失败";
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadCallback.callback(-1, nowStage, 0, errorInfo);
                    }
                });
            }
        }
    }

    /**
     * 补充的获取BpctInfo功能
     * @param bpctInfoUri bpctInfo的Uri
     * @return BpctInfo对象
     */
    private BpctInfo getBpctInfo(String bpctInfoUri) {
        // A null path, meaning resume was not attempted, gives null, and so do an empty string
        // from MySDUtil2 and JSON that fails to parse.
        if(bpctInfoUri == null)
            return null;
        String bpctInfoStr = MySDUtil2.loadStringFromSD(bpctInfoUri);
        if(!TextUtils.isEmpty(bpctInfoStr)){
            try{
                return MyGson.gson.fromJson(bpctInfoStr, BpctInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取中间件的uri
     * @param uri 正确的路径
     * @return 中间件路径
     */
    private String getTmpUri(String uri){
        return uri + ".tmp";
    }

    /**
     * 获取存储断点续传参数信息的uri
     * @param uri 正确的路径
     * @return bpctInfo的uri
     */
    private String getBpctInfoUri(String uri){
        return uri + ".info";
    }

    /**
     * 执行一般的下载
     * @param connection 连接对象
     * @param downloadInfo 当前下载信息
     * @param saveUri 保存的uri下载路径
     * @return 下载是否成功
     */
    private boolean doNewDownload(HttpURLConnection connection, DownloadInfo downloadInfo, String saveUri){
        //持久化断点续传的准备
        int contentLength = connection.getContentLength();
        // The .info file is written before any body bytes, so an interrupted transfer leaves
        // behind the length and ETag needed to resume it; contentLength is -1 when the server
        // sends no length.
        if(downloadInfo.isUseBPCTDownload()){
            String ETag = connection.getHeaderField("ETag");
            BpctInfo bpctInfo = new BpctInfo(contentLength, ETag);
            String bpctInfoStr = MyGson.gson.toJson(bpctInfo);
            MySDUtil2.saveStringToSD(bpctInfoStr, getBpctInfoUri(downloadInfo.getPathName()));
        }
        return doDownload(connection, saveUri, false, 0, contentLength);
    }

    /**
     * 执行下载，可以断点续传或者一般下载
     * @param connection 连接对象
     * @param saveUri 保存的uri路径(tmp类)
     * @param isBPCT 是否断点续传
     * @param startProgress 当前开始的进度
     * @param totalSize 对象大小
     * @return 是否下载成功
     */
    private boolean doDownload(HttpURLConnection connection, String saveUri, boolean isBPCT, int startProgress, int totalSize){
        InputStream is = null;
        OutputStream os = null;
        int len;
        boolean error = false;
        byte[] buf = new byte[4096];
        try {
            int nowProgress = startProgress, oldProgress = 0;
            is = new BufferedInputStream(connection.getInputStream());
            // isBPCT selects append mode, so a resumed body continues after the existing bytes and
            // a fresh body truncates the file.
            os = new BufferedOutputStream(new FileOutputStream(saveUri, isBPCT));
            // isRun is checked after each read of up to 4096 bytes, so a stop takes effect within
            // one buffer and marks the transfer as failed.
            while ((len = is.read(buf)) > 0){
                if (!isRun){
                    error = true;
                    break;
                }
                os.write(buf, 0, len);
                // An unknown total size (-1) gives no percentage.
                if(callProgress && totalSize > 0){
                    nowProgress += len;
                    // The 100L product avoids int overflow for sizes above about 21 MB. For
                    // example, 400 bytes already on disk plus 100 just read, out of 1000, gives
                    // 50. Posting only when the percentage changes limits each item to about 100
                    // posts.
                    progress = (int) (nowProgress * 100L / totalSize);
                    if(oldProgress != progress){
                        mHandler.post(postProgressRun);
                        oldProgress = progress;
                    }
                }
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        } finally {
            WebUtil.close(is);
            WebUtil.close(os);
        }
        // A read that reaches end of stream without an exception counts as success; only resumable
        // entries have their size checked afterwards.
        return !error;
    }

    /**
     * Holds the total length (-1 if unknown) and the ETag that are saved as JSON in the .info file
     * and compared when a download resumes.
     */
    private static class BpctInfo{
        private int contentLength;
        private String ETag;

        public BpctInfo(int contentLength, String ETag){
            this.contentLength = contentLength;
            this.ETag = ETag;
        }

        public int getContentLength() {
            return contentLength;
        }

        public void setContentLength(int contentLength) {
            this.contentLength = contentLength;
        }

        public String getETag() {
            return ETag;
        }

        public void setETag(String ETag) {
            this.ETag = ETag;
        }
    }
}
