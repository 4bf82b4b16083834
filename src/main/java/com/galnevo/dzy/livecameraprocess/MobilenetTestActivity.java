/*
 * Each view start looks for the three model files in the external files folder; if all exist, the
 * class names are read and the Caffe net is loaded into mNet. Each frame is then turned into a
 * 224x224 mean-subtracted, scaled BGR blob and run through the net, and the top class and its
 * score are printed on the frame.
 */
package com.galnevo.dzy.livecameraprocess;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.dnn.Dnn;
import org.opencv.dnn.Net;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Classifies each frame with a MobileNet Caffe model read from the app's external files folder
 * "mobilenet": mobilenet.prototxt, mobilenet.caffemodel and synset.txt, one class name a line.
 * Without them the screen says so and shows the plain preview.
 */
public class MobilenetTestActivity extends LabCameraActivity {
    static final String MODEL_DIR = "mobilenet";
    Net mNet;
    List<String> mClassNames;
    String mResult = "";
    Mat mRgba;

    @Override
    public void onCameraViewStarted(int width, int height) {
        File dir = getExternalFilesDir(MODEL_DIR);
        File proto = new File(dir, "mobilenet.prototxt");
        File model = new File(dir, "mobilenet.caffemodel");
        File names = new File(dir, "synset.txt");
        // Reset first, so a failed start leaves no earlier net in use.
        mNet = null;
        if (!proto.exists() || !model.exists() || !names.exists()) {
            DzyTool.showT("MobileNet model not found in " + dir, this);
            return;
        }
        try {
            mClassNames = Files.readAllLines(names.toPath());
            mNet = Dnn.readNetFromCaffe(proto.getAbsolutePath(), model.getAbsolutePath());
        } catch (IOException e) {
            DzyTool.showT("MobileNet model could not be read: " + e.getMessage(), this);
        }
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        if (mNet == null) {
            return mRgba;
        }
        Mat bgr = new Mat();
        // The blob keeps this BGR order, matching the per-channel means below.
        Imgproc.cvtColor(mRgba, bgr, Imgproc.COLOR_RGBA2BGR);
        // Resizes to 224x224, subtracts the mean from each channel, then multiplies by 0.017.
        // swapRB false keeps BGR, and crop false resizes without cropping.
        Mat blob = Dnn.blobFromImage(bgr, 0.017, new Size(224, 224),
                new Scalar(103.94, 116.78, 123.68), false, false);
        mNet.setInput(blob);
        // Flattened to one row, so maxLoc.x is the class index.
        Mat prob = mNet.forward().reshape(1, 1);
        Core.MinMaxLocResult best = Core.minMaxLoc(prob);
        int classId = (int) best.maxLoc.x;
        // An index beyond the names list is shown by number.
        String name = classId < mClassNames.size() ? mClassNames.get(classId) : "class " + classId;
        // maxVal is the top raw output, shown to two decimals.
        mResult = String.format(Locale.US, "%s: %.2f", name, best.maxVal);
        Imgproc.putText(mRgba, mResult, new Point(20, 50), Imgproc.FONT_HERSHEY_SIMPLEX, 1.2,
                new Scalar(255, 255, 0, 255), 2);
        return mRgba;
    }
}
