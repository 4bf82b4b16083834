/*
 * Runs the four OpenCV lab screens on synthetic frames pushed through CameraFrames.deliver and
 * checks what each writes into its public fields. The colour blob screen is touched in the middle
 * and must outline the touched disc in green. The calibration screen is fed drawn chessboards at
 * different tilts and must switch to undistortion once it has kept enough frames. The face screen
 * gets a photo from a local OpenCV examples install and must mark a face. The MobileNet screen
 * gets a tiny network written to disk and must report the winning label.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The lab's four OpenCV camera screens, each on frames delivered through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LabScreensTest {
    /**
     * RGBA green with full alpha, the colour the screens are expected to draw outlines and boxes
     * in.
     */
    private static final double[] GREEN = {0, 255, 0, 255};

    @Before
    public void loadOpenCV() {
        // initDebug loads the OpenCV native library that every Mat and Imgproc call needs, so it
        // runs before each test.
        OpenCVLoader.initDebug();
    }

    @Test
    public void colorBlobOutlinesTheTouchedColour() throws Exception {
        ColorBlobDetectionActivity a = Robolectric.buildActivity(ColorBlobDetectionActivity.class).setup().get();
        // A mid-grey RGBA frame 640 wide and 480 high, with a filled disc of radius 60 centred at
        // (320, 240) in another colour.
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));
        Imgproc.circle(frame, new Point(320, 240), 60, new Scalar(30, 60, 220, 255), -1);
        CameraFrames.deliver(a, frame);
        View view = a.findViewById(R.id.opencvCamera);
        long now = SystemClock.uptimeMillis();
        // The touch goes to the middle of the camera view, aiming at the disc. A second frame is
        // then delivered so the screen can draw using the colour it picked up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        CameraFrames.deliver(a, frame);
        // Row 240, column 380 and row 180, column 320 lie on the disc's right and top edges (320 +
        // 60 and 240 - 60), where the contour is drawn. A corner far from the disc keeps the grey
        // background.
        assertArrayEquals(GREEN, a.mRgba.get(240, 380), 0);
        assertArrayEquals(GREEN, a.mRgba.get(180, 320), 0);
        assertArrayEquals(new double[]{128, 128, 128, 255}, a.mRgba.get(20, 20), 0);
    }

    /** A 9x6 chessboard seen by a pinhole camera (focal length 600) at a tilt that changes with view. */
    private static Mat chessboard(int view) {
        // The board is 480 by 360 with 40 px squares on a 7 by 10 grid starting 40 px in. Squares
        // meet at 6 by 9 inner corners, the 9x6 size named above.
        Mat board = new Mat(360, 480, CvType.CV_8UC4, new Scalar(255, 255, 255, 255));
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 10; c++) {
                // A square is black when its row plus column is even, so the top-left square is
                // black and neighbours alternate.
                if ((r + c) % 2 == 0) {
                    Imgproc.rectangle(board, new Point(40 + c * 40, 40 + r * 40),
                            new Point(79 + c * 40, 79 + r * 40), new Scalar(0, 0, 0, 255), -1);
                }
            }
        }
        // The board is modelled as a 480 by 360 plane centred on the origin at z = 0, placed 800
        // units in front of a camera with focal length 600 and principal point (320, 240). Seen
        // straight on, it would span 480 * 600 / 800 = 360 px of the 640 by 480 output.
        MatOfPoint3f plane = new MatOfPoint3f(new Point3(-240, -180, 0), new Point3(240, -180, 0),
                new Point3(240, 180, 0), new Point3(-240, 180, 0));
        Mat camera = new Mat(3, 3, CvType.CV_64F);
        camera.put(0, 0, 600, 0, 320, 0, 600, 240, 0, 0, 1);
        // One rotation vector per view. view must be 0, 1 or 2, so the calibration loop below
        // relies on FRAMES_NEEDED being at most three.
        double[][] tilts = {{0.3, 0, 0}, {0, 0.35, 0}, {-0.25, -0.25, 0.1}};
        MatOfPoint2f seenCorners = new MatOfPoint2f();
        Calib3d.projectPoints(plane, new MatOfDouble(tilts[view]), new MatOfDouble(0, 0, 800), camera,
                new MatOfDouble(), seenCorners);
        // Mapping the board's own corners onto the projected ones gives a homography. Warping with
        // it draws the tilted board, and pixels outside it are filled white.
        MatOfPoint2f corners = new MatOfPoint2f(new Point(0, 0), new Point(480, 0), new Point(480, 360), new Point(0, 360));
        Mat seen = new Mat();
        Imgproc.warpPerspective(board, seen, Imgproc.getPerspectiveTransform(corners, seenCorners), new Size(640, 480),
                Imgproc.INTER_LINEAR, 0, new Scalar(255, 255, 255, 255));
        return seen;
    }

    @Test
    public void calibrationKeepsTappedFramesThenUndistorts() throws Exception {
        CameraCalibrationActivity a = Robolectric.buildActivity(CameraCalibrationActivity.class).setup().get();
        View view = a.findViewById(R.id.opencvCamera);
        // A blank white frame has no chessboard, so tapping on it must only report that.
        CameraFrames.deliver(a, new Mat(480, 640, CvType.CV_8UC4, new Scalar(255, 255, 255, 255)));
        view.performClick();
        assertEquals("No chessboard in this frame.", ShadowToast.getTextOfLatestToast());
        // Each tap keeps the current frame. After the last needed frame, the screen calibrates,
        // shows the mean reprojection error in a toast and switches its renderer. The projections
        // carry no lens distortion, so an error under one pixel is expected.
        for (int i = 0; i < CameraCalibrationActivity.FRAMES_NEEDED; i++) {
            CameraFrames.deliver(a, chessboard(i));
            view.performClick();
        }
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.startsWith("Mean reprojection error: "));
        assertTrue(shown, a.mCalibrator.getAvgReprojectionError() < 1);
        assertTrue(a.mFrameRender instanceof UndistortionFrameRender);
    }

    @Test
    public void faceDetectionFramesTheFace() throws Exception {
        FdActivity a = Robolectric.buildActivity(FdActivity.class).setup().get();
        // The photo is pasted, converted from BGR to RGBA, into the top-left of a black 640 by 480
        // frame. The submat fails unless the photo fits inside that frame.
        Mat photo = Imgcodecs.imread("/usr/share/doc/opencv-doc/examples/data/messi5.jpg");
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        Imgproc.cvtColor(photo, frame.submat(new Rect(0, 0, photo.cols(), photo.rows())), Imgproc.COLOR_BGR2RGBA);
        CameraFrames.deliver(a, frame);
        assertTrue(a.mFaces.length > 0);
        // Boxes are drawn in green, so the pixel at the first face's top-left corner (row y,
        // column x) must be green.
        assertArrayEquals(GREEN, a.mRgba.get(a.mFaces[0].y, a.mFaces[0].x), 0);
    }

    @Test
    public void mobilenetWritesTheBestClass() throws Exception {
        // The model directory is looked up first, but the files are written only after this first
        // activity has started. So it finds nothing, shows the not-found toast and leaves mResult
        // empty even when given a frame.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(MobilenetTestActivity.MODEL_DIR);
        MobilenetTestActivity missing = Robolectric.buildActivity(MobilenetTestActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MobileNet model not found"));
        Mat red = new Mat(480, 640, CvType.CV_8UC4, new Scalar(255, 0, 0, 255));
        CameraFrames.deliver(missing, red);
        assertEquals("", missing.mResult);

        // A tiny network in MobileNet's format: the mean of each colour channel, through softmax.
        Files.writeString(new File(dir, "mobilenet.prototxt").toPath(), "input: \"data\"\n"
                + "input_shape { dim: 1 dim: 3 dim: 224 dim: 224 }\n"
                + "layer { name: \"pool\" type: \"Pooling\" bottom: \"data\" top: \"pool\" pooling_param { pool: AVE global_pooling: true } }\n"
                + "layer { name: \"flat\" type: \"Flatten\" bottom: \"pool\" top: \"flat\" }\n"
                + "layer { name: \"prob\" type: \"Softmax\" bottom: \"flat\" top: \"prob\" }\n");
        // Pooling, flattening and softmax have no weights, so an empty weights file is enough for
        // this network.
        Files.write(new File(dir, "mobilenet.caffemodel").toPath(), new byte[0]);
        // The label file has one line per output of the network. The pure red frame is expected to
        // make the red line win with a probability starting 0.9.
        Files.writeString(new File(dir, "synset.txt").toPath(), "blue\ngreen\nred\n");
        // This second activity is created after the files exist, so it loads them when it starts.
        MobilenetTestActivity a = Robolectric.buildActivity(MobilenetTestActivity.class).setup().get();
        CameraFrames.deliver(a, red);
        assertTrue(a.mResult, a.mResult.startsWith("red: 0.9"));
    }
}
