/*
 * Uploads images through an IUploadUtil, by default HttpUrlUploadUtil, can shrink JPEG files
 * first, and can show a horizontal ProgressDialog. doUpload() either starts the upload at once or
 * starts CompressThread. That thread writes compressed copies into the disk cache directory, swaps
 * their paths into the caller's RequestParm objects and posts the upload start back to the thread
 * that called doUpload(). The shared uploadCallback turns progress into dialog updates and passes
 * success and error cases to the caller's ImageUploadCallBack. Two Back presses within
 * RE_KEY_DOWN_TIME dismiss the dialog and stop both compression and upload.
 */
package com.renvibex.ken_util.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvibex.ken_util.image.ImageUtil;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.FileUtil;
import com.renvibex.ken_util.save_and_load.cache.diskltucache.DiskLruCacheUtil;
import com.renvibex.ken_util.web.webutil.IUploadUtil;
import com.renvibex.ken_util.web.webutil.RequestParm;
import com.renvibex.ken_util.web.webutil.UploadCallback;

import java.io.File;
import java.util.List;

public class UploadImageUtil3 {

    /**
     * Milliseconds allowed between two Back presses for the second press to cancel.
     */
    private final int RE_KEY_DOWN_TIME = 3000;
    private ImageUploadCallBack imageUploadCallBack;
    protected Activity mContext;
    private ProgressDialog progressDialog;
    private Handler mHandler;
    private CompressThread compressThread;
    /**
     * Prefix of compressed file names in the cache directory; the parameter index and extension
     * are appended, e.g. UploadCompressImage2.jpg for the third entry.
     */
    private String compressCacheName = "UploadCompressImage";
    private String tipsTitle = "提示";
    private String tipsCompress = "图片压缩中";
    private String tipsUpload = "图片上传中";
    /**
     * When false, no dialog is created and every progressDialog null check below skips the UI.
     */
    private boolean useProgressDialog;
    private IUploadUtil uploadUtil;

    public UploadImageUtil3(Activity context) {
        this(context, true);
    }

    public UploadImageUtil3(Activity context, boolean useProgressDialog) {
        this(context, useProgressDialog, new HttpUrlUploadUtil());
    }

    public UploadImageUtil3(Activity context, IUploadUtil uploadUtil) {
        this(context, true, uploadUtil);
    }

    public UploadImageUtil3(Activity context, boolean useProgressDialog, IUploadUtil uploadUtil) {
        mContext = context;
        this.useProgressDialog = useProgressDialog;
        this.uploadUtil = uploadUtil;
    }

    public void setCompressCacheName(String compressCacheName) {
        this.compressCacheName = compressCacheName;
    }

    public void setProgressTipsInfo(String tipsTitle, String tipsCompress, String tipsUpload) {
        this.tipsTitle = tipsTitle;
        this.tipsCompress = tipsCompress;
        this.tipsUpload = tipsUpload;
    }

    public void doUpload(String uploadUrl, List<RequestParm> stringParams, List<RequestParm> uploadParms,
                         ImageUploadCallBack imageUploadCallBack) {
        // Passing 0 for width and height skips compression.
        doUpload(uploadUrl, null, stringParams, uploadParms, 0, 0, imageUploadCallBack);
    }

    public void doUpload(String uploadUrl, List<RequestParm> stringParams, List<RequestParm> uploadParms, int imageMaxWidth, int imageMaxHeight,
                         ImageUploadCallBack imageUploadCallBack) {
        doUpload(uploadUrl, null, stringParams, uploadParms, imageMaxWidth, imageMaxHeight, imageUploadCallBack);
    }

    public void doUpload(String uploadUrl, List<RequestParm> headerParams, List<RequestParm> stringParams, List<RequestParm> uploadParms, int imageMaxWidth, int imageMaxHeight,
                         ImageUploadCallBack imageUploadCallBack) {
        // Without a callback nothing starts, since uploadCallback calls into it on every result.
        if (imageUploadCallBack == null) {
            return;
        }
        this.imageUploadCallBack = imageUploadCallBack;
        if (useProgressDialog) {
            // The dialog is reused until dismissProgressDialog() clears it; Back is handled by
            // onKeyListener because setCancelable(false) blocks the default cancel.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(mContext);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setOnKeyListener(onKeyListener);
                this.progressDialog.setCancelable(false);
            }
            this.progressDialog.setTitle(tipsTitle);
            this.progressDialog.setProgress(0);
        }


        // Compression is skipped when either dimension is 0 (e.g. 800 × 0 = 0) or when there are
        // no files; on both paths maxFlow and timeOut are passed as 0.
        if (imageMaxWidth * imageMaxHeight == 0 || uploadParms == null || uploadParms.size() <= 0) {
            if (progressDialog != null) {
                progressDialog.setMessage(tipsUpload);
                progressDialog.show();
            }
            uploadUtil.start(uploadUrl, headerParams, stringParams, uploadParms, 0, 0, uploadCallback);
            return;
        }
        // Created on the calling thread so that CompressThread can post the upload start back to
        // it; that thread needs a Looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (progressDialog != null) {
            progressDialog.setMessage(tipsCompress);
            progressDialog.show();
        }
        compressThread = new CompressThread(uploadUrl, headerParams, stringParams, uploadParms
                , imageMaxWidth, imageMaxHeight);
        compressThread.start();
    }

    /**
     * Stops compression before its upload is posted and also stops any running upload; it does not
     * dismiss the dialog.
     */
    public void stopUpdate() {
        if (compressThread != null) {
            compressThread.stopThread();
            compressThread = null;
        }
        uploadUtil.stop();
    }

    /**
     * backCase is 1 for success and -1 or -2 for errors; progress updates are not passed on.
     */
    public interface ImageUploadCallBack {
        void callBack(int backCase, String message);
    }

    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void callback(int backCase, int progress, String msg) {

            // Case 0 only updates the dialog, cases 1, -1 and -2 close it and go to the caller,
            // and any other code is ignored.
            switch (backCase) {
                case -2:
                case -1:
                    dismissProgressDialog();
                    imageUploadCallBack.callBack(backCase, msg);
                    break;
                case 0:
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                case 1:
                    dismissProgressDialog();
                    imageUploadCallBack.callBack(backCase, msg);
                    break;
            }
        }
    };

    /**
     * Time of the last Back press that showed the cancel hint.
     */
    private long exitTime;

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // A first press, or a press more than 3000 ms after the last hint, only shows the
                // hint and resets the timer; a press inside that window cancels.
                if (System.currentTimeMillis() - exitTime > RE_KEY_DOWN_TIME) {
                    Toast.makeText(mContext, "再按一次取消上传", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    dismissProgressDialog();
                    stopUpdate();
                }
                return true;
            }
            // Every other key is consumed as well, so none reaches the dialog.
            return true;
        }
    };

    private class CompressThread extends Thread {
        /**
         * Volatile because stopThread() is called from the UI thread; it is checked before each
         * file and before the upload is posted.
         */
        private volatile boolean isRun = true;
        private String uploadUrl;
        private List<RequestParm> headerParms;
        private List<RequestParm> stringParms;
        private List<RequestParm> uploadParms;
        private int width;
        private int height;

        public CompressThread(String uploadUrl, List<RequestParm> headerParms, List<RequestParm> stringParms, List<RequestParm> uploadParms, int width, int height) {
            this.headerParms = headerParms;
            this.uploadUrl = uploadUrl;
            this.stringParms = stringParms;
            this.uploadParms = uploadParms;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            super.run();
            String cachePath = DiskLruCacheUtil.getInstant(mContext).getDefaultCachePath();
            Li.i("path:" + cachePath);
            // Entries with an empty key or value, marked no-compress, or not ending in .jpg or
            // .jpeg in any case keep their original path.
            for (int i = 0; i < uploadParms.size() && isRun; i++) {
                RequestParm requestParm = uploadParms.get(i);
                if (TextUtils.isEmpty(requestParm.getKey()) || TextUtils.isEmpty(requestParm.getValue())) {
                    continue;
                }
                if (requestParm.isNoCompress()) {
                    Li.i("不压缩压缩上传");
                    continue;
                }
                String uri = requestParm.getValue();
                String fileType = FileUtil.getFileType(uri);
                if (TextUtils.isEmpty(fileType) ||
                        !(fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".jpeg"))) {
                    continue;
                }
                StringBuilder newImagePath = new StringBuilder();
                // The path is built from the cache path, compressCacheName, the index and the
                // extension, so a later run with the same name and index overwrites the file.
                newImagePath.append(cachePath).append(File.separator).append(compressCacheName).append(i).
                        append(fileType);
                if (ImageUtil.compressFileImage(uri, newImagePath.toString(), width, height, 60)) {
                    //如果失败 还是用原图
                    uploadParms.get(i).setValue(newImagePath.toString());
                }
                Li.i("压缩上传");

            }
            if (!isRun) {
                return;
            }
            // The upload is started on the handler's thread because it touches the dialog;
            // compressThread is cleared there so that stopUpdate() no longer targets a finished
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setMessage(tipsUpload);
                        progressDialog.show();
                    }
                    uploadUtil.start(uploadUrl, headerParms, stringParms, uploadParms, 0, 0, uploadCallback);
                    compressThread = null;
                }
            });
        }

        private void stopThread() {
            isRun = false;
        }
    }

    /**
     * Setting the field to null makes the next doUpload() build a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setOnKeyListener(null);
            progressDialog = null;
        }

    }
}
