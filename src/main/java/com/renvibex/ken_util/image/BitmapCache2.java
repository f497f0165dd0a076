/*
 * Loads bitmaps into ImageViews through a memory cache shared with BitmapLruCache, and decodes
 * files on a pool of three threads when the cache misses. loadImage looks up the thumbnail path or
 * a size-based key. On a miss, loadImageFromFile shows a placeholder, tags the view with the cache
 * key and queues a LoadImageRun, which decodes, caches and posts the result to the main thread.
 * The tag lets a view that has been reused ignore a result for an image it no longer shows.
 * Callbacks get synchronous true when answered on the calling thread and false when posted from a
 * worker.
 */
package com.renvibex.ken_util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.cache.BitmapLruCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache2 {
	private Handler handler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> mCache;
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);
	private static BitmapCache2 bitmapCache;

	/**
	 * Created lazily without locking, so first access is expected on one thread.
	 */
	public static BitmapCache2 getInstance() {
		if (bitmapCache == null)
			bitmapCache = new BitmapCache2();
		return bitmapCache;
	}

	private BitmapCache2() {
		// Uses the same LruCache object as BitmapLruCache, so entries put here are visible there
		// and share its size limit.
		this.mCache = BitmapLruCache.getInstance().getmCache();
	}

	public void put(String key, Bitmap bmp) {
		if (!TextUtils.isEmpty(key) && bmp != null)
			mCache.put(key, bmp);
	}

	/**
	 * 从缓存取图片
	 * 
	 * @param imagePath
	 * @param reqWidth
	 * @param reqHeigh
	 * @return
	 */
	public Bitmap loadImageFromCache(String imagePath, int reqWidth, int reqHeigh) {
		// The key combines path and requested size, so the same file at different sizes is cached
		// separately.
		return loadImageFromCache(BitmapLruCache.getCacheKey(imagePath, reqWidth, reqHeigh));
	}

	/**
	 * 从缓存取图片
	 * 
	 * @param cacheKey
	 * @return
	 */
	public Bitmap loadImageFromCache(String cacheKey) {
		Bitmap bitmap = mCache.get(cacheKey);
		return bitmap;
	}

	/**
	 * 从手机或者sd卡中获取图片
	 *
	 * @param imagePath
	 * @param thumbnailPath
	 * @param reqWidth
	 * @param reqHeight
	 * @param callback
	 */
	public void loadImageFromFile(ImageView imageView, String imagePath, String thumbnailPath, int resId, String waitKey, int reqWidth,
			int reqHeight, ImageCallback callback) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(waitKey))
			bitmap = loadImageFromCache(waitKey);
		// The waitKey bitmap is the preferred placeholder; the resource id is used only when that
		// bitmap is missing and the id is nonzero.
		if (bitmap != null) { // 等待图片
			Li.i("");
			imageView.setImageBitmap(bitmap);
		} else {
			if (resId != 0)
				imageView.setImageResource(resId);
		}
		File file = new File(imagePath);
		if (file.exists()) {
			Object tag = null;
			if (null != imageView) {
				// The tag equals the key the worker will cache under; LoadImageRun compares it
				// with the view's tag when it starts.
				tag = BitmapLruCache.getCacheKey(imagePath, reqWidth, reqHeight);
				imageView.setTag(tag);
			}
			threadPool.execute(new LoadImageRun(imageView, tag, imagePath, thumbnailPath, reqWidth, reqHeight, callback));
		} else if (null != callback) {
			// A missing file is reported at once with a null bitmap.
			callback.imageLoad(imageView, null, imagePath, true);
		}
	}

	public void loadImage(ImageView imageView, String imagePath, String thumbnailPath, int resId, int reqWidth, int reqHeigh,
			ImageCallback callback) {
		loadImage(imageView, imagePath, thumbnailPath, resId, null, reqWidth, reqHeigh, callback);
	}

	/**
	 * 
	 * @param imageView
	 * @param imagePath
	 * @param thumbnailPath
	 * @param resId
	 * @param waitKey
	 * @param reqWidth
	 * @param reqHeigh
	 * @param callback
	 * @see {@link BitmapCache2#loadImageFromFile(ImageView, String, String, int, String, int, int, ImageCallback)}
	 */
	public void loadImage(ImageView imageView, String imagePath, String thumbnailPath, int resId, String waitKey, int reqWidth,
			int reqHeigh, ImageCallback callback) {
		Bitmap bitmap = null;
		// Thumbnails are cached under their raw path and full images under the size-based key, so
		// the lookup key depends on which path is given.
		if (!TextUtils.isEmpty(thumbnailPath)) {
			bitmap = loadImageFromCache(thumbnailPath);
		} else {
			if (TextUtils.isEmpty(imagePath)) {
				if (null != callback) {
					callback.imageLoad(imageView, null, imagePath, true);
				}
				return;
			}
			bitmap = loadImageFromCache(imagePath, reqWidth, reqHeigh);
		}
		if (bitmap != null) { // 已缓存
			if (null != callback) {
				callback.imageLoad(imageView, bitmap, imagePath, true);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			loadImageFromFile(imageView, imagePath, thumbnailPath, resId, waitKey, reqWidth, reqHeigh, callback);
		}
	}

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, String imagePath, boolean synchronous);
	}

	private class LoadImageRun implements Runnable {
		private ImageView imageView;
		private Object tag;
		private String imagePath;
		private int width;
		private int height;
		private Bitmap bitmap;
		private ImageCallback callback;
		private String thumbnailPath;

		public LoadImageRun(ImageView imageView, Object tag, String imagePath, String thumbnailPath, int width, int height,
				ImageCallback callback) {
			this.imageView = imageView;
			this.tag = tag;
			this.imagePath = imagePath;
			this.thumbnailPath = thumbnailPath;
			this.width = width;
			this.height = height;
			this.callback = callback;
		}

		@Override
		public void run() {
			// The work is skipped if the view has since been tagged for a different image.
			if (tag != null && imageView != null && tag.equals(imageView.getTag())) {
				// 先完全加载略缩图
				if (!TextUtils.isEmpty(thumbnailPath)) {
					try {
						bitmap = BitmapFactory.decodeFile(thumbnailPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A decoded thumbnail is used in place of the full image; the main file is decoded
				// at the requested size only when the thumbnail is absent or fails to decode.
				if (bitmap != null) {
					put(thumbnailPath, bitmap);
				} else {
					bitmap = ImageLoader2.getBitmapFromFile(imagePath, null, width, height);
					if (null != bitmap) {
						put(BitmapLruCache.getCacheKey(imagePath, width, height), bitmap);
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != callback) {
							callback.imageLoad(imageView, bitmap, imagePath, false);
						} else {
							// Without a callback the bitmap is set only if the view still carries
							// the same tag, which guards against the view being rebound during the
							// decode.
							if (null != bitmap && null != tag && null != imageView && tag.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != callback) {
							callback.imageLoad(imageView, null, imagePath, false);
						}
					}
				});
			}
		}
	}

}
