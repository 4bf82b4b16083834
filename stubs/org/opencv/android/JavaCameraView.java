package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's JavaCameraView (not served for this host): enableView opens
 * android.hardware.Camera and turns each NV21 preview frame into rgba() and gray() Mats.
 */
public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
    private Camera mCamera;
    private int mFrameWidth;
    private int mFrameHeight;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void enableView() {
        if (mCamera != null) {
            return;
        }
        mCamera = Camera.open();
        // Uses the camera's default preview size, while OpenCV's view picks one to fit the view.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        if (mListener != null) {
            mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void disableView() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (mListener != null) {
            mListener.onCameraViewStopped();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Mat yuv = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        // Frames are processed on the preview callback's thread, while OpenCV's view hands them to
        // its own worker thread.
        deliverAndDrawFrame(new JavaCameraFrame(yuv, mFrameWidth, mFrameHeight));
    }

    private static class JavaCameraFrame implements CvCameraViewFrame {
        private final Mat mYuv;
        private final int mWidth;
        private final int mHeight;
        private Mat mRgba;

        JavaCameraFrame(Mat yuv, int width, int height) {
            mYuv = yuv;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public Mat rgba() {
            if (mRgba == null) {
                mRgba = new Mat();
                Imgproc.cvtColor(mYuv, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            }
            return mRgba;
        }

        @Override
        public Mat gray() {
            return mYuv.submat(0, mHeight, 0, mWidth);
        }
    }
}
