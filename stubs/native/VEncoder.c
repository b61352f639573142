/* Stand-in for the native streaming encoder (libVEncoder.so) behind encoder.vmukti.gui.JniWrapper:
 * no RTMP publisher or video encoder is available here, so publishing never starts: settings are
 * accepted and dropped (the publishing parameters are logged through android.util.Log, tag "VEncoder",
 * as the encoder logs what it is given), isConnected answers 0 (not connected) and the adaptive bit
 * rate is 0. */
#include <jni.h>
#include <stdio.h>

static void logInfo(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "VEncoder"), (*env)->NewStringUTF(env, msg));
}

/* Parameters are named as VmuktiService passes them. */
JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setPublishPara(JNIEnv *env, jobject self, jint width,
                                                  jint height, jint fps, jint bitrateKbps) {
    char msg[128];
    snprintf(msg, sizeof msg, "setPublishPara %dx%d %d fps %d kbps", width, height, fps, bitrateKbps);
    logInfo(env, msg);
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_setOrigFps(JNIEnv *env, jobject self, jint origFps) {
}

JNIEXPORT void JNICALL
Java_encoder_vmukti_gui_JniWrapper_startPublishing(JNIEnv *env, jobject self, jstring preset,
                                                   jstring url, jstring videoSock, jstring audioSock,
                                                   jstring streamName, jint width, jint height, jint fps,
                                                   jint bitrateKbps, jint useGps, jint useAudio,
                                                   jint rateControl) {
    char msg[512];
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    const char *p = (*env)->GetStringUTFChars(env, preset, NULL);
    snprintf(msg, sizeof msg, "startPublishing %s %dx%d %d fps %d kbps preset %s", u, width, height, fps,
             bitrateKbps, p);
    (*env)->ReleaseStringUTFChars(env, url, u);
    (*env)->ReleaseStringUTFChars(env, preset, p);
    logInfo(env, msg);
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
