/*
 * Runs a voice-guided, twelve-angle photo session with the rear camera and reports the outcome
 * through the activity result code. Camera setup goes from the surface callback through
 * initCamera2 and the device state callback into takePreview, which opens one session holding both
 * the screen surface and a JPEG ImageReader. After the start button, each step runs on its own
 * thread: playing a prompt, capturing, processing and uploading one angle, or requesting the final
 * result. Each step ends by sending a message to the main-thread handler, which starts the next
 * step, so the workers run one after another. They share state only through the volatile fields,
 * chiefly angleNumber, processResult, retakeCount and the two completion flags.
 */
package io.dcloud.aisuit_camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvibex.ken_util.activity.KenBaseActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the preview surface, whose onClick is empty; the two
 * buttons use the listener fields declared below instead.
 */
public class Camera2Activity extends KenBaseActivity implements View.OnClickListener{

    /**
     * initCamera2 sets this to "0" every time, and nothing else changes it.
     */
    private String mCameraID;//摄像头Id 0 为后 1 为前

    private CameraManager mCameraManager;//摄像头管理器
    /**
     * childHandler runs on the "Camera2" HandlerThread and receives session callbacks and
     * repeating preview requests; mainHandler posts to the UI thread and receives device state and
     * image-available callbacks.
     */
    private Handler childHandler, mainHandler;
    /**
     * Created with maxImages 1, so onImageAvailable must close each image before the next still
     * capture can deliver another.
     */
    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * Built once in onConfigured and reused by onImageAvailable to restart the preview after each
     * still capture, because capture() stops the repeating request first.
     */
    private CaptureRequest previewRequest;
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * 1 means "no size chosen yet": the fallback loop in initCamera2 runs only while maxWH is
     * still 1, and maxW and maxH start at 1 so any real size beats them.
     */
    private int maxWH = 1;//保存最大的宽乘以高的值
    private int maxW = 1;
    private int maxH = 1;
    /**
     * Taken from the launching intent's "userId" extra; sent as the uid query parameter of every
     * upload and as userid in the final request.
     */
    private String mUserId;
    private static final String HOST = System.getProperty("aisuit.host", "http://203.0.113.10:8090");//测量服务器，系统属性 aisuit.host 可改

    /**
     * Resource id of the prompt mp3Play will play next; 0 means the sequence has not started,
     * which the return button uses to skip waiting for a worker.
     */
    private int mp3_res_id = 0;
    /**
     * Counts return-button clicks; the first click only warns, the second closes the camera and
     * finishes.
     */
    private int isNeedReturnBackClickCount = 0;

    /**
     * Last size reported by surfaceChanged; takePreview passes these to setFixedSize, so they must
     * be set before the camera opens.
     */
    private int SurfaceHolderWidth = 0;
    private int SurfaceHolderHeight = 0;

    /**
     * Slot angleNumber - 1 receives the "url" returned for that angle's upload; getMeasureResult
     * sends slots 0 to 11 as url1 to url9, urla, urlb and urlc. A slot stays "" if that upload
     * reply was not "OK".
     */
    private String[] file_upload_response_address = {"", "", "",
                                                     "", "", "",
                                                     "", "", "",
                                                     "", "", "" };//12个角度图像的上传返回地址

    /**
     * Becomes 1 when the sequence starts and is set again before finishing; while it is 1 the
     * start button returns at once, so the sequence cannot be started twice.
     */
    private volatile int onClicked = 0;//全局变量,volatile 每次应用都从内存，而非cpu高速缓存中读取这个变量的值
    /**
     * Goes from 0 before the first capture up to 12, and is only raised in the beep step. The file
     * base name is angleNumber * 30 - 30: angle 1 gives 0.jpg, angle 4 gives 90.jpg, angle 12
     * gives 330.jpg.
     */
    private volatile int angleNumber = 0;//当前拍摄的角度序号
    /**
     * capture() resets it to 0 and waits until onImageAvailable sets it to 1.
     */
    private volatile int isSaveImageEnd = 0;//是否保存图片结束
    /**
     * Besides the native return value, processImage itself stores 7 when the picture can't be read
     * or the upload throws an IOException. The beep step reads the value left by the previous
     * angle to decide whether a new angle begins.
     */
    private volatile int processResult = -1;//图像处理结果：-1 处理中，0 成功，1~7 重拍该角度
    /**
     * Counts consecutive failures at the current angle; it is raised after each failure, cleared
     * on success, and cleared again when it reaches 3 and the check-environment prompt is played.
     */
    private volatile int retakeCount = 0;//重新拍摄的次数
    /**
     * Set to 1 by the first return click and only reset in onCreate; while it is 1 handleMessage
     * ignores every message, which halts the sequence after the current worker ends.
     */
    private volatile int isNeedReturnBack = 0;
    /**
     * Each worker sets it to 0 when it starts and to 1 just before it sends its message, so the
     * return button can wait until no worker is in the middle of a step.
     */
    private volatile int isOtherThreadWorkingEnd = 0;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Maps the display rotation to the JPEG_ORIENTATION value for capture(): an upright
     * (ROTATION_0) screen gives 90 degrees, ROTATION_90 gives 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
        // Loads the native library behind stringFromJNI and processingPicture; it runs when the
        // class is initialized, so before onCreate can call either method.
        System.loadLibrary("cktestso2");
    }

    /**
     * Message codes for handleMessage: each prompt resource maps to exactly one mp3_play_end_*
     * code in mp3Play, and the other codes come from the capture, processing and result threads.
     */
    private final int mp3_play_end_before_take_picture = 1;//拍照前提示
    private final int mp3_play_end_degree_000 = 2;//0 度
    private final int mp3_play_end_degree_030 = 3;//30 度
    private final int mp3_play_end_degree_060 = 4;
    private final int mp3_play_end_degree_090 = 5;
    private final int mp3_play_end_degree_120 = 6;
    private final int mp3_play_end_degree_150 = 7;
    private final int mp3_play_end_degree_180 = 8;
    private final int mp3_play_end_degree_210 = 9;
    private final int mp3_play_end_degree_240 = 10;
    private final int mp3_play_end_degree_270 = 11;
    private final int mp3_play_end_degree_300 = 12;
    private final int mp3_play_end_degree_330 = 13;//330 度

    private final int mp3_play_end_beep = 14;//拍照
    private final int capture_end = 15;//拍照结束
    private final int mp3_play_end_keep_posture = 16;//维持体位
    /**
     * Sent by processImage whether it succeeded or not; the handler then branches on
     * processResult.
     */
    private final int process_image_end = 17;
    private final int mp3_play_end_retake = 18;//重新拍该角度的照片
    private final int mp3_play_end_check_environment = 19;//检查拍摄环境
    private final int mp3_play_end_success_take_picture = 20;//拍照成功
    /**
     * get_measure_result_end_1 means the server answered "OK"; get_measure_result_end_2 covers
     * every other outcome of getMeasureResult.
     */
    private final int get_measure_result_end_1 = 21;
    private final int get_measure_result_end_2 = 22;
    private final int mp3_play_end_success_generate_date = 23;
    private final int mp3_play_end_bad_picture = 24;

    /**
     * Two-click return: the first click stops the sequence and shows a warning, the second tears
     * down the camera and finishes with result 0.
     */
    View.OnClickListener buttonReturn_ClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            isNeedReturnBack = 1;

            if (isNeedReturnBackClickCount == 0)
            {
                Toast.makeText(Camera2Activity.this, "准备返回，再次点击确认返回", Toast.LENGTH_SHORT).show();
                isNeedReturnBackClickCount++;
            }
            else
            {
                // Once the sequence has started, a running worker may still be using the camera
                // session, so the click is re-run every 100 ms on the main handler until
                // isOtherThreadWorkingEnd is 1, without blocking the UI thread.
                if ((mp3_res_id != 0) && (isOtherThreadWorkingEnd != 1))//其它处理线程未结束，稍后再试，不阻塞界面线程
                {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonReturn_ClickListener.onClick(v);
                        }
                    }, 100);
                    return;
                }

                // The repeating preview request is stopped before the session is closed, then the
                // session, the device and the reader are each released and nulled.
                if (null != mCameraCaptureSession)
                {
                    try
                    {
                        mCameraCaptureSession.stopRepeating();//停止画面更新
                    }
                    catch (CameraAccessException e)
                    {
                        ck_output_debug_info("buttonReturn_ClickListener.CameraAccessException:" + e.toString() + "\r\n");
                    }
                }

                if (null != mCameraCaptureSession)
                {
                    mCameraCaptureSession.close();
                    mCameraCaptureSession = null;
                }

                if (null != mCameraDevice)
                {
                    //关闭摄像头
                    mCameraDevice.close();
                    mCameraDevice = null;
                }

                if (null != mImageReader)
                {
                    mImageReader.close();
                    mImageReader = null;
                }

                Camera2Activity.this.dismissProgressDialog();
                // Result 0 tells the caller that the user backed out.
                Camera2Activity.this.setResult(0);
                Camera2Activity.this.finish();
            }
        }
    };

    /**
     * Starts the voice-guided sequence once, and only after the camera device is open.
     */
    View.OnClickListener buttonStartTakePhotos_ClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // mCameraDevice is set in onOpened, so clicks before the camera finishes opening are
            // ignored.
            if (mCameraDevice == null)
            {
                return;
            }

            if (onClicked == 0)
            {
                // Both this call and the flag update run on the UI thread, so a second click
                // always sees onClicked as 1.
                mp3PlayAndCaptureAndProcessImages();
                onClicked = 1;
            }
            else
            {
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_camera2);
        // May be null if the extra is missing; it is then sent as-is in the upload URL and the
        // final JSON.
        mUserId = this.getIntent().getStringExtra("userId");

        // The native library must answer exactly "Hello from C++"; any other reply makes the
        // activity finish with result -1 before any view or camera is set up.
        String s = stringFromJNI();
        ck_output_debug_info("onCreate:" + s + "\r\n");
        boolean jni_ready = true;
        if (s.isEmpty() || (!s.equals("Hello from C++")))
        {
            jni_ready = false;
        }

        if (jni_ready)
        {
            // Clears the return state, so a click from an earlier run cannot halt the new
            // sequence.
            isNeedReturnBack = 0;
            isNeedReturnBackClickCount = 0;
            initView();
            Button button = findViewById(R.id.buttonReturn);
            button.setOnClickListener(buttonReturn_ClickListener);
            Button button1 = findViewById(R.id.buttonStartTakePhotoes);
            button1.setOnClickListener(buttonStartTakePhotos_ClickListener);
        }
        else
        {
            // Result -1 is also used in initCamera2 when the camera permission is missing.
            this.setResult(-1);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued step messages and pending delayed return retries, so none of them runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Wires the preview SurfaceView; camera setup starts only from its surfaceCreated callback,
     * because the preview session needs the surface to exist.
     */
    private void initView()
    {
        mSurfaceView = findViewById(R.id.surface_view_camera2_activity);
        mSurfaceView.setOnClickListener(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Keeps the screen on while the surface is shown, so the screen does not turn off during
        // the long prompt sequence.
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    ck_output_debug_info("initCamera2.start\r\n");
                    initCamera2();
                    ck_output_debug_info("initCamera2.end\r\n");
                } catch (CameraAccessException e) {
                    ck_output_debug_info("initCamera2.CameraAccessException:" + e.toString() + "\r\n");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
                // The preview size is only recorded here; takePreview applies it when the camera
                // opens.
                SurfaceHolderWidth = width;
                SurfaceHolderHeight = height;
                ck_output_debug_info("initView.surfaceChanged.width=" + String.valueOf(width) + "\r\n");
                ck_output_debug_info("initView.surfaceChanged.height=" + String.valueOf(height) + "\r\n");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                // Releases the device and reader and stops the Camera2 thread's looper;
                // surfaceCreated rebuilds all three if the surface returns.
                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                //surfaceCreated 时重新创建
                if (null != mImageReader) {
                    mImageReader.close();
                    mImageReader = null;
                }
                if (null != childHandler) {
                    // quitSafely lets already queued callbacks on the Camera2 thread finish before
                    // the looper stops.
                    childHandler.getLooper().quitSafely();
                }
            }
        });
    }

    /**
     * Picks a JPEG size, creates the ImageReader and its save callback, then asks to open camera
     * "0"; the open completes later in stateCallback.onOpened on the main thread.
     */
    private void initCamera2() throws CameraAccessException
    {
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        // childHandler and mainHandler must exist before the reader listener and openCamera below
        // receive them.
        childHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(getMainLooper());
        mCameraID = "0";

        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);
        StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // minValueOfReadRequiredSize holds the width distance to 4608 of the best size so far; it
        // starts at 4608, so the first in-range size is always accepted.
        int dvalueOfReadRequiredSize = 4608;
        int minValueOfReadRequiredSize = 4608;//目前选中尺寸的宽度与 4608 之差的绝对值
        int absOfDvalueOfReadRequiredSize = 0;

        //选择像素数在1千万到2千万之间、宽度最接近 4608 的 JPEG 尺寸
        if (map != null) {
            Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
            for (int i = 0; i < sizes.length; i++) {
                int width = sizes[i].getWidth();//得到宽
                int height = sizes[i].getHeight();//得到高
                int thisSize = width * height;//得到宽乘以高的值
                dvalueOfReadRequiredSize = width - 4608;
                if (dvalueOfReadRequiredSize < 0)
                {
                    absOfDvalueOfReadRequiredSize = -dvalueOfReadRequiredSize;
                }
                else
                {
                    absOfDvalueOfReadRequiredSize = dvalueOfReadRequiredSize;
                }

                ck_output_debug_info("JPEG.Size:W=" + String.valueOf(sizes[i].getWidth()) + ",H=" + String.valueOf(sizes[i].getHeight()) + "\r\n");

                // A size replaces the current choice only if it has more pixels, lies between
                // 10,000,000 and 20,000,000 pixels, and is no farther from width 4608. Example:
                // with 4000x3000 listed first, it is chosen (12,000,000 pixels, distance 608);
                // then 4608x3456 (15,925,248 pixels, distance 0) replaces it. In the reverse order
                // 4000x3000 is rejected for having fewer pixels, so the result does not depend on
                // list order in this case.
                if ((thisSize > maxWH) && (thisSize >= 10000000) && (thisSize <= 20000000) && (absOfDvalueOfReadRequiredSize <= minValueOfReadRequiredSize))
                {
                    maxWH = thisSize;
                    maxW = width;
                    maxH = height;
                    minValueOfReadRequiredSize = absOfDvalueOfReadRequiredSize;
                    ck_output_debug_info("JPEG.Size:maxWH=" + String.valueOf(maxWH) + ",dw=" + String.valueOf(minValueOfReadRequiredSize) + "\r\n");
                }
            }
            //没有1千万到2千万像素之间的尺寸时，选像素数最大的 JPEG 尺寸
            for (int i = 0; (maxWH == 1) && (i < sizes.length); i++) {
                // Compares against maxW * maxH, which starts at 1 x 1, so the first size always
                // wins and later ones replace it only if strictly larger. If map is null neither
                // loop runs and the reader is created at 1 x 1.
                if (sizes[i].getWidth() * sizes[i].getHeight() > maxW * maxH) {
                    maxW = sizes[i].getWidth();
                    maxH = sizes[i].getHeight();
                }
            }
        }

        //当拍照或者摄影完毕的时候，会回调onImageAvailable()方法，然后进行图片的本地保存
        mImageReader = ImageReader.newInstance(maxW, maxH, ImageFormat.JPEG, 1);

        // Runs on the main thread through mainHandler, once per still capture, while the capture
        // thread waits on isSaveImageEnd.
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {

                // The reader holds one image, so the image acquired here is the still just taken.
                Image image = reader.acquireNextImage();
                if (image != null)
                {
                    ck_output_debug_info("JPEG.Size:W=" + String.valueOf(image.getWidth()) + ",H=" + String.valueOf(image.getHeight()) + "\r\n");

                    // The picture goes to the app's external Pictures directory, the same
                    // directory processImage reads it from and where the debug log is written.
                    String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();

                    // angleNumber was already raised in the beep step, so angle 1 writes 0.jpg and
                    // a retake at angle 3 overwrites 60.jpg.
                    File file0 = new File(file_path + File.separator + String.valueOf(angleNumber * 30 - 30) + ".jpg");
                    ck_output_debug_info("file0.path=" + file0.getAbsolutePath() + "\r\n");

                    try {
                        FileOutputStream fileOutputStream0 = new FileOutputStream(file0);
                        // A JPEG image carries the whole compressed file in plane 0, so these
                        // bytes are written out unchanged.
                        ByteBuffer buffer0 = image.getPlanes()[0].getBuffer();
                        byte[] bytes0 = new byte[buffer0.remaining()];
                        buffer0.get(bytes0);
                        fileOutputStream0.write(bytes0);
                        fileOutputStream0.flush();
                        fileOutputStream0.close();
                        ck_output_debug_info("fileOutputStream0.close.end\r\n");
                        // capture() stopped the repeating preview before shooting, so the preview
                        // stays frozen until this call restarts it with the saved previewRequest.
                        mCameraCaptureSession.setRepeatingRequest(previewRequest, null, childHandler);//恢复预览
                    } catch (FileNotFoundException e) {
                        ck_output_debug_info("fileOutputStream0.FileNotFoundException:" + e.toString() + "\r\n");
                    } catch (IOException e) {
                        ck_output_debug_info("fileOutputStream0.IOException:" + e.toString() + "\r\n");
                    } catch (CameraAccessException e) {
                        ck_output_debug_info("setRepeatingRequest.CameraAccessException:" + e.toString() + "\r\n");
                    }

                    // Closing the image frees the reader's single slot for the next capture.
                    image.close();
                    isSaveImageEnd = 1;//保存失败时也结束等待，处理该角度时读不到图片会重拍
                }
            }
        }, mainHandler);

        // The hardware level is only logged; nothing here depends on it.
        Integer level = mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        ck_output_debug_info("supported_hardware_level=" + level + "\r\n");

        try {
            //检查权限

            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED)
            {
                // When CAMERA is not granted, the permission dialog is requested and the activity
                // still finishes at once with result -1, so the camera is opened only on a later
                // launch after the grant.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.VIBRATE}, 0);

                setResult(-1);
                this.finish();
            }
            else {
                // Opening is asynchronous; stateCallback receives the device on the main thread.
                mCameraManager.openCamera(mCameraID, stateCallback, mainHandler);
            }
        } catch (CameraAccessException e) {
            ck_output_debug_info("openCamera.CameraAccessException:" + e.toString() + "\r\n");
        }
    }

    /**
     * Stores the opened device and starts the preview; on disconnect or error it closes the device
     * and clears the field, which keeps the start button inert.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera)
        {
            // The device is stored before takePreview, which reads it to build the preview request
            // and session.
            mCameraDevice = camera;
            takePreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera)
        {
            if (null != mCameraDevice)
            {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            ck_output_debug_info("CameraDevice.StateCallback.onError\r\n");
            // The toast shows the raw CameraDevice error code.
            Toast.makeText(Camera2Activity.this, "CameraDevice.onError:" + String.valueOf(error), Toast.LENGTH_SHORT).show();
            if (null != mCameraDevice)
            {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onClosed(CameraDevice camera)
        {
            super.onClosed(camera);
        }
    };

    /**
     * Builds a preview request on the screen surface and opens a session with two outputs, the
     * screen surface and the ImageReader surface; capture() later sends stills to the reader
     * through this same session, which is why the reader surface must be listed here.
     */
    private void takePreview()
    {
        try {
            previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            //告知CameraDevice开始显示画面而不是拍照
            mSurfaceHolder.setFixedSize(SurfaceHolderWidth, SurfaceHolderHeight);//显示的分辨率,不设置为手机的分辨率
            // Only the screen surface is a target of the repeating preview, so preview frames
            // never reach the ImageReader.
            previewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(), mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session)
                {
                    // The device may have been closed by surfaceDestroyed or an error before
                    // configuration finished; the session is then left unused.
                    if (mCameraDevice == null)
                    {
                        return;
                    }

                    mCameraCaptureSession = session;// 当摄像头已经准备好时，开始显示预览

                    try {
                        // The same continuous-picture autofocus and auto-exposure settings are
                        // used in capture(), so stills match the preview.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);// 自动对焦
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);// 自动曝光

                        ck_output_debug_info("takePreview.onConfigured:start\r\n");
                        // The built request is kept in previewRequest so onImageAvailable can
                        // restart the preview after each capture.
                        previewRequest = previewRequestBuilder.build();
                        mCameraCaptureSession.setRepeatingRequest(previewRequest, null, childHandler);
                    } catch (CameraAccessException e) {
                        ck_output_debug_info("setRepeatingRequest.CameraAccessException:" + e.toString() + "\r\n");
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session)
                {
                    ck_output_debug_info("takePreview.onConfigureFailed\r\n");
                }
            }, childHandler);
        } catch (CameraAccessException e) {
            ck_output_debug_info("createCaptureSession.CameraAccessException:" + e.toString() + "\r\n");
        }
    }

    /**
     * Appends the text to ck.txt in the app's external Pictures directory, creating the file first
     * if needed; the file is opened and closed on every call, and I/O errors are only shown as a
     * toast.
     */
    private void ck_output_debug_info(String strings) {
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ck.txt";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Toast.makeText(this, "createNewFile:" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        try {
            // The second argument true opens in append mode, so the log grows across calls and
            // runs.
            FileOutputStream fileOutputStream = new FileOutputStream(path, true);
            fileOutputStream.write(strings.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "FileOutputStream.FileNotFoundException:" + e.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "FileOutputStream.IOException:" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public native static String stringFromJNI();
    /**
     * Receives the file name (for example "90.jpg"), angleNumber, the decoded pixels as ints in
     * row order, and the picture size; its return value becomes processResult.
     */
    public native static int processingPicture(String slice_jpeg, int target_degree, int[] data, int width, int height);

    /**
     * Entry point from the start button: queues the intro prompt, whose end message starts the
     * angle loop in handleMessage.
     */
    private void mp3PlayAndCaptureAndProcessImages()
    {
        if (mp3_res_id == 0)
        {
            // Only the very first run uses the intro prompt; a non-zero id is played as it stands.
            mp3_res_id = R.raw.before_take_picture;
        }

        ck_output_debug_info("mp3Play.start\r\n");
        mp3Play();
    }

    /**
     * Plays the prompt named by mp3_res_id on a new thread and, when playback ends, sends the
     * message code that belongs to that prompt, which is how handleMessage learns which step just
     * finished.
     */
    private void mp3Play()
    {
        new Thread(){
            @Override
            public void run(){//播放当前提示音，播放结束后通知 handler 进入下一步
                isOtherThreadWorkingEnd = 0;
                ck_output_debug_info("AudioManager.start\r\n");
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音乐音量
                // Raises music volume to the maximum before every prompt, so the instructions stay
                // audible.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);// 设置音量为最大
                ck_output_debug_info("AudioManager.end\r\n");

                ck_output_debug_info("MediaPlayer.start\r\n");
                // Uses whatever mp3_res_id holds when the thread starts; the handler sets the id
                // before calling mp3Play.
                MediaPlayer mediaMediaPlayer = MediaPlayer.create(Camera2Activity.this,mp3_res_id);
                mediaMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaMediaPlayer.setLooping(false);//不循环播放
                mediaMediaPlayer.start();//播放
                // The thread polls isPlaying until playback stops, so the end message is sent only
                // after the whole prompt was heard.
                while(mediaMediaPlayer.isPlaying())
                {
                    ;
                }
                mediaMediaPlayer.release();

                Message msg_mp3Play_end = new Message();

                // Maps the played resource to its end code; a resource not listed here leaves what
                // at 0, which reaches the default branch of handleMessage and only logs.
                if (mp3_res_id == R.raw.before_take_picture)
                {
                    msg_mp3Play_end.what = mp3_play_end_before_take_picture;
                }
                else if (mp3_res_id == R.raw.beep)
                {
                    msg_mp3Play_end.what = mp3_play_end_beep;
                }
                else if (mp3_res_id == R.raw.keep_posture)
                {
                    msg_mp3Play_end.what = mp3_play_end_keep_posture;
                }
                else if (mp3_res_id == R.raw.retake)
                {
                    msg_mp3Play_end.what = mp3_play_end_retake;
                }
                else if (mp3_res_id == R.raw.check_environment)
                {
                    msg_mp3Play_end.what = mp3_play_end_check_environment;
                }
                else if (mp3_res_id == R.raw.degree_0)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_000;
                }
                else if (mp3_res_id == R.raw.degree_30)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_030;
                }
                else if (mp3_res_id == R.raw.degree_60)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_060;
                }
                else if (mp3_res_id == R.raw.degree_90)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_090;
                }
                else if (mp3_res_id == R.raw.degree_120)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_120;
                }
                else if (mp3_res_id == R.raw.degree_150)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_150;
                }
                else if (mp3_res_id == R.raw.degree_180)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_180;
                }
                else if (mp3_res_id == R.raw.degree_210)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_210;
                }
                else if (mp3_res_id == R.raw.degree_240)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_240;
                }
                else if (mp3_res_id == R.raw.degree_270)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_270;
                }
                else if (mp3_res_id == R.raw.degree_300)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_300;
                }
                else if (mp3_res_id == R.raw.degree_330)
                {
                    msg_mp3Play_end.what = mp3_play_end_degree_330;
                }
                else if (mp3_res_id == R.raw.success_take_picture)
                {
                    msg_mp3Play_end.what = mp3_play_end_success_take_picture;
                }
                else if (mp3_res_id == R.raw.success_generate_date)
                {
                    msg_mp3Play_end.what = mp3_play_end_success_generate_date;
                }
                else if (mp3_res_id == R.raw.bad_picture)
                {
                    msg_mp3Play_end.what = mp3_play_end_bad_picture;
                }
                isOtherThreadWorkingEnd = 1;//先标记结束，下一步的线程再置 0，其标记不被覆盖
                handler.sendMessage(msg_mp3Play_end);
            }
        }.start();
    }

    /**
     * Takes one still at the current angle on a new thread, waits until onImageAvailable has saved
     * it, then sends capture_end.
     */
    private void capture()
    {
        new Thread(){
            @Override
            public void run() {

                isOtherThreadWorkingEnd = 0;
                // Reset before the capture is sent, so the wait below cannot end on the flag left
                // by the previous angle.
                isSaveImageEnd = 0;

                try {
                    // The still is sent only to the ImageReader surface, so the screen keeps its
                    // last preview frame until onImageAvailable restarts the preview.
                    CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    captureBuilder.addTarget(mImageReader.getSurface());//拍照结果输出到 ImageReader

                    // 自动控制
                    captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);// 自动对焦
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);// 自动曝光

                    // 获取手机方向
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();

                    // 根据设备方向计算设置照片的方向
                    captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

                    // 照片的质量，范围是1~100，该参数要使用byte类型
                    captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);

                    // JPEG_ORIENTATION comes from ORIENTATIONS for the current display rotation,
                    // and JPEG_QUALITY is the maximum 100.
                    CaptureRequest captureRequest = captureBuilder.build();

                    // The repeating preview is stopped before the still capture and restarted by
                    // onImageAvailable after saving.
                    mCameraCaptureSession.stopRepeating();
                    ck_output_debug_info("capture.start\r\n");
                    // The result is delivered to onImageAvailable on the main thread; this thread
                    // then polls isSaveImageEnd until it is 1.
                    mCameraCaptureSession.capture(captureRequest, null, childHandler);
                    //当拍完照片的时候，setOnImageAvailableListener()的onImageAvailable()方法就会自动被回调
                    while (isSaveImageEnd != 1)//死等图片保存完成
                    {
                        ;
                    }
                    ck_output_debug_info("capture.end\r\n");
                    Message msg_capture_end = new Message();
                    msg_capture_end.what = capture_end;
                    isOtherThreadWorkingEnd = 1;
                    handler.sendMessage(msg_capture_end);
                } catch (CameraAccessException e) {
                    ck_output_debug_info("capture.CameraAccessException:" + e.toString() + "\r\n");
                    isOtherThreadWorkingEnd = 1;
                }
            }
        }.start();
    }

    /**
     * On a new thread: decodes the current angle's JPEG, runs the native processing on its pixels
     * and, on result 0, uploads the matching .txt file and stores the returned url; then sends
     * process_image_end.
     */
    private void processImage()
    {
        new Thread() {
            @Override
            public void run() {
                isOtherThreadWorkingEnd = 0;
                // -1 marks the angle as still in progress until the native call or an exception
                // sets a final value.
                processResult = -1;

                try {
                    String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                    // Same base name as written by onImageAvailable, e.g. angleNumber 2 reads
                    // 30.jpg.
                    String jpeg_path = file_path + "/" + String.valueOf(angleNumber * 30 - 30) + ".jpg";

                    FileInputStream fis = new FileInputStream(jpeg_path);
                    // decodeStream returns null for data that is not an image; that case is turned
                    // into an IOException so it ends in processResult 7 and a retake.
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    if (bitmap == null)
                    {
                        throw new IOException("decodeStream:" + jpeg_path);
                    }

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One int per pixel as packed ARGB from getPixels; a 4608x3456 still needs
                    // 15,925,248 ints, about 64 MB.
                    int[] data = new int[width * height];
                    bitmap.getPixels(data, 0, width, 0, 0, width, height);

                    ck_output_debug_info("bitmap.width=" + String.valueOf(width) + "\r\n");
                    ck_output_debug_info("bitmap.height=" + String.valueOf(height) + "\r\n");
                    ck_output_debug_info("picturePath=" + jpeg_path + "\r\n");
                    ck_output_debug_info("angleNumber=" + String.valueOf(angleNumber) + "\r\n");

                    // The native call receives only the file name, not the full path.
                    processResult = processingPicture(String.valueOf(angleNumber * 30 - 30) + ".jpg", angleNumber, data, width, height);
                    ck_output_debug_info("ProcessImage.ret=" + String.valueOf(processResult) + "\r\n");

                    // Only a result of 0 uploads; results 1 to 7 skip straight to the message, and
                    // the handler asks for a retake.
                    if (processResult == 0)
                    {
                        //上传该角度的处理结果文本
                        String hostUrl = HOST + "/upload/file/upload/bytxt?uid=" + mUserId;
                        ck_output_debug_info("ProcessImage.url=" + hostUrl + "\r\n");
                        // POSTs a multipart body to HOST with the user id as uid; both timeouts
                        // are 5 seconds.
                        URL url = new URL(hostUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setReadTimeout(5000);// 读取超时
                        httpURLConnection.setConnectTimeout(5000);// 连接超时
                        httpURLConnection.setDoInput(true);// 是否输入流 true表示可以从服务器获取数据
                        httpURLConnection.setDoOutput(true);// 是否输出流 true表示可以向服务器提供数据
                        httpURLConnection.setUseCaches(false);// Post请求不能使用缓存
                        httpURLConnection.setRequestMethod("POST");// 表示本次 Http 请求是 Get 还是Post，此处我们使用 Post
                        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                        httpURLConnection.setRequestProperty("Charset", "UTF-8");

                        // The fixed boundary "boundary" must match the Content-Type header and the
                        // closing "--boundary--" line written below.
                        String BOUNDARY = "boundary";// 分割线
                        String MULTIPART_FORM_DATA = "multipart/form-data";// 指明上传文件的类型
                        httpURLConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

                        // The body holds one part named "file" with file name reName.txt, followed
                        // by the raw bytes of the angle's .txt file.
                        DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());// 获取输出流

                        // 写入分割线
                        dos.writeBytes("--" + BOUNDARY + "\r\n");
                        // 写入将上传的文件
                        dos.writeBytes("Content-Disposition: form-data; name=\"file\";" + "filename=\"reName.txt\"" + "\r\n");
                        dos.writeBytes("\r\n");
                        // Reads <angle>.txt from the same directory as the picture, e.g. 90.txt
                        // for angleNumber 4; a missing file throws FileNotFoundException and gives
                        // processResult 7.
                        FileInputStream is = new FileInputStream(file_path + "/" + String.valueOf(angleNumber * 30 - 30) + ".txt");
                        byte[] b = new byte[1024];//1K传输一次
                        int len = 0;
                        // 循环读取文件
                        while ((len = is.read(b)) != -1) {
                            dos.write(b, 0, len);// 写文件内容
                        }

                        // 写入换行
                        dos.writeBytes("\r\n");
                        // 写入结尾
                        dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");

                        is.close();
                        dos.flush();

                        // Reading the reply also completes the request; each byte is appended as
                        // one char, so the reply is parsed as single-byte text.
                        InputStream inputStream = httpURLConnection.getInputStream();
                        StringBuffer uploadResponse = new StringBuffer();
                        int c;
                        while ((c = inputStream.read()) != -1) {
                            uploadResponse.append((char) c);
                        }
                        ck_output_debug_info("upload.Response=" + uploadResponse + "\r\n");

                        // A reply with msg "OK" carries a "data" object whose "url" goes into the
                        // slot of this angle; any other msg leaves the slot empty but the angle
                        // still counts as done, because processResult is already 0.
                        JSONObject upResponse = new JSONObject(uploadResponse.toString());
                        String msg = upResponse.getString("msg");

                        if (msg.equals("OK"))
                        {
                            String data2 = upResponse.getString("data");
                            JSONObject jsonObject1 = new JSONObject(data2);
                            // angleNumber counts from 1, so angle 1 fills slot 0, which
                            // getMeasureResult sends as url1.
                            file_upload_response_address[angleNumber - 1] = jsonObject1.getString("url");
                        }
                        dos.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                } catch (FileNotFoundException e)
                {
                    ck_output_debug_info("ProcessImage.FileNotFoundException=" + e.toString() + "\r\n");
                    // FileNotFoundException is an IOException, so it is caught here first; both
                    // branches give the same result.
                    processResult = 7;//读不到图片或上传失败，重拍该角度
                } catch (IOException e)
                {
                    ck_output_debug_info("ProcessImage.IOException:" + e.toString() + "\r\n");
                    processResult = 7;
                } catch (JSONException e)
                {
                    // A malformed reply does not change processResult, so an angle that the native
                    // code passed with 0 still moves on to the next angle.
                    ck_output_debug_info("ProcessImage.JSONException:" + e.toString() + "\r\n");
                }

                Message msg_process_image_end = new Message();
                msg_process_image_end.what = process_image_end;
                // The flag is set before sending, so the return button may proceed once this
                // message is queued.
                isOtherThreadWorkingEnd = 1;
                handler.sendMessage(msg_process_image_end);
            }
        }.start();
    }

    /**
     * On a new thread, sends the user id and the twelve stored urls as JSON to HOST's notifyallurl
     * endpoint and reports success or failure through both the activity result and the message it
     * sends.
     */
    private void getMeasureResult()
    {
        new Thread() {
            @Override
            public void run() {

                isOtherThreadWorkingEnd = 0;
                Message msg_get_measure_result_end = new Message();
                //网络错误、非200或返回数据异常时，按测量失败结束
                Camera2Activity.this.setResult(2);
                // Result 2 and get_measure_result_end_2 are set first, so every exception and
                // every non-200 response ends as a failure; only an "OK" reply changes them.
                msg_get_measure_result_end.what = get_measure_result_end_2;

                // Keys url1 to url9 and then urla, urlb, urlc carry slots 0 to 11 in order; empty
                // slots are sent as "".
                JSONObject jsonObject2 = new JSONObject();
                String requestData = "";
                try {
                    jsonObject2.put("userid", mUserId);
                    jsonObject2.put("url1",file_upload_response_address[0]);
                    jsonObject2.put("url2",file_upload_response_address[1]);
                    jsonObject2.put("url3",file_upload_response_address[2]);
                    jsonObject2.put("url4",file_upload_response_address[3]);
                    jsonObject2.put("url5",file_upload_response_address[4]);
                    jsonObject2.put("url6",file_upload_response_address[5]);
                    jsonObject2.put("url7",file_upload_response_address[6]);
                    jsonObject2.put("url8",file_upload_response_address[7]);
                    jsonObject2.put("url9",file_upload_response_address[8]);
                    jsonObject2.put("urla",file_upload_response_address[9]);
                    jsonObject2.put("urlb",file_upload_response_address[10]);
                    jsonObject2.put("urlc",file_upload_response_address[11]);
                    requestData = String.valueOf(jsonObject2);

                    String REQUEST_URL = HOST + "/upload/get/notifyallurl";
                    URL url = new URL(REQUEST_URL);
                    //设置请求信息
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set here, at 20 seconds, longer than the 5
                    // seconds used for each upload.
                    conn.setConnectTimeout(20000);
                    conn.setDoOutput(true);// 表示该请求是要传输数据的，也就是使用post方式传递数据
                    conn.setDoInput(true);// 表示希望获取返回值
                    conn.setUseCaches(false);//post方式不能缓存数据
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/json");

                    DataOutputStream out = new DataOutputStream(conn
                            .getOutputStream());

                    // 发送请求参数即数据
                    out.writeBytes(requestData);

                    out.flush();
                    out.close();

                    // 得到请求的返回
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // The reply is read line by line and joined with "\n" before being parsed
                        // as JSON.
                        InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        String temp = "";
                        String response = "";
                        while((temp = bufferedReader.readLine()) != null)
                        {
                            response += temp + "\n";
                        }
                        ck_output_debug_info("GetMeasureResult.Response:" + response + "\r\n");
                        String date_time = "";
                        String model_path = "";
                        String measure_data= "无数据";

                        // An "OK" reply must hold a "data" object with datatime, modelPath and
                        // userlist; a missing key throws JSONException, which leaves the failure
                        // result in place.
                        JSONObject jsonObject3 = new JSONObject(response);
                        String msg2 = jsonObject3.getString("msg");
                        if (msg2.equals("OK"))
                        {
                            String data3 = jsonObject3.getString("data");
                            JSONObject jsonObject4 = new JSONObject(data3);
                            date_time = jsonObject4.getString("datatime");
                            ck_output_debug_info("Response.date_time=" + date_time + "\r\n");
                            model_path = jsonObject4.getString("modelPath");
                            ck_output_debug_info("Response.model_path=" + model_path + "\r\n");
                            measure_data = jsonObject4.getString("userlist");
                            // Takes the string's GBK bytes and decodes them as UTF-8; the date,
                            // path and this text are only logged and are not returned to the
                            // caller.
                            measure_data = new String(measure_data.getBytes("gbk"), "utf-8");
                            ck_output_debug_info("Response.measure_data=" + measure_data + "\r\n");
                            // Result 1 tells the caller that the measurement succeeded.
                            Camera2Activity.this.setResult(1);
                            msg_get_measure_result_end.what = get_measure_result_end_1;
                        }
                        else
                        {
                            Camera2Activity.this.setResult(2);
                            msg_get_measure_result_end.what = get_measure_result_end_2;
                        }
                        bufferedReader.close();
                        conn.disconnect();
                    }
                } catch (JSONException e) {
                    ck_output_debug_info("GetMeasureResult.JSONException:" + e.toString() + "\r\n");
                } catch (MalformedURLException e) {
                    ck_output_debug_info("GetMeasureResult.MalformedURLException:" + e.toString() + "\r\n");
                } catch (ProtocolException e) {
                    ck_output_debug_info("GetMeasureResult.ProtocolException:" + e.toString() + "\r\n");
                } catch (IOException e) {
                    ck_output_debug_info("GetMeasureResult.IOException:" + e.toString() + "\r\n");
                }

                // Runs after every path, including exceptions, so the handler always gets exactly
                // one result message from this thread.
                isOtherThreadWorkingEnd = 1;
                handler.sendMessage(msg_get_measure_result_end);
            }
        }.start();
    }

    /**
     * Only the SurfaceView is registered with this listener, so taps on the preview do nothing.
     */
    @Override
    public void onClick(View v){}

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread; all step transitions run here, one message at a time.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // After the first return click every message is dropped, so no further step starts.
            if (isNeedReturnBack == 0)
            {
                switch (msg.what) {
                    // After the intro, the sequence starts at the 0-degree prompt.
                    case mp3_play_end_before_take_picture:
                        mp3_res_id = R.raw.degree_0;
                        mp3Play();
                        break;
                    case mp3_play_end_degree_000:
                    case mp3_play_end_degree_030:
                    case mp3_play_end_degree_060:
                    case mp3_play_end_degree_090:
                    case mp3_play_end_degree_120:
                    case mp3_play_end_degree_150:
                    case mp3_play_end_degree_180:
                    case mp3_play_end_degree_210:
                    case mp3_play_end_degree_240:
                    case mp3_play_end_degree_270:
                    case mp3_play_end_degree_300:
                    case mp3_play_end_degree_330:
                        // Every angle prompt is followed by the beep, and the end of the beep
                        // starts the capture.
                        mp3_res_id = R.raw.beep;
                        mp3Play();
                        break;
                    case mp3_play_end_beep:
                        // A new angle starts only if there is no retake pending and the last
                        // result was success (0) or the initial -1. Example: at the first beep
                        // processResult is -1 and retakeCount 0, so angleNumber goes from 0 to 1
                        // and 0.jpg is shot. After a failure with 5, retakeCount is 1, so the same
                        // angle is shot again.
                        if ((retakeCount == 0) && ((processResult == 0) || (processResult == -1)))
                        {
                            angleNumber++;//非重拍时进入下一个角度
                        }

                        capture();
                        break;
                    case capture_end:
                        // After the picture is saved the user is told to keep still, and
                        // processing begins only when that prompt ends.
                        mp3_res_id = R.raw.keep_posture;
                        mp3Play();
                        break;
                    case mp3_play_end_keep_posture:
                        processImage();
                        break;
                    case process_image_end:
                        // On success the counter is cleared and the next angle's prompt is chosen
                        // from angleNumber; after angle 12 the success prompt leads to
                        // getMeasureResult. Only 0 and 1 to 7 queue a next prompt.
                        if (processResult == 0)
                        {
                            retakeCount = 0;
                            if (angleNumber == 1)
                            {
                                mp3_res_id = R.raw.degree_30;
                            }
                            else if (angleNumber == 2)
                            {
                                mp3_res_id = R.raw.degree_60;
                            }
                            else if (angleNumber == 3)
                            {
                                mp3_res_id = R.raw.degree_90;
                            }
                            else if (angleNumber == 4)
                            {
                                mp3_res_id = R.raw.degree_120;
                            }
                            else if (angleNumber == 5)
                            {
                                mp3_res_id = R.raw.degree_150;
                            }
                            else if (angleNumber == 6)
                            {
                                mp3_res_id = R.raw.degree_180;
                            }
                            else if (angleNumber == 7)
                            {
                                mp3_res_id = R.raw.degree_210;
                            }
                            else if (angleNumber == 8)
                            {
                                mp3_res_id = R.raw.degree_240;
                            }
                            else if (angleNumber == 9)
                            {
                                mp3_res_id = R.raw.degree_270;
                            }
                            else if (angleNumber == 10)
                            {
                                mp3_res_id = R.raw.degree_300;
                            }
                            else if (angleNumber == 11)
                            {
                                mp3_res_id = R.raw.degree_330;
                            }
                            else if (angleNumber == 12)//拍摄完毕去提交
                            {
                                // angleNumber stays 12, so the final request is made with all
                                // twelve slots.
                                mp3_res_id = R.raw.success_take_picture;
                            }
                            mp3Play();
                            break;
                        }
                        if ((processResult >= 1) && (processResult <= 7))
                        {
                            mp3_res_id = R.raw.retake;
                            mp3Play();
                            // Raised in the same handler call that started the retake prompt, so
                            // the mp3_play_end_retake message already sees the new count.
                            retakeCount++;
                        }
                        break;
                    case mp3_play_end_retake:
                        // Failures 1 and 2 at an angle repeat that angle's prompt; the third
                        // failure brings retakeCount to 3, which plays the check-environment
                        // prompt and resets the count to 0. Example: angle 4 failing three times
                        // hears the 90-degree prompt twice, then the environment prompt, then the
                        // 90-degree prompt again.
                        if (retakeCount < 3)
                        {
                            if (angleNumber == 1)
                            {
                                mp3_res_id = R.raw.degree_0;
                            }
                            else if (angleNumber == 2)
                            {
                                mp3_res_id = R.raw.degree_30;
                            }
                            else if (angleNumber == 3)
                            {
                                mp3_res_id = R.raw.degree_60;
                            }
                            else if (angleNumber == 4)
                            {
                                mp3_res_id = R.raw.degree_90;
                            }
                            else if (angleNumber == 5)
                            {
                                mp3_res_id = R.raw.degree_120;
                            }
                            else if (angleNumber == 6)
                            {
                                mp3_res_id = R.raw.degree_150;
                            }
                            else if (angleNumber == 7)
                            {
                                mp3_res_id = R.raw.degree_180;
                            }
                            else if (angleNumber == 8)
                            {
                                mp3_res_id = R.raw.degree_210;
                            }
                            else if (angleNumber == 9)
                            {
                                mp3_res_id = R.raw.degree_240;
                            }
                            else if (angleNumber == 10)
                            {
                                mp3_res_id = R.raw.degree_270;
                            }
                            else if (angleNumber == 11)
                            {
                                mp3_res_id = R.raw.degree_300;
                            }
                            else if (angleNumber == 12)
                            {
                                mp3_res_id = R.raw.degree_330;
                            }
                        }
                        else
                        {
                            // The count starts over, so after the environment check the user gets
                            // three more tries at the same angle; processResult is still 1 to 7,
                            // so the next beep does not raise angleNumber.
                            retakeCount = 0;
                            mp3_res_id = R.raw.check_environment;
                        }
                        mp3Play();
                        break;
                    case mp3_play_end_check_environment:
                        // Repeats the prompt for the current angle, not the next one, since the
                        // failed angle must be shot again.
                        if (angleNumber == 1)
                        {
                            mp3_res_id = R.raw.degree_0;
                        }
                        else if (angleNumber == 2)
                        {
                            mp3_res_id = R.raw.degree_30;
                        }
                        else if (angleNumber == 3)
                        {
                            mp3_res_id = R.raw.degree_60;
                        }
                        else if (angleNumber == 4)
                        {
                            mp3_res_id = R.raw.degree_90;
                        }
                        else if (angleNumber == 5)
                        {
                            mp3_res_id = R.raw.degree_120;
                        }
                        else if (angleNumber == 6)
                        {
                            mp3_res_id = R.raw.degree_150;
                        }
                        else if (angleNumber == 7)
                        {
                            mp3_res_id = R.raw.degree_180;
                        }
                        else if (angleNumber == 8)
                        {
                            mp3_res_id = R.raw.degree_210;
                        }
                        else if (angleNumber == 9)
                        {
                            mp3_res_id = R.raw.degree_240;
                        }
                        else if (angleNumber == 10)
                        {
                            mp3_res_id = R.raw.degree_270;
                        }
                        else if (angleNumber == 11)
                        {
                            mp3_res_id = R.raw.degree_300;
                        }
                        else if (angleNumber == 12)
                        {
                            mp3_res_id = R.raw.degree_330;
                        }
                        mp3Play();
                        break;
                    case mp3_play_end_success_take_picture:
                        // Only reached after angle 12 succeeds, so all twelve uploads have been
                        // attempted before the final request.
                        getMeasureResult();
                        break;
                    case get_measure_result_end_1:
                        // The outcome prompt is played first; the activity finishes only when it
                        // ends, with the result code already set by getMeasureResult.
                        mp3_res_id = R.raw.success_generate_date;
                        mp3Play();
                        break;
                    case get_measure_result_end_2:
                        mp3_res_id = R.raw.bad_picture;
                        mp3Play();
                        break;
                    case mp3_play_end_success_generate_date:
                        // Both outcome branches finish the activity; onClicked stays 1, so the
                        // start button cannot restart the sequence in the meantime.
                        onClicked = 1;
                        Camera2Activity.this.finish();
                        break;
                    case mp3_play_end_bad_picture:
                        onClicked = 1;
                        Camera2Activity.this.finish();
                        break;
                    default:
                        ck_output_debug_info("handleMessage.default=" + String.valueOf(msg.what) + "\r\n");
                        break;
                }
                // Called only for messages that were handled; while the return flag is set,
                // messages skip this call too.
                super.handleMessage(msg);
            }
        }
    };
}
