/*
 * seldator_vrpay: the native side of the VR pay plug-in.
 * VrPayInsideAPI hands it the launch activity and every pay result; the game
 * registers one callback through VRPay_SetPayResultCallback to receive them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef PRIVATE_APPID
#error "PRIVATE_APPID must be given to the compiler"
#endif

#define TAG "seldator_vrpay"

typedef void (*VRPayResultCallback)(int code, const char *json);

static VRPayResultCallback payResultCallback = NULL;
static char launchTopActivity[256] = "";

/* Registers the game's receiver of pay results: the result code and its JSON. */
JNIEXPORT void VRPay_SetPayResultCallback(VRPayResultCallback callback)
{
    payResultCallback = callback;
}

static void logInfo(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, message));
}

/* Copies a Java byte array into a new NUL-terminated string; the caller frees it. */
static char *copyBytes(JNIEnv *env, jbyteArray bytes)
{
    jsize length = (*env)->GetArrayLength(env, bytes);
    char *text = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) text);
    text[length] = '\0';
    return text;
}

JNIEXPORT void JNICALL
Java_com_seldator_dpnvrpay_VrPayInsideAPI_setLaunchTopActivity(JNIEnv *env, jobject thiz, jbyteArray name)
{
    char *text = copyBytes(env, name);
    char message[300];
    snprintf(launchTopActivity, sizeof(launchTopActivity), "%s", text);
    free(text);
    snprintf(message, sizeof(message), "launch top activity: %s", launchTopActivity);
    logInfo(env, message);
}

JNIEXPORT jstring JNICALL
Java_com_seldator_dpnvrpay_VrPayInsideAPI_getPrivateAPPID(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, PRIVATE_APPID);
}

JNIEXPORT void JNICALL
Java_com_seldator_dpnvrpay_VrPayInsideAPI_onIPayResult(JNIEnv *env, jobject thiz, jint code, jbyteArray json)
{
    char *text = copyBytes(env, json);
    size_t size = strlen(text) + 64;
    char *message = malloc(size);
    snprintf(message, size, "pay result: %d %s", (int) code, text);
    logInfo(env, message);
    free(message);
    if (payResultCallback != NULL) {
        payResultCallback(code, text);
    }
    free(text);
}
