/*
 * Stand-in for the app's native library EncodeJNI (libEncodeJNI.so), which is not in the first
 * commit. Built by gcc in the Maven build (target/native) and found through java.library.path.
 * - BBTEncodeUtil.getURLEncodeString: percent-encodes its argument (UTF-8, RFC 3986 unreserved
 *   characters kept), as a URL query value needs.
 * - BBTUninstallManager.uninstall: the uninstall watcher can't run under the host; it returns.
 * It decodes nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_baozi_bangbangtang_util_BBTEncodeUtil_getURLEncodeString(JNIEnv *env, jobject self, jstring url) {
    static const char hex[] = "0123456789ABCDEF";
    (void) self;
    if (url == NULL) return NULL;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, url, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *in = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *out = malloc((size_t) n * 3 + 1);
    size_t k = 0;
    for (jsize i = 0; i < n; i++) {
        unsigned char c = (unsigned char) in[i];
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.' || c == '~') {
            out[k++] = (char) c;
        } else {
            out[k++] = '%';
            out[k++] = hex[c >> 4];
            out[k++] = hex[c & 15];
        }
    }
    out[k] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, in, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL
Java_com_baozi_bangbangtang_util_BBTUninstallManager_uninstall(JNIEnv *env, jobject self, jstring s1, jint i, jstring s2) {
    (void) env; (void) self; (void) s1; (void) i; (void) s2;
}
