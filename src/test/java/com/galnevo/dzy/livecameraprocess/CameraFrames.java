/*
 * Turns an RGBA picture into the NV21 bytes a camera preview yields and feeds them to the view's
 * camera through its Robolectric shadow. It then drains the main looper so posted UI work runs.
 * idleUntil lets a test wait for work finished on other threads.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import org.opencv.android.JavaCameraView;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: pictures delivered as NV21 preview frames through the camera stand-in. */
final class CameraFrames {
    private CameraFrames() {
    }

    static byte[] nv21(Mat rgba) {
        Mat i420 = new Mat();
        // I420 layout: the full Y plane, then a quarter-size U plane, then V.
        Imgproc.cvtColor(rgba, i420, Imgproc.COLOR_RGBA2YUV_I420);
        // For 640x480, ySize is 307200, q is 76800 and the buffer holds 460800 bytes.
        int w = rgba.cols(), h = rgba.rows(), ySize = w * h, q = ySize / 4;
        byte[] yuv = new byte[ySize * 3 / 2];
        i420.get(0, 0, yuv);
        byte[] out = new byte[yuv.length];
        System.arraycopy(yuv, 0, out, 0, ySize);
        // NV21 interleaves chroma V first: pair i takes V from ySize+q+i and U from ySize+i.
        for (int i = 0; i < q; i++) {
            out[ySize + 2 * i] = yuv[ySize + q + i];
            out[ySize + 2 * i + 1] = yuv[ySize + i];
        }
        return out;
    }

    static void deliver(Activity activity, Mat rgba) throws Exception {
        JavaCameraView view = (JavaCameraView) activity.findViewById(R.id.opencvCamera);
        // mCamera is private in JavaCameraView, so reflection reads it.
        Field camera = JavaCameraView.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(view)).invokePreviewCallback(nv21(rgba));
        // Runs what the frame callback posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s bound.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
