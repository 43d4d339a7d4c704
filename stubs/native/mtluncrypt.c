/*
 * Stand-in for the native library mtluncrypt of com.melsanor.crypt.MelsanorCrypt.
 * The real library encrypts only for the genuinely signed app, which cannot be checked here,
 * so this one always gives the library's refusal: "非法使用" (illegal use).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_melsanor_crypt_MelsanorCrypt_AESEncryptFromJNI(
        JNIEnv *env, jobject self, jobject context, jstring key, jstring data) {
    return (*env)->NewStringUTF(env, "非法使用");
}

JNIEXPORT jbyteArray JNICALL Java_com_melsanor_crypt_MelsanorCrypt_AESEn(
        JNIEnv *env, jobject self, jobject context, jstring key, jstring data) {
    return (*env)->NewByteArray(env, 0);
}
