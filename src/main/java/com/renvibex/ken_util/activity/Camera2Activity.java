/*
 * Shows a camera preview fragment in a frame sized to the full screen width at a 480:640 aspect,
 * and lets callers trigger capture through that fragment. initView sizes the frame, creates the
 * fragment and attaches a capture listener. onCreate then posts a runnable that places the
 * fragment in the frame. takePicture and unlockFocus forward to the fragment, so they rely on
 * initView having run first.
 */
package com.renvibex.ken_util.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvibex.ken_util.R;
import com.renvibex.ken_util.fragment.MyCamera2BasicFragment;
import com.renvibex.ken_util.info.ScreenInfoUtil;

public class Camera2Activity extends KenBaseActivity {
    private MyCamera2BasicFragment fragment;
    private FrameLayout cameraFrame;
    private Handler mHandler;

    public Camera2Activity() {
        // A Handler built with no looper argument binds to the constructing thread's looper, which
        // is the main thread for an activity the framework creates, so posted work runs there.
        mHandler = new Handler();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        initView();
        // The fragment is added on every start, as the base drops saved fragments. Posting it runs
        // the replace after onCreate returns.
        mHandler.post(addFragmentRun);
    }

    private void initView() {
        cameraFrame = findViewById(R.id.fl_camera2);
        int screenWidth = ScreenInfoUtil.getInstance(getApplicationContext()).getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px width gives 1080 * 640 /
        // 480 = 1440 px height.
        int screenHeight = screenWidth * 640 / 480;
        ViewGroup.LayoutParams layoutParams = cameraFrame.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        cameraFrame.setLayoutParams(layoutParams);
        fragment = MyCamera2BasicFragment.newInstance();
        fragment.setOnCameraCaptureListener(onCameraCaptureListener);
    }

    private Runnable addFragmentRun = new Runnable() {
        @Override
        public void run() {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_camera2, fragment)
                    .commit();
        }
    };

    private MyCamera2BasicFragment.OnCameraCaptureListener onCameraCaptureListener = new MyCamera2BasicFragment.OnCameraCaptureListener() {
        @Override
        public void onImageAvailable(byte[] bytes) {

        }

        @Override
        public void onCaptureCompleted() {

        }
    };

    public void takePicture(){
        fragment.takePicture();
    }

    public void unlockFocus(){
        fragment.unlockFocus();
    }
}
