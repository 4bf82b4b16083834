/*
 * Base for camera-frame renderers: each subclass turns one OpenCV camera frame into the Mat to be
 * shown, and can use the protected mCalibrator.
 */
package com.galnevo.dzy.livecameraprocess;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;

abstract class FrameRender {
    protected CameraCalibrator mCalibrator;
    public abstract Mat render(CameraBridgeViewBase.CvCameraViewFrame inputFrame);
}
