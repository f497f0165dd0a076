/*
 * Lets callers run one upload at a time: start() launches an HttpClientUploadRun on a new thread
 * with the shared Handler, and stop() cancels it and forgets it.
 */
package com.renvibex.ken_util.web;

import android.os.Handler;

import com.renvibex.ken_util.web.webutil.IUploadUtil;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.UploadCallback;

import java.util.List;

public class HttpClientUploadUtil implements IUploadUtil
{
	/**
	 * Created with the object, so callbacks run on the Looper of the thread that built it.
	 */
	private Handler mHandler = new Handler();
	private boolean addUserAgent;
	private HttpClientUploadRun currentRun;

	public HttpClientUploadUtil( boolean addUserAgent)
	{
		this.addUserAgent = addUserAgent;
	}

	@Override
	public void start(String uploadUrl, List<RequestParm> headerParms, List<RequestParm> stringParms, List<RequestParm> uploadParms,
			int maxFlow, int timeOut, UploadCallback uploadCallback)
	{
		// A second start while the current upload still runs is rejected with -1 instead of being
		// queued.
		if (currentRun != null && currentRun.isRun())
		{
			uploadCallback.callback(-1, 0, "上传工具正在使用中");
			return;
		}
		HttpClientUploadRun run = new HttpClientUploadRun(mHandler, uploadCallback, uploadUrl, headerParms, stringParms, uploadParms, maxFlow, timeOut, addUserAgent);
		currentRun = run;
		new Thread(run).start();
	}
	@Override
	public void stop()
	{
		if (currentRun != null)
		{
			currentRun.stopUpload();
		}
		// Dropping the reference lets start() begin a new upload at once, even while the stopped
		// thread winds down.
		currentRun=null;
	}

}
