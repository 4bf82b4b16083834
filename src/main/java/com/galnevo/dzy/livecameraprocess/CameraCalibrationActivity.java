/*
 * Calibration runs in two phases by swapping the FrameRender that onCameraFrame delegates to. Each
 * view start makes a fresh CameraCalibrator at the preview size and a CalibrationFrameRender, so
 * every frame is searched for the chessboard. Taps store the latest frame's corners, and the third
 * stored set triggers calibrate and a switch to UndistortionFrameRender.
 */
package com.galnevo.dzy.livecameraprocess;

import android.os.Bundle;
import android.view.View;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;

import java.util.Locale;

/**
 * A tap keeps the current frame's chessboard corners; once enough are kept the camera is
 * calibrated, the mean reprojection error shown, and later frames are undistorted.
 */
public class CameraCalibrationActivity extends LabCameraActivity {
    /**
     * The tap that brings the buffer to this count runs calibration.
     */
    static final int FRAMES_NEEDED = 3;
    CameraCalibrator mCalibrator;
    FrameRender mFrameRender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpenCvCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepCorners();
            }
        });
    }

    private void keepCorners() {
        // Taps before the view has started, or after calibration, do nothing, so calibrate runs at
        // most once per calibrator.
        if (mCalibrator == null || mCalibrator.isCalibrated()) {
            return;
        }
        // Uses what the last processed frame found, not a new detection.
        if (!mCalibrator.addCorners()) {
            DzyTool.showT("No chessboard in this frame.", this);
        } else if (mCalibrator.getCornersBufferSize() < FRAMES_NEEDED) {
            DzyTool.showT("Kept " + mCalibrator.getCornersBufferSize() + " of " + FRAMES_NEEDED + " frames.", this);
        } else {
            mCalibrator.calibrate();
            // From the next frame on, onCameraFrame returns undistorted frames.
            mFrameRender = new UndistortionFrameRender(mCalibrator);
            DzyTool.showT(String.format(Locale.US, "Mean reprojection error: %.3f px",
                    mCalibrator.getAvgReprojectionError()), this);
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // A view restart drops all kept corners and any calibration.
        mCalibrator = new CameraCalibrator(width, height);
        mFrameRender = new CalibrationFrameRender(mCalibrator);
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        return mFrameRender.render(inputFrame);
    }
}
