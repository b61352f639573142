/* Stand-in for the native camera discovery library (libdiscovery.so) behind
 * org.belremex.discovery.Discovery.searchCamera: the vendor's LAN search protocol isn't available here,
 * so the search finds no camera (null, which searchBelremex reports as nothing found). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_org_belremex_discovery_Discovery_searchCamera(JNIEnv *env, jobject self, jint timeoutSec) {
    return NULL;
}
