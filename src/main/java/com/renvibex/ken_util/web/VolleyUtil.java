/*
 * Keeps one process-wide Volley RequestQueue and a lazily built ImageLoader backed by
 * BitMapDiskLruCache, and loads URLs into NetworkImageView instances. The Context given on the
 * first getInstance() call is kept for both, and contexts passed later are ignored.
 */
package com.renvibex.ken_util.web;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.renvibex.ken_util.R;
import com.renvibex.ken_util.save_and_load.cache.BitMapDiskLruCache;

@Deprecated
class VolleyUtil {
    private static VolleyUtil volleyUtil;
    private RequestQueue requestQueue;
    private Context context;
    private ImageLoader imageLoader;

    private VolleyUtil(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        Log.i("1", "-------new--->RequestQueue");
    }

    public static VolleyUtil getInstance(Context context) {
        if (volleyUtil == null) {
            volleyUtil = new VolleyUtil(context);
        }
        return volleyUtil;
    }


    public void setImage(NetworkImageView networkImageView, String url) {
        // Uses the same placeholder drawable while loading and on error.
        setImage(networkImageView, url, R.drawable.nullimage, R.drawable.nullimage);
    }

    public void setImage(NetworkImageView networkImageView, String url, int defaultImageResId, int errorImageResId) {
        // The loader and its disk cache are built on first use and then shared by every later
        // call.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitMapDiskLruCache(context));
            Log.i("1", "-------new--->imageLoader");
        }
        networkImageView.setDefaultImageResId(defaultImageResId);
        networkImageView.setErrorImageResId(errorImageResId);
        networkImageView.setImageUrl(url, imageLoader);

    }

}
