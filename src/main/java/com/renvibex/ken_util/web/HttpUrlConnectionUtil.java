/*
 * Runs HTTP GET or POST requests on a fixed thread pool and reports each result to an Android
 * Handler as a Message. getInstance lazily creates one shared instance and sets its request
 * method. start queues an HttpUrlRun, which captures that method when it is built. For GET, the
 * map parameters and the array string are appended to the URL; for POST, they become a
 * form-encoded body. On HTTP 200 the body text is sent with what=1; any other outcome sends
 * what=-1.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
class HttpUrlConnectionUtil {

	private static HttpUrlConnectionUtil httpUrlUtil;
	/**
	 * Default connect and read timeout in milliseconds (15000), used when a task's waitTime is
	 * zero or negative.
	 */
	private final int TIME_OUT = 15 * 1000;// 连接,读取时间
	private ExecutorService fixedThreadPool;
	private RequestProperty.RequestMethod method;

	private HttpUrlConnectionUtil(int nThreads) {
		fixedThreadPool = Executors.newFixedThreadPool(nThreads);
	}

	public static HttpUrlConnectionUtil getInstance(RequestProperty.RequestMethod method) {
		return getInstance(method, 1);
	}

	/**
	 * nThreads only takes effect on the call that creates the instance; later calls keep the
	 * existing pool size whatever they pass.
	 */
	public static synchronized HttpUrlConnectionUtil getInstance(RequestProperty.RequestMethod method, int nThreads) {
		if (null == httpUrlUtil) {
			httpUrlUtil = new HttpUrlConnectionUtil(nThreads);
		}
		// The method is stored on the one shared instance. Each task keeps the one in force when
		// it was queued.
		httpUrlUtil.method = method;
		return httpUrlUtil;
	}

	/**
	 * The task writes its result to handler; waitTime is in milliseconds.
	 */
	public void start(Handler handler, String url, Map<String, String> map, String arrays,int waitTime) {
		fixedThreadPool.execute(new HttpUrlRun(handler, url, map, arrays,waitTime));
	}

	private class HttpUrlRun implements Runnable {
		private RequestProperty.RequestMethod method = HttpUrlConnectionUtil.this.method;
		private Handler handler;
		private int waitTime;
		private String surl;
		private Map<String, String> map;
		private String arrays;

		public HttpUrlRun(Handler handler, String url, Map<String, String> map, String param,int waitTime) {
			this.handler = handler;
			this.surl = url;
			this.map = map;
			this.arrays = param;
			this.waitTime = waitTime;
		}

		@Override
		public void run() {
			Message message = null;
			PrintWriter out = null;
			BufferedReader in = null;
			try {
				String param = null;
				// GET: the encoded map goes on the URL first, then arrays, and the surl field
				// itself is overwritten with the full URL.
				if (method == RequestProperty.RequestMethod.GET) {
					String requestString = WebUtil.mapParamToString(map);
					surl = WebUtil.urlAppend(surl, requestString);
					surl = WebUtil.urlAppend(surl, arrays);// 添加数组
				}
				Li.i("surl:"+surl);
				URL url = new URL(surl);
				URLConnection rulConnection = url.openConnection();
				HttpURLConnection urlcon = (HttpURLConnection) rulConnection;
				urlcon.setUseCaches(false);
				urlcon.setRequestProperty("Connection", "Keep-Alive");

				if(waitTime<=0){
					urlcon.setConnectTimeout(TIME_OUT);
					urlcon.setReadTimeout(TIME_OUT);
				}else{
					urlcon.setConnectTimeout(waitTime);
					urlcon.setReadTimeout(waitTime);
				}

				if (method == RequestProperty.RequestMethod.POST) {
					urlcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlcon.setRequestMethod(method.getName());
					urlcon.setDoOutput(true);
					urlcon.setDoInput(true);
					// A POST body is built only when the map has entries, so arrays is not sent on
					// its own. Example: map giving "a=1" and arrays "b=2" yields "a=1&b=2".
					if (map != null && map.size() > 0) {

						param = WebUtil.mapParamToString(map);
						if (!TextUtils.isEmpty(arrays)) {

							if (TextUtils.isEmpty(param)) {
								param = arrays;
							} else {
								param += "&" + arrays;
							}
						}
					}
				}
				urlcon.connect();

				// param is set only in the POST branch, so GET requests never write a body.
				if (!TextUtils.isEmpty(param)) {
					Li.i("postString:"+param);

					out = new PrintWriter(urlcon.getOutputStream());
					out.write(param);
					out.flush();
				}

				int statusCode = urlcon.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					StringBuilder sb = new StringBuilder();
					in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
					String line;
					// readLine drops line terminators, so a multi-line response is joined with no
					// separators.
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					message = Message.obtain(handler, 1, sb.toString());
				}
				else{
					Li.i("statusCode:"+statusCode);
					// Any code other than 200, including other 2xx codes, gives what=-1 with no
					// payload.
					message = Message.obtain(handler, -1);
				}

				urlcon.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				message = Message.obtain(handler, -1);
			} catch (IOException e) {
				e.printStackTrace();
				message = Message.obtain(handler, -1);
			} finally {
				// message stays null only if an unchecked exception leaves the try block, and then
				// the handler receives nothing.
				if (message != null) {
					message.sendToTarget();
				}

				WebUtil.close(in);
				WebUtil.close(out);
			}

		}
	}
}
