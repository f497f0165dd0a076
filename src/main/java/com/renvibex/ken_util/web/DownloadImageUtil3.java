/*
 * Loads images into ImageViews from a memory cache, then from disk cache files, and last from the
 * network, showing a placeholder or fading the bitmap in. Requests that miss both caches go into a
 * FIFO queue, and only the head entry is worked on while the downloading flag is set. download
 * takes the head entry, a single-thread pool fetches it, and downLoadEnd (driven by the shared
 * DownloadCallback) shows the result, pops the head and calls preNext for the next entry. Each
 * view is tagged with its cache key, and every stage compares that tag to drop work for views that
 * have since been given another image.
 */
package com.renvibex.ken_util.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.image.BitmapCache2;
import com.renvibex.ken_util.image.ImageLoader2;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.cache.BitmapLruCache;
import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;
import com.renvibex.ken_util.web.webutil.DownloadCallback;
import com.renvibex.ken_util.web.webutil.DownloadInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载图片相关<br>
 * PS1:图片的tag为BitmapLruCache.getCacheKey(cachePath, width, height)的返回值<br>
 */
public class DownloadImageUtil3
{
	/**
	 * Lazily created shared instance; it keeps the Context from the first getInstance call only.
	 */
	private static DownloadImageUtil3 downloadImageUtil = null;
	
	private BitmapCache2 bitmapCache;
	
	private final int Connect_TIME_OUT = 15000;
	
	private Context context;
	
	/**
	 * Pending requests; while downloading is true, the head entry is the one being processed, and
	 * it is removed only when its work is finished.
	 */
	private LinkedList<PgQueue> queueList;
	/**
	 * Set by download and cleared at every place that pops the head, so at most one queue entry is
	 * in progress at a time.
	 */
	private boolean downloading = false;
	
	/**
	 * A single worker means network downloads run one at a time in submission order.
	 */
	private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);//开启线程，限制线程数量为1的线程池
	
	
	private class PgQueue
	{
		/**
		 * Holds the cache key the view was tagged with when queued; a later setImage on the same
		 * view retags it, so a mismatch means this entry is stale.
		 */
		Object tag;//加载图片回调中判断imageView是否用于其他图片用
		ImageView imageView;
		String imageUrl;
		String cachePath;
		int width;
		int height;
		IDownloadCallback downloadCallback;//下载回调
		public PgQueue(Object tag, ImageView imageView, String imageUrl, String cachePath, int width, int height, IDownloadCallback downloadCallback)
		{
			this.tag = tag;
			this.imageView = imageView;
			this.imageUrl = imageUrl;
			this.cachePath = cachePath;
			this.width = width;
			this.height = height;
			this.downloadCallback = downloadCallback;
		}
	}
	
	private DownloadImageUtil3(Context context)
	{
		this.bitmapCache = BitmapCache2.getInstance();
		this.context = context;
		this.queueList = new LinkedList<DownloadImageUtil3.PgQueue>();
	}
	
	/**
	 * 单例
	 * @return
	 */
	public static DownloadImageUtil3 getInstance(Context context)
	{
		// Later calls return the existing instance and ignore their context argument.
		if (downloadImageUtil == null)
		{
			downloadImageUtil = new DownloadImageUtil3(context);
		}
		return downloadImageUtil;
	}
	
	/**
	 * 获取图片<br>
	 * 会从网上下载图片<br>
	 * @param imageView
	 * @param imageUrl
	 */
	public void setImage(ImageView imageView, String imageUrl)
	{
		setImage(imageView, imageUrl, R.drawable.loadding_image, false, null);
	}
	public void setImage(ImageView imageView, String imageUrl, IDownloadCallback downloadCallback)
	{
		setImage(imageView, imageUrl, R.drawable.loadding_image, false, downloadCallback);
	}
	
	/**
	 * 获取图片<br>
	 * 会从网上下载图片<br>
	 * @param imageView
	 * @param imageUrl
	 * @param doAnim 是否显示变换动画
	 */
	public void setImage(ImageView imageView, String imageUrl, boolean doAnim)
	{
		setImage(imageView, imageUrl, R.drawable.loadding_image, doAnim, null);
	}
	
	/**
	 * 获取图片<br>
	 * @param imageView
	 * @param imageUrl
	 * @param waitImage 初始化时，显示的图片
	 */
	public void setImage(ImageView imageView, String imageUrl, int waitImage)
	{
		setImage(imageView, imageUrl, waitImage, false, null);
	}
	
	/**
	 * 获取图片<br>
	 * @param imageView
	 * @param imageUrl
	 * @param waitImage 初始化时，显示的图片
	 * @param doAnim 是否显示变换动画
	 */
	public void setImage(ImageView imageView, String imageUrl, int waitImage, boolean doAnim, IDownloadCallback downloadCallback)
	{
		// A width and height of 0 and a null waitImageKey are passed through to the cache layer
		// unchanged.
		setImage(imageView, imageUrl, waitImage, null, doAnim, 0, 0, downloadCallback);
	}
	
	/**
	 * 获取图片<br>
	 * @param imageView
	 * @param imageUrl
	 * @param waitImageKey
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	public void setImage(ImageView imageView, String imageUrl, String waitImageKey, int width, int height)
	{
		setImage(imageView, imageUrl, R.drawable.loadding_image, waitImageKey, false, width, height, null);
	}
	
	public void setImage(ImageView imageView, String imageUrl, int width, int height, IDownloadCallback downloadCallback)
	{
		setImage(imageView, imageUrl, R.drawable.loadding_image, null, false, width, height, downloadCallback);
	}
	
	public void setImage(ImageView imageView, String imageUrl, int waitImageId, int width, int height, IDownloadCallback downloadCallback)
	{
		setImage(imageView, imageUrl, waitImageId, null, false, width, height, downloadCallback);
	}
	
	
	/**
	 * 获取图片<br>
	 * @param imageView
	 * @param imageUrl
	 * @param waitImageId
	 * @param waitImageKey
	 * @param doAnim
	 * @param width
	 * @param height
	 * @param downloadCallback
	 */
	public void setImage(final ImageView imageView, final String imageUrl, final int waitImageId, String waitImageKey, final boolean doAnim, final int width, final int height, final IDownloadCallback downloadCallback)
	{
		// A null URL returns before the view is tagged, so the view keeps its previous tag and
		// image.
		if (imageUrl == null)
		{
			Li.i("imageUrl为空");
			return;
		}
		
		// The disk cache path serves both as the download target and as the basis of the memory
		// cache key.
		final String cachePath = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(imageUrl);
		
		final Object tag;
		
		// Each call tags the view with its own cache key. Callbacks compare against this tag to
		// detect that the view has since been reused for another image.
		if (imageView != null)
		{
			// Width and height are part of the key, so the same URL requested at two sizes gets
			// two different tags.
			tag = BitmapLruCache.getCacheKey(cachePath, width, height);
			imageView.setTag(tag);
		}
		else
		{
			tag = null;
		}
		
		// When this URL is already the head being downloaded, the entry is only appended; preNext
		// is not called because finishing the current head calls it.
		if (imageUrlDownload(imageUrl))
		{
			if (imageView != null)
			{
				imageView.setImageResource(waitImageId);
			}
			queueList.addLast(new PgQueue(tag, imageView, imageUrl, cachePath, width, height, downloadCallback));
		}
		else
		{
			// Memory cache hit: shown at once with no queueing.
			Bitmap cachebitmap = bitmapCache.loadImageFromCache(cachePath, width, height);
			if (cachebitmap != null)
			{
				//缓存中已存在，直接显示
				if (imageView != null)
				{
					if (doAnim)
					{
						changeImageAnim(imageView, cachebitmap);
					}
					else
					{
						imageView.setImageBitmap(cachebitmap);
					}
					
					returnSize(imageView, imageUrl, downloadCallback);
				}
			}
			else
			{
				// With no view there is nothing to display, so the request only needs the file on
				// disk; it goes straight to the queue.
				if (imageView == null)
				{
					queueList.addLast(new PgQueue(tag, imageView, imageUrl, cachePath, width, height, downloadCallback));
					preNext();
				}
				else
				{
					// Tries the disk cache file; the callback falls back to the download queue
					// when no bitmap is produced.
					bitmapCache.loadImageFromFile(imageView, cachePath, null, waitImageId, waitImageKey, width, height, new BitmapCache2.ImageCallback()
					{
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isSameBitmap)
						{
							if (bitmap != null)
							{
								// The bitmap is shown only if the view still carries this call's
								// tag; otherwise it was reused and the result is dropped.
								if (tag != null && imageView != null && tag.equals(imageView.getTag()))
								{
									changeImageAnim(imageView, bitmap);
									
									returnSize(imageView, imageUrl, downloadCallback);
								}
								else
								{
									if (imageView != null)
									{
										Li.i("0:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + tag);
									}
								}
							}
							else
							{
								queueList.addLast(new PgQueue(tag, imageView, imageUrl, cachePath, width, height, downloadCallback));
								preNext();
							}
						}
					});
				}				
			}
		}
	}
	
	/**
	 * 判断某个链接，当前是否正在下载<br>
	 * 注意调用此方法时机，最好在调用setImage之前进行最佳<br>
	 * @param imageUrl
	 * @return true:正在下载,false:未下载
	 */
	public boolean imageUrlDownload(String imageUrl)
	{
		try
		{
			// Only the head entry is compared, so URLs waiting further back in the queue return
			// false; a null imageUrl throws inside the try and also yields false.
			if (downloading && queueList.size() > 0 && imageUrl.equals(queueList.get(0).imageUrl))
			{
				return true;
			}
			
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
	}
	
	private void download()
	{
		// Re-entry guard: while an entry is in progress, calls from preNext or setImage return
		// without touching the queue.
		if (!downloading)
		{
			downloading = true;
		}
		else
		{
			return;
		}
		if (queueList == null)
		{
			downloading = false;
			return;
		}
		// Callers reach here through preNext, which checks the list is non-empty, so get(0) has an
		// element.
		final PgQueue pgQueue = queueList.get(0);
		if (pgQueue == null)
		{
			downloading = false;
			if (queueList.size() > 0)
			{
				queueList.removeFirst();
			}
			
			preNext();
			return;
		}
		else
		{
			// A view-less entry only ensures the file exists on disk; if it is missing,
			// downloading stays true until downLoadEnd pops the entry.
			if (pgQueue.imageView == null)
			{
				String imageUri = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(pgQueue.imageUrl);
				File file = new File(imageUri);
				if (file.exists())
				{
					Li.i("图片已存在");
					queueList.removeFirst();
					downloading = false;
					preNext();
				}
				else
				{
					Li.i("图片不存在，去下载");
					executeDownload(pgQueue.imageUrl);
				}
				return;
			}
			
			// Skips the entry without any network work when its view has been retagged for another
			// image.
			if (pgQueue.tag == null || pgQueue.tag.equals(pgQueue.imageView.getTag()) == false)
			{
				queueList.removeFirst();
				downloading = false;
				preNext();
				return;
			}
		}
		//从缓存中取出
		bitmapCache.loadImage(pgQueue.imageView, pgQueue.cachePath, null, 0, null, pgQueue.width, pgQueue.height, new BitmapCache2.ImageCallback()
		{
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isSameBitmap)
			{
				// On a cache hit the entry is finished here; on a miss (for example the file was
				// evicted from disk) it falls through to a network download, and downloading stays
				// true.
				if (bitmap != null)
				{
					if (pgQueue.tag != null && imageView != null && pgQueue.tag.equals(imageView.getTag()))
					{
						changeImageAnim(imageView, bitmap);
						
						returnSize(imageView, pgQueue.imageUrl, pgQueue.downloadCallback);
					}
					else
					{
						if (imageView != null)
						{
							Li.i("1:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + pgQueue.tag);
						}
					}
					
					queueList.removeFirst();
					downloading = false;
					preNext();
				}
				else
				{
					//缓存中可能被删除，先从网络中下载
					executeDownload(pgQueue.imageUrl);
				}
				
			}
		});
		
	}
	
	private void executeDownload(String imageUrl)
	{
		// The download is written to the same disk cache path that setImage and download later
		// read from.
		String imageUri = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(imageUrl);
		
		// The shared downloadCallback below receives the result, so completion always refers to
		// the current queue head.
		fixedThreadPool.execute(new HttpUrlDownloadRun(new DownloadInfo(imageUrl, imageUri), Connect_TIME_OUT, downloadCallback, false));
	}
	
	private DownloadCallback downloadCallback = new DownloadCallback()
	{
		@Override
		public void callback(int backCase, int stage, int progress, String info)
		{
			// Only 1 (success) and -1 (failure) finish the head entry; any other backCase value
			// leaves the queue untouched.
			switch (backCase)
			{
				case 1:
				{
					downLoadEnd(true);
				}
					break;
					
				case -1:
					downLoadEnd(false);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 从网络中下载完毕后
	 */
	private void downLoadEnd(boolean isSuccess)
	{
		if (isSuccess)
		{
			// The head is the entry whose download just ended, because download only starts one
			// entry at a time.
			final PgQueue pgQueue = queueList.get(0);
			if (pgQueue.imageView == null)
			{
				queueList.removeFirst();
				downloading = false;
				preNext();
				return;
			}
			// Same stale-view check as in download, repeated because the view may have been reused
			// while the file was downloading.
			if (pgQueue.tag == null || pgQueue.tag.equals(pgQueue.imageView.getTag()) == false)
			{
				queueList.removeFirst();
				downloading = false;
				preNext();
				return;
			}
			
			// Decodes the freshly downloaded file; the callback works on the captured pgQueue, so
			// popping the head below does not affect it.
			bitmapCache.loadImage(pgQueue.imageView, pgQueue.cachePath, null, 0, null, pgQueue.width, pgQueue.height, new BitmapCache2.ImageCallback()
			{
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean isSameBitmap)
				{
					if (bitmap != null)
					{
						if (pgQueue.tag != null && imageView != null && pgQueue.tag.equals(imageView.getTag()))
						{
							changeImageAnim(imageView, bitmap);
							
							returnSize(imageView, pgQueue.imageUrl, pgQueue.downloadCallback);
						}
						else
						{
							if (imageView != null)
							{
								Li.i("2:imageView.getTag() != tag, imageView.getTag():" + imageView.getTag() + ", tag:" + pgQueue.tag);
								Li.i("" + pgQueue.tag.getClass());
								Li.i("" + imageView.getTag().getClass());
							}
						}
					}
					else
					{
						Li.i("downLoadEnd:Bitmap获取异常");
					}					
					
				}
			});
		}
		else
		{
			Li.i("网络图片加载异常");
		}
		
		
		// Reached on success with a current view and on failure; failed downloads are dropped
		// rather than retried.
		queueList.removeFirst();
		
		downloading = false;
		
		preNext();
	}
	
	/**
	 * 图片大小回调
	 * @param imageView
	 * @param imageUrl
	 * @param downloadCallback
	 */
	private void returnSize(ImageView imageView, String imageUrl, IDownloadCallback downloadCallback)
	{
		if (downloadCallback != null)
		{
			try
			{
				// The file type comes from the URL path: for "/img/photo.PNG", lastIndexOf gives
				// ".PNG", which matches ".png" ignoring case; any other suffix is read as JPEG.
				String urlPath = Uri.parse(imageUrl).getPath();
				int i = urlPath.lastIndexOf(".");
				// With no dot in the path the callback is never invoked.
				if (i == -1)
				{
					//无法从图片中获取有效后缀
					Li.i("档案格式异常:" + imageUrl);
					return;
				}
				else
				{
					String fileType = urlPath.substring(i);
					// Sizes are read from the disk cache file, not from the decoded bitmap, so
					// they reflect the stored image.
					String imageUri = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(imageUrl);
					int[] size;
					if (".png".equalsIgnoreCase(fileType))
					{
						size = ImageLoader2.getExifSizePng(imageUri);
					}
					else
					{
						size = ImageLoader2.getExifSizeJpg(imageUri);
					}
					// Any exception thrown while parsing or reading sizes is caught below, and the
					// callback is then skipped.
					downloadCallback.callBack(imageView, size);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Li.i("图片地址获取异常");
				return;
			}
		}
	}
	
	private void changeImageAnim(ImageView imageView, Bitmap bitmap)
	{
		//设置动画
		imageView.setImageBitmap(bitmap);
		// Fades the new bitmap in from fully transparent to opaque over 300 ms.
		AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
		showAnim.setDuration(300);
		imageView.startAnimation(showAnim);
	}
	
	private void preNext()
	{
		// Does nothing on an empty queue; otherwise download either starts the head or returns
		// because one is already in progress.
		if (queueList.size() > 0)
		{
			download();
		}
	}
	
	//下载回调
	public interface IDownloadCallback
	{
		/**
		 * size is the array returned by the ImageLoader2 size readers for the cached file.
		 */
		void callBack(ImageView imageView, int[] size);
	}
	
}
