/* Stand-in for the native streaming encoder (libVEncoder.so) behind encoder.vmukti.gui.JniWrapper:
 * no RTMP publisher or video encoder is available here, so publishing never starts: settings are
 * accepted and dropped, isConnected answers 0 (not connected) and the adaptive bit rate is 0. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setPublishPara(JNIEnv *env, jobject self, jint encoder,
                                                  jint videoKeyInterval, jint useHW, jint videoFormat) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setOrigFps(JNIEnv *env, jobject self, jint origFps) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_startPublishing(JNIEnv *env, jobject self, jstring svrUrl,
                                                   jstring rtmpUser, jstring rtmpPwd, jstring streamName,
                                                   jstring langName, jint audioRate, jint channels,
                                                   jint videoWidth, jint videoHeight, jint videoBitrate,
                                                   jint videofps, jint accuracy) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_stopPublishing(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL
Java_encoder_vmukti_gui_JniWrapper_isConnected(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_encodeAudio(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_useVencoder(JNIEnv *env, jobject self, jint encoder, jint bitrate,
                                               jint fps) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_useHwEncoder(JNIEnv *env, jobject self, jint enable, jint decoderColor,
                                                jint encoderColor) {
}

JNIEXPORT jint JNICALL
Java_encoder_vmukti_gui_JniWrapper_getCurAbrBitrate(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setStoragePath(JNIEnv *env, jobject self, jstring path) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_updateGpsFix(JNIEnv *env, jobject self, jdouble longitude,
                                                jdouble latitude) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setPixelFormat(JNIEnv *env, jobject self, jint format) {
}
