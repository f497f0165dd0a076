/*
 * Loads remote images into ImageView widgets one at a time through a single shared instance.
 * setImage shows a cached bitmap at once, or shows a placeholder and appends a PgQueue entry.
 * preNext and download then take the head of the queue and either serve it from cache or hand its
 * URL to a one-thread pool. The worker writes the response body to the disk cache path and posts a
 * message to handler, which shows the head's bitmap, removes the head, clears downloading and
 * calls preNext again. When the queue empties, the disk cache is flushed.
 */
package com.renvibex.ken_util.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.image.ImageLoader2;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.cache.BitMapDiskLruCache;
import com.renvibex.ken_util.save_and_load.cache.BitmapLruCache;
import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载图片工具类
 */
@Deprecated
class DownloadImageUtil2 {
    /**
     * Created lazily by getInstance and kept for the life of the process; it holds only the
     * application context.
     */
    private static DownloadImageUtil2 downloadImageUtil;
    private Context context;
    private ExecutorService fixedThreadPool;
    private BitMapDiskLruCache imageCache;// 图片缓存
    /**
     * Only the head entry is ever being downloaded, and it stays in the list until handler removes
     * it, which is why setImage, download and handler all read queueList.get(0).
     */
    private LinkedList<PgQueue> queueList;// 图片的队列集合
    private HttpClient client;
    /**
     * True from the moment a download is handed to the pool until handler has handled its message;
     * while true, download starts nothing, so at most one request is in flight.
     */
    private boolean downloading;

    /**
     * All three are 15000 ms: waiting for a pooled connection, opening the connection, and waiting
     * for data on the socket.
     */
    private final int Connect_TIME_OUT = 15000;
    private final int CONNECTION_TIME_OUT = 15000;
    private final int SO_TIME_OUT = 15000;

    /**
     * 图片下载回调
     */
    public interface IDownloadCallback {
        /**
         * Runs on the handler's thread after the bitmap is set, with the size array that
         * returnSize reads from the cached file.
         */
        public void callBack(ImageView imageView, int[] size);
    }

    /**
     * Built with no Looper argument, so it is tied to the Looper of the thread that first calls
     * getInstance; that thread must have one, and every message is handled there. queueList has no
     * locking, so setImage must run on this same thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // what 1 is sent only after the file has been fully written and closed, so the
                // head's bitmap can now be read from the cache.
                case 1:
                    if (queueList.size() > 0) {
                        PgQueue pgQueue = queueList.get(0);
                        Bitmap bitmap = imageCache.getBitmap(pgQueue.imageUrl, pgQueue.cacheKey, pgQueue.config, pgQueue.width, pgQueue.height);
                        if (bitmap != null) {
                            ImageView imageView = pgQueue.imageView;
                            changeImageAnim(imageView, bitmap);
                            returnSize(pgQueue.imageView, pgQueue.imageUrl, pgQueue.downloadCallback);
                        } else {
                            Li.i("Bitmap获取异常");
                        }

                    } else {
                        Li.i("图片队列异常");
                    }
                    break;
                // Reached for what -1 (bad status or an error) and for what 0, the default of
                // Message.obtain(handler), which is used for a connect timeout.
                default:
                    Li.i("网络图片加载异常");
                    //网络加载错误
                    break;
            }
            // The head is removed whatever the outcome, so a failed URL is not retried and the
            // queue cannot stall on it.
            queueList.removeFirst();
            downloading = false;
            // Starts the next entry, or flushes the disk cache if none is left.
            preNext();
        }
    };

    private DownloadImageUtil2(Context context) {
        // 固定为1个线程的线程池
        fixedThreadPool = Executors.newFixedThreadPool(1);
        // The application context, so no Activity outlives its screen in this singleton.
        imageCache = new BitMapDiskLruCache(context.getApplicationContext());
        this.context = context.getApplicationContext();
        queueList = new LinkedList<PgQueue>();

        // One client is shared by every download; the single-thread pool means it runs at most one
        // request at a time.
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, Connect_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);
        client = new DefaultHttpClient(httpParams);
    }

    /**
     * Not synchronized: the check and the assignment assume calls from one thread. The context
     * from the first call is the one kept; contexts passed later are ignored.
     */
    public static DownloadImageUtil2 getInstance(Context context) {
        if (downloadImageUtil == null) {
            downloadImageUtil = new DownloadImageUtil2(context);
        }
        return downloadImageUtil;
    }

    /**
     * Each overload fills in defaults and ends in the nine-argument setImage;
     * R.drawable.loadding_image is the default placeholder, and 0 is passed for width and height
     * when none is given.
     */
    public void setImage(ImageView imageView, String url) {
        setImage(imageView, url, R.drawable.loadding_image, false, null);
    }

    public void setImage(ImageView imageView, String url, Bitmap.Config config) {
        setImage(imageView, url, R.drawable.loadding_image, null, false, config, 0, 0, null);
    }

    public void setImage(ImageView imageView, String url, IDownloadCallback callback) {
        setImage(imageView, url, R.drawable.loadding_image, false, callback);
    }

    public void setImage(ImageView imageView, String url, boolean isAnim) {
        setImage(imageView, url, R.drawable.loadding_image, isAnim, null);
    }

    /**
     * @param imageView
     * @param url       图片链接
     * @param r_lod     未加载时显示什么
     */
    public void setImage(ImageView imageView, String url, int r_lod) {
        setImage(imageView, url, r_lod, false, null);
    }

    /**
     * @param imageView
     * @param url       图片链接
     * @param r_lod     未加载时显示什么
     * @param isAnim    是否需要动画
     */
    public void setImage(ImageView imageView, String url, int r_lod, boolean isAnim, IDownloadCallback callback) {
        setImage(imageView, url, r_lod, null, isAnim, null, 0, 0, callback);
    }

    /**
     * @param imageView
     * @param url       图片连接
     * @param waitImage 加载时显示的图片的缓存key
     * @param width     要求的图片宽度
     * @param height    要求的图片高度
     */
    public void setImage(ImageView imageView, String url, String waitImage, int width, int height) {
        setImage(imageView, url, R.drawable.loadding_image, waitImage, false, null, width, height, null);
    }

    public void setImage(ImageView imageView, String url, int width, int height, IDownloadCallback callback) {
        setImage(imageView, url, R.drawable.loadding_image, null, false, null, width, height, callback);
    }

    /**
     * 获取图片接口
     *
     * @param imageView   显示图片的控件
     * @param url         图片路径
     * @param r_lod       加载时的图片
     * @param loaddingKey 加载时显示的图片的缓存key
     * @param isAnim      是否需要加载动画
     * @param width       最大宽度
     * @param height      最大高度
     * @param config      图片的配置
     */
    public void setImage(ImageView imageView, String url, int r_lod, String loaddingKey, boolean isAnim, Bitmap.Config config, int width, int height, IDownloadCallback callback) {
        // A null view or URL is logged and the call returns without touching the queue or the
        // view.
        if (imageView == null || url == null) {
            Li.i("imageView或imageUrl为空");
            return;
        }
        // 避免重复请求
        if (queueList.size() > 0) {
            // The match is by view identity only: if the same view already waits in the queue,
            // this call returns even when its URL differs, and the earlier request is kept.
            for (PgQueue pgQueue : queueList) {
                if (pgQueue.imageView == imageView) {
                    return;// 已经创建好了缓存图片和请求线程
                }
            }
        }

        // The key is derived from url, width and height, and is stored in the queue entry so that
        // download and handler look the bitmap up with the same key and size after the download.
        String cacheKey = BitmapLruCache.getCacheKey(url, width, height);
        Bitmap bitmap = null;

        // 防止该图片已经在下载了
        if (downloading && queueList.size() > 0 && url.equals(queueList.get(0).imageUrl)) {
            // The head's file may still be half written, so no cache read is made here. bitmap
            // stays null and a second entry for this URL is queued, which download later serves
            // from cache once the first one finishes.
            Li.i("该图片正在下载中");
        } else {
            // 先到缓存中取，是否已经下载得到了该图片
            bitmap = imageCache.getBitmap(url, cacheKey, config, width, height);
        }

        if (bitmap != null) {
            // 缓存中存在该图片，开始动画渐进方式显示图片
            if (isAnim) {
                changeImageAnim(imageView, bitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            // Called only when a cached bitmap is shown, so the callback can read the size from a
            // file already on disk.
            returnSize(imageView, url, callback);
        } else {
            // 缓存中还没得到该图片，则得去下载，先加载wait图片
            Bitmap w_bitmap = null;
            // loaddingKey lets a bitmap already in the cache stand in as the placeholder; if it is
            // null or not cached, the resource r_lod is shown.
            if (loaddingKey != null) {
                w_bitmap = imageCache.getBitmapCache(loaddingKey);
            }

            if (w_bitmap != null) {
                imageView.setImageBitmap(w_bitmap);
            } else {
                imageView.setImageResource(r_lod);
            }

            // 请求下载队列
            queueList.addLast(new PgQueue(imageView, url, cacheKey, config, width, height, callback));
            // If a download is already running, this does nothing, and the new entry waits until
            // handler calls preNext.
            preNext();
        }
    }

    /**
     * 下载队列中的第一个图片
     */
    private void download() {
        // Called only from preNext with a non-empty queue; the downloading check keeps a second
        // call from starting a parallel download.
        if (!downloading) {
            PgQueue pgQueue = queueList.get(0);
            Bitmap bitmap = imageCache.getBitmap(pgQueue.imageUrl, pgQueue.cacheKey, pgQueue.config, pgQueue.width, pgQueue.height);
            // A bitmap that is already cached, for example from an earlier entry with the same
            // URL, is shown without fetching; the entry is removed and the next one is tried at
            // once, recursing through preNext.
            if (bitmap != null) {
                // 显示图片
                queueList.get(0).imageView.setImageBitmap(bitmap);
                queueList.removeFirst();
                // 进入下一个
                preNext();
            } else {
                // Set before execute, on the handler's thread, and cleared only by handler after
                // the worker's message arrives.
                downloading = true;
                // 开启线程下载图片
                fixedThreadPool.execute(new ImageDownloadRun(pgQueue.imageUrl, pgQueue.config));
            }
        }
    }

    // 图片下载线程类
    private class ImageDownloadRun implements Runnable {
        private String surl;
        private Bitmap.Config config;

        public ImageDownloadRun(String surl, Bitmap.Config config) {
            this.surl = surl;
            this.config = config;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            Message msg = null;
            String imagePath = null;
            // Runs on the pool's single thread and touches only the shared client and the disk
            // cache path, never queueList.
            HttpGet get = new HttpGet(surl);
            try {
                HttpResponse response = client.execute(get);
                // Only status 200 is saved; any other status, such as 404, sends what -1.
                if (response.getStatusLine().getStatusCode() == 200) {
                    inputStream = response.getEntity().getContent();
                    // 存入硬盘中
                    imagePath = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(surl);
                    outputStream = new FileOutputStream(imagePath);
                    int len = 0;
                    byte[] buf = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    msg = Message.obtain(handler, 1);
                } else {
                    // The unread body is released, so the shared client's connection is free again.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    msg = Message.obtain(handler, -1);// 错误的状态码
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                // No what is given, so this message carries what 0, and the handler treats it like
                // -1.
                msg = Message.obtain(handler);// 连接超时
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                msg = Message.obtain(handler, -1);// 协议错误
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                msg = Message.obtain(handler, -1);// 请求超时
            } catch (IOException e) {
                // Reached for IOException subclasses not caught above, such as a failed disk
                // write; the timeout and protocol exceptions keep their own branches because they
                // are caught first.
                e.printStackTrace();
                msg = Message.obtain(handler, -1);// IO错误
            } catch (Exception e) {
                e.printStackTrace();
                msg = Message.obtain(handler, -1);// 其他错误
            } finally {
                // Streams are closed before the message is sent, so the handler reads a finished
                // file or none. Every branch sets msg, so the queue always advances.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    close(inputStream);
                }
                // A download cut off midway leaves no partial image at the cache path.
                if (imagePath != null && (msg == null || msg.what != 1)) {
                    // For example, a socket timeout after the file was opened leaves msg.what at
                    // -1, so the file is deleted; on success what is 1 and the file stays.
                    new File(imagePath).delete();
                }
                if (msg != null) {
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * The size comes from the file's header, chosen by the text after the last dot of the URL's
     * path. For example, "x/a.PNG" and "x/a.png?v=1" are read as PNG. A path with no dot returns
     * without calling back.
     */
    private void returnSize(ImageView imageView, String imageUrl, IDownloadCallback callback) {
        if (callback != null) {
            try {
                // 获取图片的宽高
                String urlPath = Uri.parse(imageUrl).getPath();
                int dian = urlPath.lastIndexOf(".");
                if (dian == -1) {
                    Li.i("档案格式异常:" + imageUrl);
                    return;
                }
                // fileType keeps the dot, for example ".png"; any other extension, including
                // ".gif", is read with the JPEG reader.
                String fileType = urlPath.substring(dian);
                // 获取图片文件路径
                String imagePath = DiskLruCacheUtil.getInstant(context).getDiskLruCachePath(imageUrl);
                int[] size;
                if (".png".equalsIgnoreCase(fileType)) {
                    size = ImageLoader2.getExifSizePng(imagePath);
                } else {
                    size = ImageLoader2.getExifSizeJpg(imagePath);
                }
                // An exception from parsing the URL or reading the file is caught and logged, and
                // the callback is not called.
                callback.callBack(imageView, size);
            } catch (Exception e) {
                e.printStackTrace();
                Li.i("图片地址获取异常");
            }
        }
    }

    /**
     * 改变图片
     *
     * @param imageView
     * @param bitmap
     */
    private void changeImageAnim(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // 透明到完全显示出来
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        imageView.startAnimation(anim);
    }

    /**
     * 预加载下一个图片
     */
    private void preNext() {
        if (queueList.size() > 0) {// 处理下一个图片
            download();
        } else {
            // Called each time the queue drains, so the disk cache is flushed once per batch
            // rather than after each image.
            flush();// 队列处理完毕，刷写缓存
        }
    }

    /**
     * 刷写缓存数据
     */
    private void flush() {
        try {
            // A failed flush is logged and ignored, because the queue has already finished.
            DiskLruCacheUtil.getInstant(context).flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭对象
     *
     * @param ca
     */
    private void close(Closeable ca) {
        // Null is allowed and skipped; a close failure is logged, not thrown.
        if (ca != null) {
            try {
                ca.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 内部类，存放等待下载的图片相关内容
     */
    private class PgQueue {
        /**
         * setImage compares this view by identity to reject a second request for it while this
         * entry waits.
         */
        ImageView imageView;// 图片控件
        String imageUrl;// 图片地址
        String cacheKey;// 缓存Key
        Bitmap.Config config;// 图片配置
        int width;// 最大宽度
        int height;// 最大高度
        IDownloadCallback downloadCallback;

        public PgQueue(ImageView imageView, String imageUrl, String cacheKey, Bitmap.Config config, int width, int height, IDownloadCallback callback) {
            this.imageView = imageView;
            this.imageUrl = imageUrl;
            this.cacheKey = cacheKey;
            this.config = config;
            this.width = width;
            this.height = height;
            this.downloadCallback = callback;
        }
    }
}
