/*
 * Implements IWebRequestUtil by queuing each request on a fixed pool of nThreads worker threads.
 * start runs an HttpUrlRun and startForm runs an HttpUrlRunForm. Both receive the same shared
 * Handler, the callback, URL, method, cookie, header and body parameters, and the timeout.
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

public class HttpUrlConnectionUtil2 implements IWebRequestUtil {

	private ExecutorService fixedThreadPool;
	private Handler mHandler;

	public HttpUrlConnectionUtil2(int nThreads) {
		fixedThreadPool = Executors.newFixedThreadPool(nThreads);
		// The no-argument Handler binds to the constructing thread's Looper, so this object must
		// be created on a thread that has one, such as the main thread.
		mHandler = new Handler();
	}

	@Override
	public void start(WebCallback webCallback, String url, RequestProperty.RequestMethod method, List<RequestParm> cookieParms,
	                  List<RequestParm> headerParms, List<RequestParm> bodyParms, int waitTime) {
		fixedThreadPool.execute(new HttpUrlRun(mHandler, webCallback, url, method, cookieParms, headerParms, bodyParms, waitTime));
	}

	@Override
	public void startForm(WebCallback webCallback, String url, RequestProperty.RequestMethod method, List<RequestParm> cookieParms,
	                      List<RequestParm> headerParms, List<RequestParm> bodyParms, int waitTime) {
		fixedThreadPool.execute(new HttpUrlRunForm(mHandler, webCallback, url, method, cookieParms, headerParms, bodyParms, waitTime));
	}
}
