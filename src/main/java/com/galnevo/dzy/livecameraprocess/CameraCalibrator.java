package com.galnevo.dzy.livecameraprocess;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point3;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a chessboard of 9x6 inner corners in frames, keeps the corners of chosen frames and
 * computes the camera matrix and distortion from them.
 */
public class CameraCalibrator {
    private final Size mPatternSize = new Size(9, 6);
    private final Size mImageSize;
    private final MatOfPoint2f mCorners = new MatOfPoint2f();
    private final List<Mat> mCornersBuffer = new ArrayList<Mat>();
    private final Mat mCameraMatrix = new Mat();
    private final Mat mDistortionCoefficients = new Mat();
    private boolean mPatternWasFound = false;
    private boolean mIsCalibrated = false;
    private double mRms;

    public CameraCalibrator(int width, int height) {
        mImageSize = new Size(width, height);
    }

    /** Looks for the chessboard in gray and draws what it found on rgba. */
    public void processFrame(Mat gray, Mat rgba) {
        mPatternWasFound = Calib3d.findChessboardCorners(gray, mPatternSize, mCorners,
                Calib3d.CALIB_CB_ADAPTIVE_THRESH | Calib3d.CALIB_CB_NORMALIZE_IMAGE);
        if (mPatternWasFound) {
            Imgproc.cornerSubPix(gray, mCorners, new Size(5, 5), new Size(-1, -1),
                    new TermCriteria(TermCriteria.EPS + TermCriteria.COUNT, 30, 0.1));
        }
        Calib3d.drawChessboardCorners(rgba, mPatternSize, mCorners, mPatternWasFound);
    }

    /** Keeps the current frame's corners, when it had a chessboard. */
    public boolean addCorners() {
        if (mPatternWasFound) {
            mCornersBuffer.add(mCorners.clone());
        }
        return mPatternWasFound;
    }

    public int getCornersBufferSize() {
        return mCornersBuffer.size();
    }

    public void calibrate() {
        List<Mat> objectPoints = new ArrayList<Mat>();
        MatOfPoint3f board = new MatOfPoint3f();
        List<Point3> points = new ArrayList<Point3>();
        for (int row = 0; row < mPatternSize.height; row++) {
            for (int col = 0; col < mPatternSize.width; col++) {
                points.add(new Point3(col, row, 0));
            }
        }
        board.fromList(points);
        for (int i = 0; i < mCornersBuffer.size(); i++) {
            objectPoints.add(board);
        }
        Mat.eye(3, 3, CvType.CV_64FC1).copyTo(mCameraMatrix);
        mRms = Calib3d.calibrateCamera(objectPoints, mCornersBuffer, mImageSize, mCameraMatrix,
                mDistortionCoefficients, new ArrayList<Mat>(), new ArrayList<Mat>());
        mIsCalibrated = true;
    }

    public boolean isCalibrated() {
        return mIsCalibrated;
    }

    public Mat getCameraMatrix() {
        return mCameraMatrix;
    }

    public Mat getDistortionCoefficients() {
        return mDistortionCoefficients;
    }

    /** The root mean square distance, in pixels, between the kept corners and their projections. */
    public double getAvgReprojectionError() {
        return mRms;
    }
}
