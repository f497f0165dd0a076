/*
 * Runs one HTTP request on whichever thread executes it and hands the response text back through a
 * Handler. run() turns the body parameters into one string. For GET it appends that string to the
 * URL; for any other method it sends the string as a JSON-typed body. It then adds headers and a
 * Cookie header, and reads the response only on status 200. A 401 posts a re-login event over
 * EventBus instead. Whenever both the Handler and the callback are set, the finally block posts
 * backString, which stays null after an exception or any status other than 200.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.text.TextUtils;

import com.renvibex.ken_util.bean.EventMessage;
import com.renvibex.ken_util.bean.ReloginBean;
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

import org.greenrobot.eventbus.EventBus;

/**
 * HttpURLConnection请求的线程，该类经过一层封装，所以使用时统一使用回调来处理，数据解析与应用类分离
 */
public class HttpUrlRun implements Runnable {

    /** 回调 */
    private WebCallback webCallback;
    /** 请求类型 */
    private RequestProperty.RequestMethod method;
    /** cookie集合对象 */
    private List<RequestParm> cookieParms;
    /** 请求头集合对象 */
    private List<RequestParm> headerParms;
    /** 请求集合对象 */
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
     * @param method http请求类型
     * @param cookieList cookie集合对象
     * @param headerList 请求头集合对象
     * @param bodyList 请求集合对象
     * @param waitTime 等待超时时间
     */
    public HttpUrlRun(Handler mHandler, WebCallback webCallback, String surl, RequestProperty.RequestMethod method,
            List<RequestParm> cookieList, List<RequestParm> headerList, List<RequestParm> bodyList, int waitTime) {

        this.mHandler = mHandler;
        this.webCallback = webCallback;
        this.surl = surl;
        this.method = method;
        this.cookieParms = cookieList;
        this.headerParms = headerList;
        this.bodyParms = bodyList;
        // A zero or negative wait time falls back to TIME_OUT; for example 0 becomes 15000, while
        // 8000 is kept as given.
        if (waitTime <= 0) {
            this.waitTime = TIME_OUT;
        } else {
            this.waitTime = waitTime;
        }
    }

    @Override
    public void run() {
        PrintWriter printWriter = null;
        HttpURLConnection conn = null;
        try {
            // 将集合转成字符串
            String requestString = WebUtil.listParamToString(bodyParms);
            // For GET the body parameters go into the query string. For any other method they are
            // written to the output stream after connect.
            if (method == RequestProperty.RequestMethod.GET) {
                // The surl field itself is overwritten, so the log and error lines below show the
                // full URL with the query appended.
                surl = WebUtil.urlAppend(surl, requestString);
            }
            Li.i("surl:" + surl);
            conn = HttpUrlUtil.getConnection(surl, waitTime);
            // setDoOutput has to be set before connect(), or the later getOutputStream call for
            // the body is not allowed.
            if (method != RequestProperty.RequestMethod.GET) {
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod(method.getName());
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            // addRequestProperty keeps earlier values for the same key, so duplicate header keys
            // are all sent.
            if (headerParms != null && headerParms.size() > 0) {
                for (RequestParm requestParm : headerParms) {
                    conn.addRequestProperty(requestParm.getKey(), requestParm.getValue());
                }
            }
            // Cookies are joined as key=value, each followed by ';'. For example, a=1 and b=2 give
            // "a=1;b=2;". setRequestProperty replaces any Cookie header already added from
            // headerParms.
            if (cookieParms != null && cookieParms.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (RequestParm requestParm : cookieParms) {
                    sb.append(requestParm.getKey()).append("=").append(requestParm.getValue()).append(";");
                }
                conn.setRequestProperty("Cookie", sb.toString());
            }
            conn.connect();
            Li.i(requestString);
            // An empty parameter string means no body is written, even for a non-GET method.
            if (method != RequestProperty.RequestMethod.GET && !TextUtils.isEmpty(requestString)) {
                printWriter = new PrintWriter(conn.getOutputStream());
                printWriter.write(requestString);
                printWriter.flush();
            }
            // Asking for the response code completes the request, so the body has to be flushed
            // before this line.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Li.i("statusCode:" + statusCode);
                backString = HttpUrlUtil.getResponseString(conn);
                Li.i("response:" + backString);
            } else {
                // token过期，重新登录
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Only the tag is set and no ReloginBean payload is attached. backString stays
                    // null, so the callback still receives null.
                    EventMessage<ReloginBean> eventMessage = new EventMessage<>();
                    eventMessage.setTag("token_invalid_relogin");
                    EventBus.getDefault().post(eventMessage);
                } else {
                    Li.e("statusCode:" + statusCode + ", url:" + surl);
                    HttpUrlUtil.printErrorInfo(conn);
                }

            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WebUtil.close(printWriter);
            if (conn != null) {
                conn.disconnect();
            }
            // The callback runs on the Handler's thread, so it must not assume it runs on the
            // worker thread that did the request.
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
