/*
 * Compresses a list of images one after another into files under the disk cache directory. It then
 * posts the list of output paths to the thread that created the runnable. Results keep the input
 * order and carry only the image URI.
 */
package com.renvibex.ken_util.image;

import android.content.Context;
import android.os.Handler;

import com.renvibex.ken_util.save_and_load.FileUtil;
import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩图片
 * 
 * @see {@link CompressImageRun.CompressCallBack#callBack(List)}
 */
public class CompressImageRun implements Runnable {
	private Context mContext;
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's looper; build this
	 * object on a thread that has one, such as the main thread, and the callback runs there.
	 */
	private Handler mHandler = new Handler();
	private String compressCacheName;
	private CompressCallBack compressCallBack;
	private List<CompressInfo> list;

	public CompressImageRun(Context context, List<CompressInfo> list, CompressCallBack compressCallBack) {
		this(context, list, "UploadCompressImage", compressCallBack);
	}

	public CompressImageRun(Context context, List<CompressInfo> list, String compressCacheName, CompressCallBack compressCallBack) {
		this.mContext = context;
		this.list = list;
		this.compressCacheName = compressCacheName;
		this.compressCallBack = compressCallBack;
	}

	@Override
	public void run() {
		final List<CompressInfo> results = new ArrayList<CompressInfo>();
		String path = DiskLruCacheUtil.getInstant(mContext).getDefaultCachePath();
		for (int i = 0; i < list.size(); i++) { // 压缩
			CompressInfo result = new CompressInfo();
			CompressInfo item = list.get(i);
			String imageUri = item.getImageUri();
			String type = FileUtil.getFileType(imageUri);
			// The output name is the cache name, then the index, then the source file type, so
			// with the default name the first item becomes UploadCompressImage0 followed by the
			// type; every run reuses the same names.
			String compressUri = new StringBuilder(path).append(File.separator).append(compressCacheName).append(i).append(type).toString();
			String resultUri = ImageUtil.compressOneImage(imageUri, compressUri, item.getWidth(), item.getHeight(), 60);
			result.setImageUri(resultUri);
			results.add(result);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != compressCallBack)
					compressCallBack.callBack(results);
			}
		});
	}
	
	public interface CompressCallBack{
		/**
		 * 压缩后回调
		 * @param results 所有压缩信息（与压缩源list的position相同）
		 */
		void callBack(List<CompressInfo> results);
	}
}
