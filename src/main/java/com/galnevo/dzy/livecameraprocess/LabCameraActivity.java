/*
 * Base of the camera screens. onCreate sets the shared layout and registers the subclass as frame
 * listener; onResume starts the camera only if OpenCV loads, and onPause stops it. Subclasses
 * override onCameraViewStarted for per-start setup and must supply onCameraFrame.
 */
package com.galnevo.dzy.livecameraprocess;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.OpenCVLoader;

/**
 * The lab's camera screens: one camera view, on while the screen shows and OpenCV has loaded.
 */
public abstract class LabCameraActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
    protected JavaCameraView mOpenCvCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lab_camera_view);
        mOpenCvCameraView = (JavaCameraView) findViewById(R.id.opencvCamera);
        mOpenCvCameraView.setCvCameraViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initDebug loads the packaged OpenCV library; if it fails, the view stays off and no
        // frames arrive.
        if (OpenCVLoader.initDebug()) {
            mOpenCvCameraView.enableView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
    }

    @Override
    public void onCameraViewStopped() {
    }
}
