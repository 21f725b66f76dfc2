/*
 * Stand-in for the native audio watermark decoder libawt3-sdk that AWT3Library loads. The real
 * decoder is not available here; this one takes the same arguments, finds no watermark in any
 * audio it is given, and reports so: an empty (zero) payload and reliability 0.
 */
#include <jni.h>

static void no_watermark(JNIEnv *env, jbyteArray out, jintArray reliability) {
    jsize len = (*env)->GetArrayLength(env, out);
    jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < len; i++) bytes[i] = 0;
    (*env)->ReleaseByteArrayElements(env, out, bytes, 0);
    if ((*env)->GetArrayLength(env, reliability) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, reliability, 0, 1, &zero);
    }
}

JNIEXPORT jint JNICALL Java_si_ixtevo_watermark_awt3_android_AWT3Library_awt3decodememory(
        JNIEnv *env, jobject self, jfloatArray in, jint sampleCount, jint sampleRate, jint payloadLength,
        jbyteArray out, jintArray reliability, jint freq, jint param2, jint param3, jfloat param4) {
    no_watermark(env, out, reliability);
    return 0;
}

JNIEXPORT jint JNICALL Java_si_ixtevo_watermark_awt3_android_AWT3Library_awt3decodefile(
        JNIEnv *env, jobject self, jbyteArray in, jint n, jbyteArray out, jintArray reliability,
        jint freq, jint param2, jint param3, jfloat param4) {
    no_watermark(env, out, reliability);
    return 0;
}
