/* Stand-in for the native AAC encoder (libaacencoder.so) behind org.belremex.aac.NativeAacEncoder:
 * no AAC codec is available here, so init reports failure (-1, and VMqttClient.startTalkBack gives up
 * on AAC), encode writes nothing and release has nothing to free. */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_org_belremex_aac_NativeAacEncoder_init(JNIEnv *env, jobject self, jint bitrateKbps) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_org_belremex_aac_NativeAacEncoder_encode(JNIEnv *env, jobject self, jshortArray pcm, jint samples,
                                             jbyteArray out, jint offset) {
    return 0;
}

JNIEXPORT void JNICALL
Java_org_belremex_aac_NativeAacEncoder_release(JNIEnv *env, jobject self) {
}
