package com.renvibex.ken_util.web;

import android.content.Context;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.IWebRequestUtil;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.RequestProperty.RequestMethod;
import com.renvibex.ken_util.web.webutil.RequestProperty.RequestUtil;
import com.renvibex.ken_util.web.webutil.WebCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础的网络连接工具，支持多种网络连接框架
 *
 */
public class BaseWebConnection {

    private IWebRequestUtil requestUtil;

    public BaseWebConnection() {
        this(RequestUtil.DEFAULT, 1);
    }

    public BaseWebConnection(RequestUtil requestUtil, int threaNum) {
        this(requestUtil, threaNum, null);
    }

    public BaseWebConnection(RequestUtil requestUtil, int threaNum, Context context) {
        // A thread count below 1 is raised to 1, so passing 0 or a negative value still yields a
        // single worker thread.
        if (threaNum < 1) {
            threaNum = 1;
        }

        // The implementation is picked once here and used for every later request; any value not
        // matched below falls back to HttpUrlConnectionUtil2.
        switch (requestUtil) {
            case HTTP_CLIENT:
                this.requestUtil = new HttpClientUtil2(false, threaNum);
                break;
            case HTTP_URL:
                this.requestUtil = new HttpUrlConnectionUtil2(threaNum);
                break;
            case VOLLEY:
                // Volley needs a Context, so without one this logs and falls back to
                // HttpUrlConnectionUtil2 rather than failing.
                if (context != null) {
                    this.requestUtil = new VolleyUtil2(context, threaNum);
                } else {
                    Li.i("实例化VolleyUtil2必须传Context，若Context为空则使用默认的HttpUrlConnectionUtil2");
                    this.requestUtil = new HttpUrlConnectionUtil2(threaNum);
                }
                break;
            default:
                this.requestUtil = new HttpUrlConnectionUtil2(threaNum);
                break;
        }
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param webCallback
     */
    public void doRequest(Context context, String url, WebCallback webCallback) {
        // With no parameters this sends a POST with an empty body list, no cookies, no extra
        // headers and a waitTime of 0.
        doRequest(context, url, RequestMethod.POST, null, null, new ArrayList<RequestParm>(), 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, WebCallback webCallback) {
        doRequest(context, url, requestMethod, null, null, new ArrayList<RequestParm>(), 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param param       请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestParm param, WebCallback webCallback) {
        // The single parameter is always wrapped, so a null param becomes a one-element list
        // holding null.
        List<RequestParm> bodyParmList = new ArrayList<RequestParm>();
        bodyParmList.add(param);
        doRequest(context, url, RequestMethod.POST, null, null, bodyParmList, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param param       请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, RequestParm param, WebCallback webCallback) {
        // Unlike the POST overload, a null param here passes a null body list instead of a list.
        List<RequestParm> bodyParmList = null;
        if (param != null) {
            bodyParmList = new ArrayList<RequestParm>();
            bodyParmList.add(param);
        }
        doRequest(context, url, requestMethod, null, null, bodyParmList, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param param       请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, Map<String, String> param, WebCallback webCallback) {
        doRequest(context, url, RequestMethod.POST, param, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param requestMethod 请求方法
     * @param param         请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, Map<String, String> param, WebCallback webCallback) {
        doRequest(context, url, requestMethod, param, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param param       请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, List<RequestParm> param, WebCallback webCallback) {
        doRequest(context, url, RequestMethod.POST, null, null, param, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param requestMethod 请求方法
     * @param param         请求参数
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, List<RequestParm> param, WebCallback webCallback) {
        doRequest(context, url, requestMethod, null, null, param, 0, webCallback);
    }

    /**
     * Form请求，请求参数放在body里面
     *
     * @param context
     * @param url
     * @param requestMethod
     * @param param
     * @param headerParam
     * @param webCallback
     */
    public void doForm(Context context, String url, RequestMethod requestMethod, List<RequestParm> param, List<RequestParm> headerParam, WebCallback webCallback) {
        doFormRequest(context, url, requestMethod, null, headerParam, param, 0, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param requestMethod 请求方法
     * @param param         请求参数
     * @param waitTime      等待时间
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, Map<String, String> param, int waitTime, WebCallback webCallback) {
        // 请求参数
        List<RequestParm> paramList = new ArrayList<RequestParm>();
        // A null map gives an empty body list; entries keep the map's own iteration order.
        if (param != null) {
            for (String key : param.keySet()) {
                paramList.add(new RequestParm(key, param.get(key)));
            }
        }
        doRequest(context, url, requestMethod, null, null, paramList, waitTime, webCallback);
    }

    /**
     * 网络连接
     *
     * @param context
     * @param url
     * @param requestMethod 请求方法
     * @param cookieParm    cookie参数
     * @param param         请求参数
     * @param waitTime      等待时间
     * @param webCallback
     */
    public void doRequest(Context context, String url, RequestMethod requestMethod, List<RequestParm> cookieParm, List<RequestParm> headerParm, List<RequestParm> param, int waitTime, WebCallback webCallback) {

        // A list is needed because addHeaderParms appends to it; a caller's list is copied, so it
        // is not extended on every request.
        if (headerParm == null) {
            headerParm = new ArrayList<RequestParm>();
        } else {
            headerParm = new ArrayList<RequestParm>(headerParm);
        }
        addHeaderParms(context, headerParm);

        // cookieParm may still be null here; only the header list is guaranteed non-null.
        requestUtil.start(webCallback, url, requestMethod, cookieParm, headerParm, param, waitTime);
    }

    /**
     * Form请求，请求参数放在body里面
     * @param context
     * @param url
     * @param requestMethod
     * @param cookieParm
     * @param headerParm
     * @param param
     * @param waitTime
     * @param webCallback
     */
    public void doFormRequest(Context context, String url, RequestMethod requestMethod, List<RequestParm> cookieParm, List<RequestParm> headerParm, List<RequestParm> param, int waitTime, WebCallback webCallback) {

        if (headerParm == null) {
            headerParm = new ArrayList<RequestParm>();
        } else {
            headerParm = new ArrayList<RequestParm>(headerParm);
        }
        // Same header handling as doRequest; the difference is that startForm is called instead of
        // start.
        addHeaderParms(context, headerParm);

        requestUtil.startForm(webCallback, url, requestMethod, cookieParm, headerParm, param, waitTime);
    }

    /**
     * 在header里面添加必要的参数
     *
     * @param context
     * @param headerParm
     */
    public static void addHeaderParms(Context context, List<RequestParm> headerParm) {
        // This runs on every request and only appends, so a Content-Type already in the list is
        // kept alongside this one.
        headerParm.add(new RequestParm("Content-Type", "application/x-www-form-urlencoded"));
    }
}
