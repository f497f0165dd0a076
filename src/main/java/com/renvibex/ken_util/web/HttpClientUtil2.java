/*
 * Instance-based request helper that queues each call onto its own fixed thread pool. start() runs
 * an HttpClientRun and startForm() runs an HttpUrlRunForm. Both are given the same Handler plus
 * the caller's callback, method, cookie, header and body parameters and wait time. Only start()
 * also passes the addUserAgent flag.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;

import com.renvibex.ken_util.web.webutil.IWebRequestUtil;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClientUtil2 implements IWebRequestUtil {
    private ExecutorService fixedThreadPool;
    private Handler mHandler ;
    private boolean addUserAgent;

    /**
     * 创建请求工具
     * @param installThreadCount 线程池中可同时执行请求的线程数量
     * @param addUserAgent 加user-agent
     */
    public HttpClientUtil2(boolean addUserAgent, int installThreadCount) {
        fixedThreadPool = Executors.newFixedThreadPool(installThreadCount);
        // Handler() binds to the Looper of the constructing thread, so this object must be built
        // on a thread that has one, normally the main thread.
        mHandler=new Handler();
        this.addUserAgent = addUserAgent;
    }

    @Override
    public void start(WebCallback webCallback, String surl, RequestProperty.RequestMethod method,
                      List<RequestParm> cookieParms, List<RequestParm> headerParms, List<RequestParm> bodyParms, int waitTime) {
        // Each call creates a new task; up to installThreadCount of them run at once and the rest
        // wait in the pool's queue.
        fixedThreadPool.execute(new HttpClientRun(mHandler, webCallback, surl, method, cookieParms, headerParms, bodyParms, waitTime, addUserAgent));
    }

    @Override
    public void startForm(WebCallback webCallback,String surl, RequestProperty.RequestMethod method,
                          List<RequestParm> cookieParms, List<RequestParm> headerParms, List<RequestParm> bodyParms, int waitTime) {
        fixedThreadPool.execute(new HttpUrlRunForm(mHandler, webCallback, surl, method, cookieParms, headerParms, bodyParms, waitTime));
    }
}
