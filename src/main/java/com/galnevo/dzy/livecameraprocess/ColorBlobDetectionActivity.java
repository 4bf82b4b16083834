/*
 * A touch maps its point from view coordinates into the last frame's pixels, averages the HSV
 * colour of a small box there and stores it in mBlobColorHsv. Each later frame is thresholded to
 * within COLOR_RADIUS of that colour, and the outer outlines of matching regions are drawn in
 * green. mRgba links the two paths: it holds the last frame, and touches before the first frame
 * are ignored.
 */
package com.galnevo.dzy.livecameraprocess;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch picks the colour under the finger; later frames outline the regions of about that colour.
 */
public class ColorBlobDetectionActivity extends LabCameraActivity implements View.OnTouchListener {
    /**
     * Half-widths of the accepted band for H, S and V; with the FULL conversion hue runs 0-255, so
     * 25 is about 35 degrees.
     */
    private static final Scalar COLOR_RADIUS = new Scalar(25, 50, 50);
    /**
     * Opaque green in RGBA order.
     */
    private static final Scalar CONTOUR_COLOR = new Scalar(0, 255, 0, 255);
    Mat mRgba;
    Scalar mBlobColorHsv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpenCvCameraView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mRgba == null || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        // Scales by the frame-to-view ratio; e.g. x=540 on a 1080-wide view over a 640-wide frame
        // gives 540*640/1080 = 320.
        int x = (int) (event.getX() * mRgba.cols() / v.getWidth());
        int y = (int) (event.getY() * mRgba.rows() / v.getHeight());
        if (x < 0 || y < 0 || x >= mRgba.cols() || y >= mRgba.rows()) {
            return false;
        }
        // The box spans x-4 up to x+4 exclusive, clipped at the edges, e.g. x=2 gives 0 to 6,
        // width 6. Because x lies inside the frame, the width and height are at least 1.
        Rect touched = new Rect(Math.max(x - 4, 0), Math.max(y - 4, 0), 0, 0);
        touched.width = Math.min(x + 4, mRgba.cols()) - touched.x;
        touched.height = Math.min(y + 4, mRgba.rows()) - touched.y;
        // Core.mean averages each channel over the box; minus and plus use only the first three
        // values.
        mBlobColorHsv = Core.mean(toHsv(mRgba.submat(touched)));
        // Returns false, so the touch is not consumed.
        return false;
    }

    private static Mat toHsv(Mat rgba) {
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        Mat hsv = new Mat();
        Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV_FULL);
        return hsv;
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        if (mBlobColorHsv != null) {
            Mat mask = new Mat();
            // Keeps pixels whose H, S and V each lie within the band, bounds included.
            Core.inRange(toHsv(mRgba), minus(mBlobColorHsv, COLOR_RADIUS), plus(mBlobColorHsv, COLOR_RADIUS), mask);
            List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
            // RETR_EXTERNAL keeps only outer outlines, so holes inside a region are not drawn.
            Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            Imgproc.drawContours(mRgba, contours, -1, CONTOUR_COLOR, 3);
        }
        return mRgba;
    }

    /**
     * Only three channels are combined; the result's fourth value is 0.
     */
    private static Scalar minus(Scalar a, Scalar b) {
        return new Scalar(a.val[0] - b.val[0], a.val[1] - b.val[1], a.val[2] - b.val[2]);
    }

    private static Scalar plus(Scalar a, Scalar b) {
        return new Scalar(a.val[0] + b.val[0], a.val[1] + b.val[1], a.val[2] + b.val[2]);
    }
}
