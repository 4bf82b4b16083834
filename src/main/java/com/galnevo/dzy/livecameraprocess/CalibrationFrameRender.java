package com.galnevo.dzy.livecameraprocess;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;

/** Has the calibrator look for the chessboard in each frame and draws what it found. */
class CalibrationFrameRender extends FrameRender {
    CalibrationFrameRender(CameraCalibrator calibrator) {
        mCalibrator = calibrator;
    }

    @Override
    public Mat render(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        Mat rgba = inputFrame.rgba();
        mCalibrator.processFrame(inputFrame.gray(), rgba);
        return rgba;
    }
}
