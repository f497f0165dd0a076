/*
 * Uploads string fields and files as one multipart/form-data POST, reporting progress and the
 * result through UploadCallback on the Handler's thread. doUpload first builds every part's header
 * bytes and adds their lengths, each file's length and the closing marker into totalSize. If the
 * total exceeds maxFlow it reports code -2 and stops; otherwise it streams the parts and calls
 * callProgress as bytes go out. The codes are 0 for progress with a percent, 1 for success with
 * the response text, -1 for failure with errorInfo and -2 for too large. stopUpload clears isRun
 * from another thread, which ends the file loop and suppresses the success and failure callbacks.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.UploadCallback;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传的运行线程
 *
 */
public class HttpUrlUploadRun implements Runnable {
    private UploadCallback uploadCallback;
    private Handler mHandler;
    private List<RequestParm> uploadParms;
    private List<RequestParm> stringParms;
    private List<RequestParm> headerParms;

    private String uploadUrl;
    private int timeOut;
    private int maxFlow;

    /** 是否运行 */
    private volatile boolean isRun = true;

    /** 真实的错误信息 */
    private String errorInfo = null;

    /** 总大小 */
    private long totalSize = 0L;
    /** 当前上传大小 */
    private long nowUpload = 0L;
    /** 进度 */
    private int progress = 0;
    /** 旧的进度 */
    private int oldProgress = 0;

    /** 已结束回调 */
    private boolean backEnded = false;

    /** 分割线前缀 */
    private static final String BOUNDARY_PREFIX = "--";
    /** 换行 */
    private static final String NEW_LINE = "\r\n";
    /** 换行符 */
    private static final byte[] NEW_LINE_BS = NEW_LINE.getBytes();

    /** 默认超时时间 */
    private final int DEFAULT_TIME_OUT = 15 * 2000;
    /** 默认最大流量 */
    private final int DEFAULT_MAX_FLOW = 100000000;
    /** 读写buffer */
    private final int BUFFER = 1024 * 4;
    /** 分割线 */
    private String boundary;

    /** 内容 */
    private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data";
    /** 名字 */
    private static final String DATA_NAME = "; name=\"%s\"";
    /** 文件名 */
    private static final String FILE_NAME = "; filename=\"%s\"";
    /** 内容类型 */
    private static final String CONTENT_TYPE = "Content-Type:application/octet-stream";

    /** 回调线程 */
    private Runnable postProgressRun = new Runnable() {
        @Override
        public void run() {
            // Reads the progress field when the Handler runs it, so a queued post may show a later
            // value than the one that caused the post.
            uploadCallback.callback(0, progress, null);
        }
    };

    /**
     * 构造方法
     *
     * @param uploadCallback 回调
     * @param uploadUrl 文件上传地址
     * @param timeOut 超时时间
     */
    public HttpUrlUploadRun(Handler mHandler, UploadCallback uploadCallback, String uploadUrl,
            List<RequestParm> headerParms, List<RequestParm> stringParms, List<RequestParm> uploadParms, int maxFlow,
            int timeOut) {
        this.mHandler = mHandler;
        this.uploadCallback = uploadCallback;
        this.uploadUrl = uploadUrl;
        this.headerParms = headerParms;
        this.stringParms = stringParms;
        this.uploadParms = uploadParms;
        this.maxFlow = maxFlow;
        this.timeOut = timeOut;
    }

    /**
     * 回调进度
     */
    private void callProgress() {
        // Integer percent of bytes written so far, truncated; for example 2048 of 8192 gives 25.
        // totalSize always includes the closing marker, so it is never zero here. A post is made
        // only when the percent changes.
        progress = (int) ((float) nowUpload / totalSize * 100);
        if (oldProgress != progress) {
            mHandler.post(postProgressRun);
            oldProgress = progress;
        }
    }

    @Override
    public void run() {
        // Defaults are applied at run time, not in the constructor.
        if (timeOut <= 0) {
            timeOut = DEFAULT_TIME_OUT;
        }

        if (maxFlow <= 0) {
            maxFlow = DEFAULT_MAX_FLOW;
        }
        doUpload();
        // Posts -1 when doUpload returned without a final outcome, such as after an exception or a
        // non-200 status. It posts nothing when the upload was stopped.
        if (isRun && !backEnded) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // -1：上传失败
                    uploadCallback.callback(-1, 0, errorInfo);
                }
            });
        }
        // Lets isRun() report that the upload has finished, whether it succeeded, failed or was
        // stopped.
        isRun = false;
    }

    /**
     * 上传文件
     */
    private void doUpload() {
        // 文件边界定义
        boundary = HttpUrlUtil.generateBoundary();
        // Each string field becomes "--boundary\r\nContent-Disposition: form-data;
        // name=\"key\"\r\n\r\nvalue\r\n".
        StringBuilder parmsSb = new StringBuilder();
        if (stringParms != null) {
            for (RequestParm stringRequestParm : stringParms) {
                parmsSb.append(BOUNDARY_PREFIX);
                parmsSb.append(boundary).append(NEW_LINE);
                parmsSb.append(CONTENT_DISPOSITION);
                parmsSb.append(String.format(DATA_NAME, stringRequestParm.getKey()));
                parmsSb.append(NEW_LINE);
                parmsSb.append(NEW_LINE);
                parmsSb.append(stringRequestParm.getValue());
                parmsSb.append(NEW_LINE);
            }
        }
        byte[] parmsbs = null;
        if (parmsSb.length() > 0) {
            // The size is taken from the same bytes that are written later, so totalSize matches
            // what is sent for this part.
            parmsbs = parmsSb.toString().getBytes();
            totalSize += parmsbs.length;
        }

        List<byte[]> uploadbslist = new ArrayList<>();
        if (uploadParms != null) {
            for (RequestParm uploadRequestParm : uploadParms) {
                // The parameter value is used as a file path, and the key as the form field name.
                File file = new File(uploadRequestParm.getValue());
                byte[] bs = (BOUNDARY_PREFIX + boundary + NEW_LINE + CONTENT_DISPOSITION
                        + String.format(DATA_NAME, uploadRequestParm.getKey()) + String.format(FILE_NAME, file
                        .getName()) + NEW_LINE + CONTENT_TYPE + NEW_LINE + NEW_LINE).getBytes();
                uploadbslist.add(bs);
                totalSize += bs.length;
                // 计算所有文件的长
                totalSize += file.length();
                totalSize += NEW_LINE_BS.length;
            }
        }

        // The closing marker is "--boundary--\r\n" and ends the multipart body.
        StringBuilder dataSb = new StringBuilder();
        dataSb.append(BOUNDARY_PREFIX);
        dataSb.append(boundary);
        dataSb.append(BOUNDARY_PREFIX);
        dataSb.append(NEW_LINE);

        byte[] endbs = dataSb.toString().getBytes();
        totalSize += endbs.length;
        Li.i("totalSize:" + totalSize);
        if (totalSize > maxFlow) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // -2：超出大小上限
                    uploadCallback
                            .callback(-2, 0, "文件大小超出上限，一次最多上传10M");
                }
            });
            // Marks the outcome as reported so run() does not follow the -2 with a -1.
            backEnded = true;
            return;
        }
        Li.i("uploadUrl:" + uploadUrl);
        OutputStream os = null;
        BufferedInputStream fis = null;
        try {
            HttpURLConnection conn = HttpUrlUtil.getConnection(uploadUrl, timeOut);
            // 请求是post请求
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundary
                    + "; charset=" + "UTF-8");
            conn.setRequestMethod("POST");
            // Custom headers are added after the multipart Content-Type, so a header named
            // Content-Type is added alongside it.
            if (headerParms != null && headerParms.size() > 0) {
                for (RequestParm requestParm : headerParms) {
                    conn.addRequestProperty(requestParm.getKey(), requestParm.getValue());
                }
            }
            conn.connect();
            // 获取输出流
            os = conn.getOutputStream();
            if (parmsbs != null) {
                os.write(parmsbs);
                nowUpload += parmsbs.length;
                callProgress();
            }
            if (uploadParms != null) {
                byte[] buffer = new byte[BUFFER];
                int num = 0;
                int size = uploadParms.size();
                // uploadbslist was filled in the same order as uploadParms, so index i pairs each
                // header with its file.
                for (int i = 0; i < size; i++) {
                    byte[] bs = uploadbslist.get(i);
                    os.write(bs);
                    nowUpload += bs.length;
                    // The file is opened again from its path here. It is closed after each part,
                    // and once more in finally if the loop exits early.
                    fis = new BufferedInputStream(new FileInputStream(uploadParms.get(i).getValue()));
                    while ((num = fis.read(buffer)) > 0) {
                        os.write(buffer, 0, num);
                        nowUpload += num;
                        callProgress();
                        // 其他线程操作取消,停止
                        if (!isRun) {
                            errorInfo = "已取消上传";
                            return;
                        }
                    }
                    os.write(NEW_LINE_BS);
                    nowUpload += NEW_LINE_BS.length;
                    WebUtil.close(fis);
                }
            }
            os.write(endbs);
            nowUpload += endbs.length;
            os.flush();
            // Reading the status code completes the request after the body is flushed.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Li.i("statusCode:" + statusCode);
                // 获取服务器端的返回结果的所有信息
                final String result = HttpUrlUtil.getResponseString(conn);
                // If stopUpload was called during the request, the result is dropped, although
                // backEnded is still set.
                if (isRun) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 1：上传成功
                            uploadCallback.callback(1, 0, result);
                        }
                    });
                }
                backEnded = true;
            } else {
                Li.e("statusCode:" + statusCode);
                HttpUrlUtil.printErrorInfo(conn);
                // With backEnded still false, this text becomes the -1 message posted by run().
                errorInfo = "statusCode:" + statusCode;
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An exception also leaves backEnded false, so run() reports -1 with this text unless
            // the upload was stopped.
            errorInfo = "IO错误" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo = e.getMessage();
        } finally {
            WebUtil.close(fis);
            WebUtil.close(os);
        }
    }

    /**
     * 停止上传
     */
    public void stopUpload() {
        // Only sets the flag. The upload thread exits after its current chunk, and no final
        // callback is posted afterwards.
        isRun = false;
    }

    /**
     * 是否正在上传
     */
    public boolean isRun() {
        return isRun;
    }

}
