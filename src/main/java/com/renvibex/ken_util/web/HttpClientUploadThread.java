/*
 * Older one-shot upload thread that posts text fields and one or more files, all under a single
 * part name, as a multipart body. It reports through Android Message objects sent to the given
 * Handler. The what field is WHAT_PROGRESS with the percentage in arg1, WHAT_SUCCESS with the
 * response body in obj, WHAT_OVERSIZE, or WHAT_EXCEPTION with a message in obj. One final message
 * is built per run, and the finally block sends it unless stopUpload() was called.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;
import android.os.Message;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.CustomMultiPartEntity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/***
 * 文件上传工具类
 * 
 */
@Deprecated
class HttpClientUploadThread extends Thread
{
	public static final int WHAT_EXCEPTION = -1;
	public static final int WHAT_OVERSIZE = -2;
	public static final int WHAT_PROGRESS = 0;
	public static final int WHAT_SUCCESS = 1;
	private String uploadUrl;
	private Handler handler;
	/**
	 * Byte limit of 10,000,000 unless the seven-argument constructor overrides it.
	 */
	private int maxFlow = 10000000;
	/**
	 * Milliseconds for both connect and socket read; a zero passed to the seven-argument
	 * constructor is used as given.
	 */
	private int timeOut = 30 * 1000;
	/**
	 * Cleared by stopUpload(), which only silences the progress and final messages; the transfer
	 * itself keeps running.
	 */
	private boolean call = true;
	private Map<String, String> paramMap;
	private List<String> uriList;
	private String imageKey;
	private long totalSize;

	public HttpClientUploadThread(String uploadUrl, String imageKey, List<String> uriList,
			Map<String, String> paramMap, Handler handler)
	{
		this.uploadUrl = uploadUrl;
		this.imageKey = imageKey;
		this.uriList = uriList;
		this.paramMap = paramMap;
		this.handler = handler;
	}

	public HttpClientUploadThread(String uploadUrl, String imageKey, List<String> uriList,
			Map<String, String> paramMap, Handler handler, int maxFlow, int timeOut)
	{
		this(uploadUrl, imageKey, uriList, paramMap, handler);
		this.maxFlow = maxFlow;
		this.timeOut = timeOut;
	}

	@Override
	public void run()
	{
		HttpParams httpParameters = new BasicHttpParams();
		// 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		// 请求超时
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(uploadUrl);
		Message message = null;
		try
		{
			// The message is set before returning so the finally block still delivers this error.
			if (uriList == null || uriList.size() == 0)
			{
				message = Message.obtain(handler, WHAT_EXCEPTION, "没传图片地址");
				return;
			}
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMultiPartEntity.ProgressListener()
					{
						@Override
						public void transferred(long num)
						{
							// Example: 300000 of 1200000 bytes gives 25, sent in arg1.
							int progress = (int) ((num / (float) totalSize) * 100);
							if (call)
							{
								Message.obtain(handler, WHAT_PROGRESS, progress, 0).sendToTarget();
							}
						}
					});
			// paramMap must not be null; text fields are added before the files.
			for (String key : paramMap.keySet())
			{
				multipartContent.addPart(key, new StringBody(paramMap.get(key), Charset.forName("UTF-8")));
			}
			for (String uri : uriList)
			{
				// Every path goes under the same imageKey, one part per file.
				multipartContent.addPart(imageKey, new FileBody(new File(uri)));
			}
			totalSize = multipartContent.getContentLength();
			Li.i("totalSize:" + totalSize);
			// Over the limit, the request is never sent and WHAT_OVERSIZE is the final message.
			if (totalSize > this.maxFlow)
			{
				message = Message.obtain(handler, WHAT_OVERSIZE, "文件大小超出上限");
			} else
			{
				post.setEntity(multipartContent);
				HttpResponse response = client.execute(post);
				int stateCode = response.getStatusLine().getStatusCode();
				Li.i("statusCode:" + stateCode);
				if (stateCode == 200)
				{
					String result = EntityUtils.toString(response.getEntity(), "utf-8");
					Li.i("回传结果:" + result);
					message = Message.obtain(handler, WHAT_SUCCESS, result);
				} else
				{
					message = Message.obtain(handler, WHAT_EXCEPTION, "网络连线错误");
					try
					{
						String err_result = EntityUtils.toString(response.getEntity(), "utf-8");
						Li.i("err_result:" + err_result);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			message = Message.obtain(handler, WHAT_EXCEPTION, "URL错误");
		} catch (IOException e)
		{
			e.printStackTrace();
			message = Message.obtain(handler, WHAT_EXCEPTION, "IO错误");
		} finally
		{
			// An exception other than the two caught above leaves message null, so a generic error
			// is substituted and sent before the exception leaves the thread.
			if (message == null)
			{
				message = Message.obtain(handler, WHAT_EXCEPTION, "其他错误");
			}
			if (call)
			{
				message.sendToTarget();
			}
		}
	}

	/** 停止上传 */
	public void stopUpload()
	{
		call = false;
	}
}
