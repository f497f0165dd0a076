/*
 * Runs one multipart HTTP POST upload on a worker thread and reports back through UploadCallback
 * on the given Handler's thread. The callback codes are 1 for success with the response body, 0
 * for progress with a percentage, -1 for failure with a message, and -2 when the body exceeds the
 * size limit. run() sets timeouts, adds headers, builds the multipart body from text and file
 * parameters, checks its total length, then executes the request. The isRun flag is shared between
 * run(), the progress listener and stopUpload(). Clearing it aborts the transfer at the next
 * progress tick and suppresses the success and error callbacks.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.text.TextUtils;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.CustomMultiPartEntity;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/***
 * 上传文件的任务
 * 
 */
public class HttpClientUploadRun implements Runnable
{
	/**
	 * Used when timeOut is zero or negative; 30000 ms is applied to the connection-manager wait,
	 * the connect timeout and the socket read timeout alike.
	 */
	private final int DEFAULT_TIME_OUT = 30 * 1000;// 默认假定超时时间
	/**
	 * Byte limit used when maxFlow is zero or negative; the body's total content length is
	 * compared against it.
	 */
	private final int DEFAULT_MAX_FLOW = 100000000;
	private Handler mHandler;
	private UploadCallback uploadCallback;
	private String uploadUrl;
	private List<RequestParm> headerParms;
	private List<RequestParm> stringParms;
	private List<RequestParm> uploadParms;
	private int maxFlow;
	private int timeOut;
	private boolean addUserAgent;
	/**
	 * Starts true, so isRun() reports busy from construction until run() ends, by any path;
	 * stopUpload() clears it.
	 */
	private boolean isRun = true;
	/**
	 * Set on the failure paths and read once after the try block to build the -1 callback; it
	 * stays null on success and on the oversize early return.
	 */
	private String errorInfo = null;// 错误信息
	/**
	 * Total multipart length in bytes, set before the request runs so the progress listener can
	 * divide by it.
	 */
	private long totalSize;
	/**
	 * Last percentage computed by the listener, read later by postProgressRun on the Handler
	 * thread.
	 */
	private int progress = 0;

	public HttpClientUploadRun(Handler handler, UploadCallback uploadCallback, String uploadUrl,
			List<RequestParm> headerParms, List<RequestParm> stringParms, List<RequestParm> uploadParms, int maxFlow, int timeOut, boolean addUserAgent)
	{
		mHandler = handler;
		this.uploadCallback = uploadCallback;
		this.uploadUrl = uploadUrl;
		this.headerParms = headerParms;
		this.stringParms = stringParms;
		this.uploadParms = uploadParms;
		this.maxFlow = maxFlow;
		this.timeOut = timeOut;
		this.addUserAgent = addUserAgent;
	}

	/** 停止上传 */
	public void stopUpload()
	{
		// Takes effect at the next progress tick, which throws and ends the transfer; if the
		// response has already arrived, it only stops the success callback.
		isRun = false;
	}

	/** 是否正在上传 */
	public boolean isRun()
	{
		return isRun;
	}

	@Override
	public void run()
	{
		// Normalizes the timeout in place, so a zero or negative value becomes 30000 ms for this
		// run.
		if (timeOut <= 0)
		{
			timeOut = DEFAULT_TIME_OUT;
		}
		HttpParams httpParameters = new BasicHttpParams();
		// 超时
		ConnManagerParams.setTimeout(httpParameters, timeOut);
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		// 请求超时
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

		// Created before the try so the finally block can shut its connection manager down on
		// every exit, including the early returns.
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(uploadUrl);
		Li.i("uploadUrl:"+uploadUrl);
		if (addUserAgent)
		{
			post.addHeader("User-Agent", System.getProperty("http.agent"));
		}
		if (headerParms != null && headerParms.size() > 0)
		{
			for (RequestParm rp : headerParms)
			{
				post.addHeader(rp.getKey(), rp.getValue());
			}
		}
		try
		{
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMultiPartEntity.ProgressListener()
					{
						@Override
						public void transferred(long num) throws IOException
						{
							// Example: 512000 of 1024000 bytes written gives 0.5 * 100 = 50.
							progress = (int) ((num / (float) totalSize) * 100);
							// After stopUpload() this throws, which aborts client.execute; the
							// IOException handler records an error, but the cleared flag keeps it
							// from being reported.
							if (isRun)
							{
								mHandler.post(postProgressRun);
							} else
							{
								throw new IOException("线程中断");
							}
						}
					});
			if (stringParms != null && stringParms.size() > 0)
			{
				for (RequestParm rp : stringParms)
				{
					// Pairs with an empty key or value are silently dropped rather than sent as
					// empty fields.
					if (TextUtils.isEmpty(rp.getKey()) || TextUtils.isEmpty(rp.getValue()))
					{
						continue;
					}
					multipartContent.addPart(rp.getKey(), new StringBody(rp.getValue(), Charset.forName("UTF-8")));
				}
			}

			if (uploadParms != null && uploadParms.size() > 0)
			{
				for (RequestParm rp : uploadParms)
				{
					if (TextUtils.isEmpty(rp.getKey()) || TextUtils.isEmpty(rp.getValue()))
					{
						continue;
					}
					File file = new File(rp.getValue());
					// A path that does not exist is skipped, so the upload goes ahead with the
					// remaining parts.
					if (!file.exists())
					{
						continue;
					}
					multipartContent.addPart(rp.getKey(), new FileBody(file));
				}
			}
			if (maxFlow <= 0)
			{
				maxFlow = DEFAULT_MAX_FLOW;
			}
			// The length covers every part added above, text and files alike, so text fields also
			// count against the limit.
			totalSize = multipartContent.getContentLength();
			Li.i("totalSize:" + totalSize);
			// Example: a 120,000,000-byte body against the default limit fails this check, posts
			// -2 and returns without sending; the finally block still shuts the client down.
			if (totalSize > maxFlow)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						uploadCallback.callback(-2, 0, "文件大小超出上限，一次最多上传10M");
					}
				});
				isRun = false;
				return;
			}
			post.setEntity(multipartContent);
			HttpResponse response = client.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			Li.i("statusCode:" + stateCode);
			if (stateCode == 200)
			{
				final String result = EntityUtils.toString(response.getEntity(), "utf-8");
				// A stop that lands after the response is read drops the result instead of
				// delivering it.
				if (isRun)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							uploadCallback.callback(1, 0, result);
						}
					});
				}
				isRun = false;
				return;
			} else
			{
				// For a non-200 status the body is read only to log it, and the -1 callback below
				// reports the generic message.
				errorInfo = "网络连线错误";
				try
				{
					String err_result = EntityUtils.toString(response.getEntity(), "utf-8");
					Li.i("err_result:" + err_result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			errorInfo = "网络连线错误";
		} catch (IOException e)
		{
			e.printStackTrace();
			errorInfo = "IO错误" + e.getMessage();
		} catch (Exception e)
		{
			e.printStackTrace();
			errorInfo = "未知错误" + e.getMessage();
		} finally
		{
			client.getConnectionManager().shutdown();
		}
		// errorInfo is null when no failure was recorded, so this sends at most one error, and
		// none after a stop.
		if (isRun && errorInfo != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					uploadCallback.callback(-1, 0, errorInfo);
				}
			});
		}
		// Cleared here on the paths that reach the end, so isRun() reports idle and
		// HttpClientUploadUtil can start a new upload.
		isRun = false;
	}

	/**
	 * Reused for every progress tick and reads progress only when it runs, so several ticks queued
	 * before it runs may all report the latest value.
	 */
	private Runnable postProgressRun = new Runnable()
	{
		@Override
		public void run()
		{
			uploadCallback.callback(0, progress, null);
		}
	};
}
