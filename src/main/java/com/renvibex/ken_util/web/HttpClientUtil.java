/*
 * Older process-wide HTTP request helper that runs GET or POST requests on a fixed thread pool and
 * reports each result as a Message to the caller's Handler. A 200 status yields what 1 with the
 * UTF-8 body as obj, and any other status or exception yields what -1. getInstance() creates the
 * single instance on first use and sets the request method on every call. start() snapshots that
 * method into a new HttpClientRun and queues it. Parameters go into the query string for GET and
 * into a form-encoded body for POST.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.os.Message;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@Deprecated
class HttpClientUtil
{
    /**
     * Used when a request passes a waitTime of 0; other values, negative ones included, are used
     * as given.
     */
    private final int DEFAULT_TIME_OUT = 15 * 1000;// 默认假定超时时间
    /**
     * Shared instance; the first getInstance call fixes its User-Agent flag and pool size, and
     * later calls only replace the method.
     */
    private static HttpClientUtil httpClientUtil;
    private boolean addUserAgent;
    private RequestProperty.RequestMethod method;
    private ExecutorService fixedThreadPool;
    /**
     * Read once from the system property, so every request of this instance sends the same value.
     */
    private String userAgent;

    private HttpClientUtil(boolean addUserAgent, int installThreadCount) {
        // The pool size caps how many requests run at once; further ones wait in its queue.
        fixedThreadPool = Executors.newFixedThreadPool(installThreadCount);
        this.addUserAgent = addUserAgent;
        userAgent = System.getProperty("http.agent");
    }

    /**
     * 获取单线程的启动httpClientUtil实例
     *
     * @param addUserAgent true 自动加上'User-Agent' false 不加
     * @param method       以GET方式 还是 POST方式请求网络
     * @return 启动httpClientUtil实例
     */
    public static HttpClientUtil getInstance(boolean addUserAgent, RequestProperty.RequestMethod method) {
        // Example: getInstance(true, GET) in a fresh process creates a one-thread pool, so
        // requests run strictly one after another.
        return getInstance(addUserAgent, method, 1);
    }

    /**
     * 获取多线程程的启动httpClientUtil实例
     *
     * @param addUserAgent         true 自动加上'User-Agent' false 不加
     * @param method               以GET方式 还是 POST方式请求网络
     * @param maxInstallThreadSize 同一时间能同步请求多少个网络
     * @return 启动httpClientUtil实例
     */
    public static HttpClientUtil getInstance(boolean addUserAgent, RequestProperty.RequestMethod method, int maxInstallThreadSize) {
        if (httpClientUtil == null) {
            httpClientUtil = new HttpClientUtil(addUserAgent, maxInstallThreadSize);
        }
        // Each request keeps the method in force when it was started, so a later getInstance call
        // changes only later requests.
        httpClientUtil.method = method;
        return httpClientUtil;
    }

    /**
     * 启动请求
     *
     * @param handler  处理消息的handler
     * @param surl     请求url
     * @param map      请求参数 可传null
     * @param arrays   补充到请求url末尾的字符串 可传null
     * @param waitTime 最大请求等待时间(毫秒) 可传0
     */
    public void start(Handler handler, String surl, Map<String, String> map, String arrays, int waitTime) {
        // Returns at once; the outcome arrives later as a Message on handler.
        fixedThreadPool.execute(new HttpClientRun(handler, surl, map, arrays, waitTime));
    }

    private class HttpClientRun implements Runnable {
        private RequestProperty.RequestMethod method = HttpClientUtil.this.method;
        private Handler handler;
        private String surl;
        private Map<String, String> map;
        private String arrays;
        private int waitTime;

        public HttpClientRun(Handler handler, String surl, Map<String, String> map, String arrays, int waitTime) {
            this.handler = handler;
            this.surl = surl;
            this.map = map;
            this.arrays = arrays;
            this.waitTime = waitTime;
        }

        @Override
        public void run() {
            HttpParams httpParameters = new BasicHttpParams();
            // Example: a waitTime of 0 gives 15000 ms and 5000 gives 5000 ms, each applied to the
            // pool wait, connect and read timeouts.
            int wTime = waitTime == 0 ? DEFAULT_TIME_OUT : waitTime;
            // 超时
            ConnManagerParams.setTimeout(httpParameters, wTime);
            HttpConnectionParams.setConnectionTimeout(httpParameters, wTime);
            // 请求超时
            HttpConnectionParams.setSoTimeout(httpParameters, wTime);

            HttpClient client = new DefaultHttpClient(httpParameters);
            Message message = null;
            try {
                HttpResponse response;
                // For GET, the map becomes a query string appended to the URL; the arrays suffix
                // is then appended for every method.
                if (method == RequestProperty.RequestMethod.GET) {// 添加请求参数
                    String requestString = WebUtil.mapParamToString(map);
                    surl = WebUtil.urlAppend(surl, requestString);
                }
                surl = WebUtil.urlAppend(surl, arrays);
                Li.i("surl:" + surl);
                if (method == RequestProperty.RequestMethod.GET) {
                    HttpGet get = new HttpGet(surl);
                    if (addUserAgent) {
                        get.addHeader("User-Agent", userAgent);
                    }
                    response = client.execute(get);
                } else {
                    HttpPost post = new HttpPost(surl);
                    // The form body is attached only for POST with a non-null map; other methods
                    // go out as a POST with no body.
                    if (method == RequestProperty.RequestMethod.POST && map != null) {
                        // 添加请求参数
                        HttpEntity httpEntitye = getEntity();
                        post.setEntity(httpEntitye);
                    }
                    if (addUserAgent) {
                        post.addHeader("User-Agent", userAgent);
                    }
                    response = client.execute(post);
                }
                int stateCode = response.getStatusLine().getStatusCode();
                // Only 200 counts as success; other statuses, including other 2xx codes, become
                // what -1 with no obj.
                if (stateCode == 200) {
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    message = Message.obtain(handler, 1, result);
                } else {
                    Li.i("statusCode:" + stateCode);
                    message = Message.obtain(handler, -1);
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                message = Message.obtain(handler, -1);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                message = Message.obtain(handler, -1);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                message = Message.obtain(handler, -1);
            } catch (IOException e) {
                e.printStackTrace();
                message = Message.obtain(handler, -1);
            } catch (Exception e) {
                e.printStackTrace();
                message = Message.obtain(handler, -1);
            } finally {
                // Runs on every exit, so the connection manager is released before the message is
                // delivered.
                client.getConnectionManager().shutdown();
                if (message != null) {
                    message.sendToTarget();
                }
            }
        }

        /**
         * 返回用于POST請求的參數
         */
        private HttpEntity getEntity() {
            // Each map entry becomes one name/value pair, encoded as UTF-8 form data.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            for (String key : map.keySet()) {
                params.add(new BasicNameValuePair(key, map.get(key)));
            }

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Li.i("请求参数添加错误");
                return null;
            }
        }
    }

}
