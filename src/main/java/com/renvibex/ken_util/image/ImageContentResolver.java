/*
 * Reads the device's image list from MediaStore and pairs each image with its thumbnail path.
 * getImageItems first fills a map from image id to thumbnail path, then walks the images
 * newest-modified first and looks each id up in that map, so the thumbnail query must run first.
 * Results are kept in one list that the singleton reuses and refreshes only on request. scanMedia
 * asks the media scanner to index one file.
 */
package com.renvibex.ken_util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageContentResolver {
	private Context mContext;
	private static ImageContentResolver instance;
	private ContentResolver cr;
	private HashMap<String, String> thumbnailList;
	private ArrayList<ImageItem> imageItemList;
	private boolean isQueryed = false;

	private ImageContentResolver(Context context) {
		// Holds the application context so the singleton does not keep the passed activity.
		this.mContext = context.getApplicationContext();
		this.cr = context.getContentResolver();
		thumbnailList = new HashMap<String, String>();
		imageItemList = new ArrayList<ImageItem>();
	}

	/**
	 * Only the first call's context is used; later calls get the same instance whatever they pass.
	 */
	public static ImageContentResolver getInstance(Context context) {
		if (instance == null) {
			instance = new ImageContentResolver(context);
		}
		return instance;
	}

	public void scanMedia(String path, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
		// A null or empty path does nothing, and the listener is not called.
		if(TextUtils.isEmpty(path))
			return;
		String[] paths = new String[] { path };
		MediaScannerConnection.scanFile(this.mContext, paths, null, onScanCompletedListener);
	}

	/**
	 * 略缩图
	 */
	private void queryThumbnail() {
		String[] thumbnailColumns = { "", MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailColumns, null, null, null);
		getThumbnailColumnData(cur);
		if (cur != null) {
			cur.close();
		}
	}

	private void getThumbnailColumnData(Cursor cur) {
		thumbnailList.clear();
		if (cur.moveToFirst()) {
			int _idColumn = cur.getColumnIndex("");
			int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

			do {
				cur.getInt(_idColumn);
				int image_id = cur.getInt(image_idColumn);
				String image_path = cur.getString(dataColumn);
				// Keys are the id as decimal text, so 42 becomes "42" and can match the id string
				// read from the images query.
				thumbnailList.put("" + image_id, image_path);

			} while (cur.moveToNext());
		}
	}

	/**
	 * 原图
	 */
	private void queryImageItems() {
		String[] projection = { "", MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		getImageColumnData(cur);
		if (cur != null) {
			cur.close();
		}
	}

	private void getImageColumnData(Cursor cur) {
		imageItemList.clear();
		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndexOrThrow("");
			int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			do {
				String _id = cur.getString(photoIDIndex);
				String path = cur.getString(photoPathIndex);
				ImageItem imageItem = new ImageItem();
				imageItem.setImageId(_id);
				imageItem.setImagePath(path);
				// Gets null when the image has no thumbnail row.
				imageItem.setThumbnailPath(thumbnailList.get(_id));
				imageItemList.add(imageItem);
			} while (cur.moveToNext());
		}
	}

	public ArrayList<ImageItem> getImageItems(boolean refresh) {
		// After the first query the cached list is returned as it is; refresh clears and refills
		// that same list object, so a list a caller is holding changes too.
		if (refresh || !isQueryed) {
			queryThumbnail();// 先查询缩略图
			queryImageItems(); // 再查询原图
			isQueryed = true;
		}
		return imageItemList;
	}

}
