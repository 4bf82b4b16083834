package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader callback (not served for this host), with the member the
 * app uses.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
