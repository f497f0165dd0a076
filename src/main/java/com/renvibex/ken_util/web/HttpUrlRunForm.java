/*
 * Does the same request-and-callback work as the JSON variant but sends parameters
 * form-urlencoded. GET puts the parameter string in the URL. Only POST and DELETE get an explicit
 * method, output enabled and the string written as the body. For any other method the parameters
 * are sent neither in the URL nor in a body, and no method is set here. Every non-200 status, 401
 * included, is only logged. The callback receives null unless the status is 200.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.text.TextUtils;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebCallback;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 采用HttpURLConnection的应用，专门处理post以form表单为方式的数据上传
 *
 */
public class HttpUrlRunForm implements Runnable {

    /** 回调 */
    private WebCallback webCallback;
    /** 请求类型 */
    private RequestProperty.RequestMethod method;
    /** cookie集合对象 */
    private List<RequestParm> cookieParms;
    /** 请求头集合对象 */
    private List<RequestParm> headerParms;
    /** 请求参数集合对象 */
    private List<RequestParm> bodyParms;
    /** 请求url */
    private String surl;
    /** 回调Handler对象 */
    private Handler mHandler;
    /** 返回的字符串内容 */
    private String backString;

    /** 等待超时时间 */
    private int waitTime;

    /** 等待超时时间 */
    private final int TIME_OUT = 15000;

    /**
     * @param mHandler 回调Handler对象
     * @param webCallback web回调对象
     * @param surl 请求url
     * @param method 请求类型
     * @param cookieList cookie集合对象
     * @param headerList 请求头集合对象
     * @param bodyList 请求参数集合对象
     * @param waitTime 等待超时时间
     */
    public HttpUrlRunForm(Handler mHandler, WebCallback webCallback, String surl, RequestProperty.RequestMethod method,
            List<RequestParm> cookieList, List<RequestParm> headerList, List<RequestParm> bodyList, int waitTime) {

        this.mHandler = mHandler;
        this.webCallback = webCallback;
        this.surl = surl;
        this.method = method;
        this.cookieParms = cookieList;
        this.headerParms = headerList;
        this.bodyParms = bodyList;
        // A non-positive wait time is replaced by TIME_OUT (15000); a positive one is used
        // unchanged.
        if (waitTime <= 0) {
            this.waitTime = TIME_OUT;
        } else {
            this.waitTime = waitTime;
        }
    }

    @Override
    public void run() {
        PrintWriter pw = null;
        HttpURLConnection conn = null;
        try {
            // 将集合转成字符串
            String requestString = WebUtil.listParamToString(bodyParms);
            if (method == RequestProperty.RequestMethod.GET) {
                // surl is overwritten with the appended query, so the error log below prints the
                // full URL.
                surl = WebUtil.urlAppend(surl, requestString);
            }
            Li.i("surl:" + surl);
            conn = HttpUrlUtil.getConnection(surl, waitTime);
            // POST and DELETE get the form content type and output enabled, and the parameters
            // are written below as their body.
            if (method == RequestProperty.RequestMethod.POST || method == RequestProperty.RequestMethod.DELETE) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod(method.getName());
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            // Headers are added rather than set, so repeated keys become repeated header values.
            if (headerParms != null && headerParms.size() > 0) {
                for (RequestParm requestParm : headerParms) {
                    conn.addRequestProperty(requestParm.getKey(), requestParm.getValue());
                }
            }
            // Each cookie is written as key=value followed by ';', for example "a=1;b=2;". This
            // replaces any Cookie header that came from headerParms.
            if (cookieParms != null && cookieParms.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (RequestParm requestParm : cookieParms) {
                    sb.append(requestParm.getKey()).append("=").append(requestParm.getValue()).append(";");
                }
                conn.setRequestProperty("Cookie", sb.toString());
            }
            Li.i("requestParm:" + requestString);
            // All request properties must be set before this point, because the connection rejects
            // header changes once connected.
            conn.connect();
            // POST时，需要将请求参数写入流传给服务器
            if ((method == RequestProperty.RequestMethod.POST || method == RequestProperty.RequestMethod.DELETE) && !TextUtils.isEmpty(requestString)) {
                pw = new PrintWriter(conn.getOutputStream());
                pw.write(requestString);
                pw.flush();
            }
            // Reading the status code completes the request, so the form body must already be
            // flushed.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Li.i("statusCode:" + statusCode);
                backString = HttpUrlUtil.getResponseString(conn);
            } else {
                Li.e("statusCode:" + statusCode + ", url:" + surl);
                HttpUrlUtil.printErrorInfo(conn);
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WebUtil.close(pw);
            if (conn != null) {
                conn.disconnect();
            }
            // backString is null here after any exception or non-200 status, and the callback is
            // given that null.
            if (mHandler != null && webCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webCallback.backString(backString);
                    }
                });
            }
        }
    }

}
