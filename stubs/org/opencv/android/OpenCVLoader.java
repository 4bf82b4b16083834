package org.opencv.android;

import org.opencv.core.Core;

/**
 * Stand-in for OpenCV's Android loader: initDebug loads the host's OpenCV Java library from
 * java.library.path.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
