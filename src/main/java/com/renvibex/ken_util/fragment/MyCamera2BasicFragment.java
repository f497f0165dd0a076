/*
 * Runs camera "0" behind a SurfaceView that this fragment builds in code. Opening needs two
 * things: a live surface, tracked by isSurfaceCreated, and the background thread started in
 * onResume. Whichever of surfaceCreated and onResume comes second does the open. openCamera sizes
 * an ImageReader to the largest JPEG size and opens the device. onOpened then builds a session
 * that outputs to both surfaces and starts a repeating preview. takePicture stops the preview and
 * sends one still to the reader, whose listener passes on the bytes. unlockFocus has to be called
 * afterwards to restart the preview.
 */
package com.renvibex.ken_util.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.renvibex.ken_util.info.Li;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera "0" through camera2: a repeating preview on a SurfaceView built in code, and JPEG stills
 * handed to an OnCameraCaptureListener.
 */
public class MyCamera2BasicFragment extends Fragment {

    /**
     * Every CameraManager call uses this id; no other camera is ever chosen.
     */
    private static final String CAMERA_ID = "0";

    /**
     * May stay null, in which case each captured image is read and then dropped.
     */
    private OnCameraCaptureListener onCameraCaptureListener;

    private SurfaceView mSurfaceView;
    /**
     * Lets onResume tell whether the surface survived the pause, in which case it must open the
     * camera itself.
     */
    private boolean isSurfaceCreated = false;

    private HandlerThread mBackgroundThread;
    /**
     * Every camera, session and image callback runs on this handler's thread. It is null while the
     * thread is stopped, and openCamera refuses to run then.
     */
    private Handler mBackgroundHandler;

    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    /**
     * Kept after the session starts so unlockFocus can send a focus cancel from the same preview
     * settings.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Built once per session in onConfigured; resumePreview always repeats this exact request.
     */
    private CaptureRequest mPreviewRequest;

    public static MyCamera2BasicFragment newInstance() {
        return new MyCamera2BasicFragment();
    }

    /**
     * May be set before the fragment is attached.
     */
    public void setOnCameraCaptureListener(OnCameraCaptureListener onCameraCaptureListener) {
        this.onCameraCaptureListener = onCameraCaptureListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSurfaceView = new SurfaceView(getActivity());
        mSurfaceView.getHolder().addCallback(surfaceCallback);
        return mSurfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started before openCamera because openCamera returns early without a handler.
        startBackgroundThread();
        // When the surface outlives a pause, surfaceCreated does not come again.
        if (isSurfaceCreated) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera is closed while its handler thread still runs; only then does the thread
        // stop.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isSurfaceCreated = true;
            // If the surface appears before onResume has started the thread, this call does
            // nothing and onResume opens the camera instead.
            openCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isSurfaceCreated = false;
            // The session writes into this surface, so the camera must stop when the surface goes
            // away.
            closeCamera();
        }
    };

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quitSafely lets messages already queued run, and join waits until the thread has ended.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            Li.e(e.toString());
        }
        // Clearing both fields makes openCamera refuse until the next startBackgroundThread.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    private void openCamera() {
        // Stops a second open while a device is already held, and any open while no thread runs.
        if (mCameraDevice != null || mBackgroundHandler == null) {
            return;
        }
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // This call opens nothing; a later openCamera call, for example from onResume, tries
            // again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The largest JPEG size the camera offers.
            Size largest = new Size(640, 480);
            StreamConfigurationMap map = manager.getCameraCharacteristics(CAMERA_ID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    // Compares pixel areas. For example, 1920x1080 (2,073,600) replaces the
                    // 640x480 default (307,200). On equal areas the earlier size stays. If no size
                    // is larger, or the map is null, 640x480 is used.
                    if (size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                        largest = size;
                    }
                }
            }
            // The reader can hold up to two images at once; the listener closes each one after
            // copying it.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(onImageAvailableListener, mBackgroundHandler);
            // The outcome arrives in stateCallback on the background thread.
            manager.openCamera(CAMERA_ID, stateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Li.e("openCamera:" + e.toString());
        }
    }

    /**
     * Releases the session, then the device, then the reader. Each field is nulled, so a repeated
     * call does nothing and openCamera can run again.
     */
    private void closeCamera() {
        if (null != mCaptureSession) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (null != mImageReader) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            // Runs on the background thread as soon as the device is open.
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Li.e("CameraDevice.StateCallback.onError:" + error);
            camera.close();
            mCameraDevice = null;
        }
    };

    private void createCameraPreviewSession() {
        try {
            // The preview request targets only the preview surface. The session below is given
            // both surfaces so a still can later be sent to the reader.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mSurfaceView.getHolder().getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceView.getHolder().getSurface(), mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // closeCamera may have run before configuration finished; the session
                            // is then ignored.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);// 自动对焦
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);// 自动曝光
                            mPreviewRequest = mPreviewRequestBuilder.build();
                            // The preview starts only once focus and exposure modes are set on the
                            // built request.
                            resumePreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Li.e("createCaptureSession.onConfigureFailed");
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Li.e("createCaptureSession:" + e.toString());
        }
    }

    private void resumePreview() {
        try {
            // Passing null for the callback means no per-frame results are received.
            mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Li.e("setRepeatingRequest:" + e.toString());
        }
    }

    /**
     * Locks focus and captures one JPEG into the ImageReader; its bytes reach the listener, then
     * onCaptureCompleted. Does nothing until the preview runs.
     */
    public void takePicture() {
        // Before onConfigured has run, or after closeCamera, there is no session, so nothing is
        // captured.
        if (mCaptureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);// 锁定焦点
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Stops the preview frames so the single still is not mixed in with them; the preview
            // stays stopped until unlockFocus.
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(captureBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Li.e("capture:" + e.toString());
        }
    }

    /**
     * Cancels the focus trigger and resumes the preview.
     */
    public void unlockFocus() {
        if (mCaptureSession == null) {
            return;
        }
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            mCaptureSession.capture(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            // Resets the builder's trigger so later builds carry no cancel. resumePreview repeats
            // mPreviewRequest, which was built without a trigger.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            Li.e("unlockFocus:" + e.toString());
        }
        // Runs even when the cancel capture failed.
        resumePreview();
    }

    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Can return null when no image is queued, so the check below is needed.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            // A JPEG image has a single plane, so its buffer holds the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // Closed before the callbacks so the reader gets its slot back for the next capture.
            image.close();
            if (onCameraCaptureListener != null) {
                onCameraCaptureListener.onImageAvailable(bytes);
                // Both calls run on the background thread, bytes first; the listener must hop to
                // the UI thread itself.
                onCameraCaptureListener.onCaptureCompleted();
            }
        }
    };

    public interface OnCameraCaptureListener {
        void onImageAvailable(byte[] bytes);

        void onCaptureCompleted();
    }
}
