/*
 * Stand-in for the app's JNI library Security-lib (com.dorrerix.security.SecurityUtil's natives).
 * The real library hides the product's keys; this one holds none and decodes nothing: data passes
 * through unchanged, decryptFileWithPath copies the file, and signNative returns an FNV-1a 64-bit
 * digest (16 hex digits) of "key=value&..." computed from the params.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

#define FN(name) Java_com_dorrerix_security_SecurityUtil_##name

JNIEXPORT void JNICALL FN(initNative)(JNIEnv *env, jobject self, jstring secret) {}

static uint64_t fnv(uint64_t h, const char *s) {
    for (; *s; s++) h = (h ^ (unsigned char) *s) * 1099511628211ULL;
    return h;
}

JNIEXPORT jstring JNICALL FN(signNative)(JNIEnv *env, jobject self, jobjectArray array, jint length) {
    uint64_t h = 14695981039346656037ULL;
    for (jint i = 0; i < length * 2; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        h = fnv(h, i == 0 ? "" : (i % 2 ? "=" : "&"));
        h = fnv(h, chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL FN(encryptString)(JNIEnv *env, jobject self, jstring s) { return s; }

/* The string's UTF-8 bytes, through String.getBytes("UTF-8"). */
JNIEXPORT jbyteArray JNICALL FN(decryptStringNative)(JNIEnv *env, jobject self, jstring s) {
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray JNICALL FN(encryptByteArray)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray a) { return a; }

JNIEXPORT jbyteArray JNICALL FN(decryptByteArray)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray a) {
    return a ? a : (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL FN(encryptFileWithKey)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray a) { return a; }

JNIEXPORT jbyteArray JNICALL FN(decryptFileWithKey)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray a) { return a; }

JNIEXPORT jbyteArray JNICALL FN(encryptFile)(JNIEnv *env, jobject self, jbyteArray a) { return a; }

JNIEXPORT jbyteArray JNICALL FN(decryptFile)(JNIEnv *env, jobject self, jbyteArray a) { return a; }

JNIEXPORT jbyteArray JNICALL FN(decryptSmartScore)(JNIEnv *env, jobject self, jbyteArray a) { return a; }

/* Copies the file; a file that cannot be opened throws an IOException. */
JNIEXPORT void JNICALL FN(decryptFileWithPath)(JNIEnv *env, jobject self, jstring inPath, jstring outPath) {
    const char *in = (*env)->GetStringUTFChars(env, inPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *src = fopen(in, "rb");
    FILE *dst = src ? fopen(out, "wb") : NULL;
    if (dst) {
        char buf[65536];
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, src)) > 0) fwrite(buf, 1, n, dst);
        fclose(dst);
    } else {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), src ? out : in);
    }
    if (src) fclose(src);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
}
