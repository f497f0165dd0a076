/*
 * Runs one HTTP request with the Apache HttpClient on the calling thread and hands the response
 * text back through a Handler. run builds a GET (with parameters appended to the URL) or a POST
 * (with a UTF-8 form body), adds optional User-Agent, header and Cookie values, and reads the body
 * only on status 200. The finally block always shuts the client down and posts backString to
 * WebCallback.backString, which gets null when the request failed or returned another status.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.RequestProperty;
import com.renvibex.ken_util.web.webutil.WebCallback;
import com.renvibex.ken_util.web.webutil.WebUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientRun implements Runnable
{
	private RequestProperty.RequestMethod method;
	private String surl;
	
	private WebCallback webCallback;//webUtil回调
	private List<RequestParm> cookieParms;
	private List<RequestParm> headerParms;
	private List<RequestParm> bodyParms;
	
	private Handler mHandler;
	
	/**
	 * Stays null unless a 200 response body is read in full.
	 */
	private String backString;
	
	private boolean addUserAgent;//是否添加userAgent


	/**
	 * Timeout in ms, applied to the connection-manager wait, the connect and the socket read.
	 */
	private int waitTime;///超时时间

	private final int DEFAULT_TIME_OUT = 15000;//单位ms
	
	
	/**
	 * 
	 * @param handler Handler
	 * @param webCallback WebCallback
	 * @param url string
	 * @param method RequestMethod
	 * @param cookieParms List
	 * @param headerParms List
	 * @param bodyParms List
	 * @param waitTime int
	 * @param addUserAgent boolean
	 */
	public HttpClientRun(Handler handler, WebCallback webCallback, String url, RequestProperty.RequestMethod method, List<RequestParm> cookieParms, List<RequestParm> headerParms, List<RequestParm> bodyParms, int waitTime, boolean addUserAgent)
	{
		mHandler = handler;
		this.webCallback = webCallback;
		surl = url;
		this.method = method;
		this.cookieParms = cookieParms;
		this.headerParms = headerParms;
		this.bodyParms = bodyParms;
		this.waitTime = waitTime;
		this.addUserAgent = addUserAgent;
	}
	
	@Override
	public void run()
	{
		// 设置时间参数
		HttpParams params = new BasicHttpParams();
		// Zero or negative values fall back to 15000 ms.
		if (waitTime <= 0)
		{//如果传值有误，取默认值。
			waitTime = DEFAULT_TIME_OUT;
		}
		ConnManagerParams.setTimeout(params, waitTime);
		
		HttpConnectionParams.setConnectionTimeout(params, waitTime);
		HttpConnectionParams.setSoTimeout(params, waitTime);
		
		
		// 创建HttpClient
		HttpClient httpClient = new DefaultHttpClient(params);
		
		
		try
		{
			//针对get方法，将参数追加至url
			if (method == RequestProperty.RequestMethod.GET)
			{
				// For GET, bodyParms become a query string appended to the URL, so no request
				// entity is sent.
				String requestString = WebUtil.listParamToString(bodyParms);
				surl = WebUtil.urlAppend(surl, requestString);
			}
			Li.i("surl:" + surl);
			
			HttpRequestBase request;
			if (method == RequestProperty.RequestMethod.GET)
			{
				request = new HttpGet(surl);
			}
			else
			{
				// Any method other than GET is sent as POST.
				request = new HttpPost(surl);
				if (bodyParms != null)
				{
					// getEntity may return null on an encoding error, leaving the POST with no
					// body.
					HttpEntity httpEntity = getEntity(bodyParms);
					((HttpPost)request).setEntity(httpEntity);
				}
				
			}
			
			
			//插入用户代理
			if (addUserAgent)
			{
				// Uses the platform's http.agent system property as the User-Agent value.
				request.addHeader("User-Agent", System.getProperty("http.agent"));
			}
			
			//先添加不需要cookie添加的header属性
			if (headerParms != null && headerParms.size() > 0)
			{
				for (RequestParm requestParm : headerParms)
				{
					request.addHeader(requestParm.getKey(), requestParm.getValue());
				}
			}
			
			//设置cookie
			if (cookieParms != null && cookieParms.size() > 0)
			{
				// All cookies go into one header, each followed by a semicolon: keys a,b with
				// values 1,2 give "a=1;b=2;".
				StringBuilder sb = new StringBuilder();
				for (RequestParm requestParm : cookieParms)
				{
					sb.append(requestParm.getKey());
					sb.append("=");
					sb.append(requestParm.getValue());
					sb.append(";");
				}
				request.addHeader("Cookie", sb.toString());
			}
			
			//执行请求
			HttpResponse response = httpClient.execute(request);
			//判断是否成功
			int responseCode = response.getStatusLine().getStatusCode();
			// Other status codes are only logged and leave backString null.
			if (responseCode == 200)
			{
				HttpEntity resEntity = response.getEntity();
				
				// The body is always decoded as UTF-8, whatever charset the response declares.
				backString = EntityUtils.toString(resEntity, "utf-8");
			}
			else
			{
				Li.i("statusCode:" + responseCode);
			}
		}
		catch (ConnectTimeoutException e)
		{
			
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and on every caught exception, so the connection manager is always
			// released and the callback always fires.
			httpClient.getConnectionManager().shutdown();
			//回调
			if (mHandler != null && webCallback != null)
			{
				// Posting runs backString on the Handler's thread; nothing is delivered if either
				// the handler or the callback is null.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						webCallback.backString(backString);
					}
				});
			}
		}
		
	}
	
	/**
	 * 构造请求参数
	 * @param bodyParms List
	 * @return HttpEntity
	 */
	private HttpEntity getEntity(List<RequestParm> bodyParms)
	{
		// Returns null if UTF-8 encoding is unsupported; each RequestParm becomes one form field
		// in list order.
		HttpEntity entity = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (RequestParm requestParm : bodyParms)
		{
			params.add(new BasicNameValuePair(requestParm.getKey(), requestParm.getValue()));
		}
		try
		{
			entity = new UrlEncodedFormEntity(params, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			Li.i("请求参数添加错误");
		}
		return entity;
	}
	
	
}
