/*
 * Applies the calibrator's camera matrix and distortion to every colour frame, into a new Mat each
 * time. Both matrices are read directly, so calibrate must have run first.
 */
package com.galnevo.dzy.livecameraprocess;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Mat;

/** Undistorts each frame with the calibrated camera matrix and distortion. */
class UndistortionFrameRender extends FrameRender {
    UndistortionFrameRender(CameraCalibrator calibrator) {
        mCalibrator = calibrator;
    }

    @Override
    public Mat render(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        Mat undistorted = new Mat();
        Calib3d.undistort(inputFrame.rgba(), undistorted, mCalibrator.getCameraMatrix(),
                mCalibrator.getDistortionCoefficients());
        return undistorted;
    }
}
