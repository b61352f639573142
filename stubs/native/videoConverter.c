/* Stand-in for the native .264 converter (libvideoConverter.so) behind
 * com.dorleDor.ConvertVideoFile.stringFromJNI: splitting a camera recording into its video and audio
 * files isn't available here, so it answers a status other than "Success" and nothing is converted. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dorleDor_ConvertVideoFile_stringFromJNI(JNIEnv *env, jobject self, jstring filePath) {
    return (*env)->NewStringUTF(env, "Not available");
}
