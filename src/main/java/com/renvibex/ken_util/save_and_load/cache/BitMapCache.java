/*
 * Implements Volley's ImageLoader.ImageCache on top of the LruCache held by BitmapLruCache's
 * singleton, so it shares that memory cache with BitMapDiskLruCache. Keys are used exactly as
 * Volley passes them.
 */
package com.renvibex.ken_util.save_and_load.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.renvibex.ken_util.info.Li;

/**
 * 内存缓存
 */
public class BitMapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitMapCache() {
        mCache = BitmapLruCache.getInstance().getmCache();
    }

    /** 获得 */
    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = mCache.get(url);

        if(bitmap != null){
            Li.i("\u8bfb\u53d6\u5185\u5b58\u7f13\u5b58");
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
