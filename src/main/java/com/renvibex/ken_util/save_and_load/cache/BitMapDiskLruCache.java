/*
 * Implements Volley's ImageLoader.ImageCache with two levels: the shared LruCache from
 * BitmapLruCache in memory, and a disk cache reached through DiskLruCacheUtil. getBitmap checks
 * memory first, then decodes from disk and copies hits into memory; a null result leaves the
 * download to the caller. putBitmap stores in memory and writes to disk once per URL.
 */
package com.renvibex.ken_util.save_and_load.cache;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.renvibex.ken_util.datatype.DataTransferUtil;
import com.renvibex.ken_util.datatype.encode.Md5;
import com.renvibex.ken_util.image.ImageLoader2;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;

/**
 * 内存缓存加磁盘缓存
 */
public class BitMapDiskLruCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;
    private Context context;

    public BitMapDiskLruCache(Context context) {
        this.context = context;
        mCache = BitmapLruCache.getInstance().getmCache();
    }

    /** 获得 */
    @Override
    public Bitmap getBitmap(String url) {
        // Lookups use BitmapLruCache.getCacheKey with no size limits, and decode as RGB_565.
        String md5url = BitmapLruCache.getCacheKey(url, 0, 0);

        return getBitmap(url, md5url, Bitmap.Config.RGB_565, 0, 0);
    }

    public Bitmap getBitmap(String url, String md5url, Bitmap.Config config, int maxWidth, int maxHeigh) {
        Bitmap bitmap = getBitmapCache(md5url);

        if (bitmap == null) {
            String path = null;
            try {
                // Any failure resolving the disk path or decoding is printed and treated as a disk
                // miss.
                path = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(url);
                bitmap = ImageLoader2.getBitmapFromFile(path, config, maxWidth, maxHeigh);
            } catch (Exception e) {
                e.printStackTrace();
            }


            //放到内存中
            if (bitmap != null) {
                Li.i("\u8bfb\u53d6\u78c1\u76d8\u7f13\u5b58");
                mCache.put(md5url, bitmap);
            }


        } else {
            Li.i("\u8bfb\u53d6\u5185\u5b58\u7f13\u5b58:" + md5url);
        }

        //网络缓存
        if(bitmap == null){
            Li.i("\u7f51\u7edc\u4e0b\u8f7d\u56fe\u7247");
        }

        return bitmap;
    }

    public Bitmap getBitmapCache(String md5url) {
        return mCache.get(md5url);
    }


    /**
     * 放到内存中，磁盘中没有时也存到磁盘
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // The memory key here is the MD5 of the URL from Md5.encrypt.
        mCache.put(Md5.encrypt(url), bitmap);

        try {
            if (!DiskLruCacheUtil.getInstant(context).fileExit(url)) {
                // The disk copy is compressed at quality 100 in the format
                // MySDUtil2.getCompressFormat picks from the URL; an existing file is left as it
                // is.
                DiskLruCacheUtil.getInstant(context).saveToDiskLruCache(DataTransferUtil.bitMapToBytes(bitmap, 100, MySDUtil2.getCompressFormat(url)), url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
