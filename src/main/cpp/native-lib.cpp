#include <jni.h>
#include <opencv2/core.hpp>

#include "xxy_detector.h"

extern "C" {

JNIEXPORT jstring JNICALL
Java_com_galnevo_dzy_livecameraprocess_CameraView_matchULogo(JNIEnv *env, jobject, jlong inputAddr, jlong processAddr) {
    const cv::Mat &page = *reinterpret_cast<cv::Mat *>(inputAddr);
    const cv::Mat &logo = *reinterpret_cast<cv::Mat *>(processAddr);
    return env->NewStringUTF(xxy::matchULogo(page, logo).c_str());
}

JNIEXPORT void JNICALL
Java_com_galnevo_dzy_livecameraprocess_CameraView_addDebugFlag(JNIEnv *, jobject) {
    xxy::setDebugFlag(true);
}

JNIEXPORT void JNICALL
Java_com_galnevo_dzy_livecameraprocess_CameraView_resetDebugFlag(JNIEnv *, jobject) {
    xxy::setDebugFlag(false);
}

}
