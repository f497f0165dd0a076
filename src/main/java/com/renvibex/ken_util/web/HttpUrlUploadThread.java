/*
 * Uploads a list of local files plus optional text fields to one URL as a multipart/form-data POST
 * on its own thread, and reports the outcome to a Handler. run() first adds up the file lengths
 * and checks the total against maxFlow. It then writes the text parts, then one part per file,
 * then the closing delimiter, and reads the response body when the status is 200. Progress
 * messages go out for each buffer read while call is true. The final message (success, oversize or
 * error) is chosen inside the try and sent from finally.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.os.Message;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
class HttpUrlUploadThread extends Thread {
    private String uploadUrl; // 上传网址
    /**
     * Upper limit on the summed byte length of all files, ten million bytes by default; a larger
     * total ends run() with WHAT_OVERSIZE before any connection is opened.
     */
    private int maxFlow = 10 * 1000 * 1000; // 最大流量 字节
    /**
     * Sum of all file lengths, computed in run(); it is the denominator of the progress
     * percentage.
     */
    private long totalSize;
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private int timeOut = 30 * 1000; // 超时时间
    /**
     * Size of the single 64 KiB byte array reused for every file read.
     */
    private int readBuffer = 64 * 1024;

    private String imageKey; // 后台对应图片的字段名
    private List<String> uriList; // 要上传的图片地址
    private Map<String, String> paramMap; // 服务器需要的其他参数

    /**
     * Progress messages carry a 0–100 percentage in arg1, success carries the response body as
     * obj, and the two negative codes carry an error text as obj.
     */
    public static final int WHAT_PROGRESS = 0;
    public static final int WHAT_SUCCESS = 1;
    public static final int WHAT_EXCEPTION = -1;
    public static final int WHAT_OVERSIZE = -2;

    private Handler handler;

    private static final String NEW_LINE = "\r\n"; // 换行
    private static final String BOUNDARY_PREFIX = "--";
    /**
     * Written after "--" before each part, and with a trailing "--" as the closing delimiter; it
     * is also named in the Content-Type header, so the two must match.
     */
    private static final String BOUNDARY = "========7d4a6d158c9";
    private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data";
    private static final String CONTENT_TYPE = "Content-Type:application/octet-stream";
    private static final String DATA_NAME = ";name=\"%s\"";
    private static final String FILE_NAME = ";filename=\"%s\"";

    /**
     * Volatile because stopUpload() is called from another thread; run() reads it before each
     * progress message and before the final message.
     */
    private volatile boolean call = true;

    public HttpUrlUploadThread(String uploadUrl, String imageKey,
                               List<String> uriList, Map<String, String> paramMap, Handler handler) {
        this.uploadUrl = uploadUrl;
        this.imageKey = imageKey;
        this.uriList = uriList;
        this.paramMap = paramMap;
        this.handler = handler;
    }

    /**
     * A maxFlow of 0 makes any file set with a nonzero total length oversize.
     */
    public HttpUrlUploadThread(String uploadUrl, String imageKey,
                               List<String> uriList, Map<String, String> paramMap, Handler handler,
                               int maxFlow, int timeOut) {
        this(uploadUrl, imageKey, uriList, paramMap, handler);
        this.maxFlow = maxFlow;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        DataOutputStream dos = null;
        DataInputStream dis = null;
        HttpURLConnection conn;
        BufferedReader bufferedReader = null;
        Message message = null;
        try {
            // A null or empty list sets an error message and returns; the finally block still
            // sends it.
            if (uriList == null || uriList.size() == 0) {
                message = Message.obtain(handler, WHAT_EXCEPTION, "没传图片地址");
                return;
            }
            List<File> fileList = new ArrayList<>();
            totalSize = 0;
            // new File(uri) for a path that does not exist has length 0, so a missing file passes
            // the size check and fails only when it is opened below with an IOException.
            for (String uri : uriList) {
                File file = new File(uri);
                totalSize += file.length();
                fileList.add(file);
            }
            Li.i("totalSize:" + totalSize);
            if (totalSize > maxFlow) {
                message = Message.obtain(handler, WHAT_OVERSIZE, "文件大小超出上限");
                return;
            }
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary="
                            + BOUNDARY);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setRequestMethod("POST");
            dos = new DataOutputStream(conn.getOutputStream());
            // Each text field becomes its own part: delimiter line, Content-Disposition with the
            // field name, a blank line, then the value and CRLF; getBytes() uses the platform
            // default charset.
            if (paramMap != null && paramMap.size() > 0) {
                StringBuilder dataSb = new StringBuilder();
                for (String key : paramMap.keySet()) {
                    dataSb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(NEW_LINE)
                            .append(CONTENT_DISPOSITION).append(String.format(DATA_NAME, key))
                            .append(NEW_LINE).append(NEW_LINE).append(paramMap.get(key))
                            .append(NEW_LINE);
                }
                if (dataSb.length() > 0) {
                    dos.write(dataSb.toString().getBytes());
                }
            }
            int upload = 0;
            byte[] bytes = new byte[readBuffer];
            // Every file part uses the same field name imageKey, with the file's own name as the
            // filename.
            for (File file : fileList) {
                String filename = file.getName();
                StringBuilder fileSb = new StringBuilder();
                fileSb.append(BOUNDARY_PREFIX)
                        .append(BOUNDARY).append(NEW_LINE)
                        .append(CONTENT_DISPOSITION)
                        .append(String.format(DATA_NAME, imageKey))
                        .append(String.format(FILE_NAME, filename))
                        .append(NEW_LINE)
                        .append(CONTENT_TYPE).
                        append(NEW_LINE)
                        .append(NEW_LINE);
                dos.write(fileSb.toString().getBytes());
                dis = new DataInputStream(new FileInputStream(file));
                int length;
                // The loop ends when read returns -1, and each percentage is posted before its
                // chunk is written. Example: with totalSize 200000, the first 65536-byte read
                // gives 65536/200000*100 = 32.77, cast to 32.
                while ((length = dis.read(bytes)) >= 0) {
                    upload += length;
                    int progress = (int) ((upload / (float) totalSize) * 100);
                    if (call) {
                        Message.obtain(handler, WHAT_PROGRESS, progress, 0).sendToTarget();
                    }
                    dos.write(bytes, 0, length);
                }
                WebUtil.close(dis);
                // CRLF ends the file body before the next delimiter.
                dos.write(NEW_LINE.getBytes());
            }
            // The closing delimiter "--" + BOUNDARY + "--" marks that no parts follow.
            StringBuilder dataSb = new StringBuilder();
            dataSb.append(BOUNDARY_PREFIX).append(BOUNDARY)
                    .append(BOUNDARY_PREFIX)
                    .append(NEW_LINE);
            dos.write(dataSb.toString().getBytes());
            dos.flush();
            // getResponseCode() completes the request; only 200 counts as success, and any other
            // status becomes an error message.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // readLine drops line breaks, so a multi-line body arrives joined without them.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                message = Message.obtain(handler, WHAT_SUCCESS, sb.toString());
            } else {
                Li.i("statusCode:" + statusCode);
                message = Message.obtain(handler, WHAT_EXCEPTION, "网络连线错误");
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            message = Message.obtain(handler, WHAT_EXCEPTION, "URL错误");
        } catch (IOException e) {
            e.printStackTrace();
            message = Message.obtain(handler, WHAT_EXCEPTION, "IO错误");
        } finally {
            WebUtil.close(dis);
            WebUtil.close(bufferedReader);
            WebUtil.close(dos);
            // message is null only when an unchecked exception left the try, so the generic error
            // is sent and the exception then continues out of run().
            if (message == null) {
                message = Message.obtain(handler, WHAT_EXCEPTION, "其他错误");
            }
            // After stopUpload() the final message is not sent, so the handler never learns the
            // outcome.
            if (call) {
                message.sendToTarget();
            }
        }
    }

    /**
     * Only clears the flag and neither interrupts the thread nor closes the connection, so the
     * transfer continues with its messages suppressed.
     */
    public void stopUpload() {
        this.call = false;
    }
}
