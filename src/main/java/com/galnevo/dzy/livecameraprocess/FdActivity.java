/*
 * On each view start, the LBP frontal-face cascade is copied from a raw resource into a private
 * app folder and loaded into a CascadeClassifier. Each frame's gray image is then scanned at
 * several scales, and every hit is drawn as a green rectangle on the colour frame that the preview
 * shows. When loading fails, mJavaDetector is set to null and frames pass through unmarked.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.util.Log;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Frames each face that the LBP frontal face cascade finds.
 */
public class FdActivity extends LabCameraActivity {
    private static final String TAG = "FdActivity";
    private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
    CascadeClassifier mJavaDetector;
    Mat mRgba;
    /**
     * The last frame's detections, empty until a frame is scanned.
     */
    Rect[] mFaces = new Rect[0];

    @Override
    public void onCameraViewStarted(int width, int height) {
        // The classifier reads a file, so the raw resource is written out first.
        try (InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface)) {
            // Rewritten on each view start, overwriting any earlier copy.
            File cascadeFile = new File(getDir("cascade", Context.MODE_PRIVATE), "lbpcascade_frontalface.xml");
            try (FileOutputStream os = new FileOutputStream(cascadeFile)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            mJavaDetector = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // empty() is true when no cascade could be read from the file.
            if (mJavaDetector.empty()) {
                Log.e(TAG, "Failed to load cascade classifier");
                mJavaDetector = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write the cascade", e);
        }
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        if (mJavaDetector != null) {
            Mat gray = inputFrame.gray();
            // Faces smaller than a tenth of the frame height are skipped; at 480 rows that is 48
            // pixels.
            int minFace = Math.round(gray.rows() * 0.1f);
            MatOfRect faces = new MatOfRect();
            // Each pass enlarges the window by 10%, and a face needs at least 2 neighbouring
            // detections. The empty max Size sets no upper limit.
            mJavaDetector.detectMultiScale(gray, faces, 1.1, 2, 0, new Size(minFace, minFace), new Size());
            mFaces = faces.toArray();
            for (Rect face : mFaces) {
                Imgproc.rectangle(mRgba, face.tl(), face.br(), FACE_RECT_COLOR, 3);
            }
        }
        return mRgba;
    }
}
