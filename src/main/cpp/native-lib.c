#include <jni.h>
#include <stdio.h>

/* Native part of AppManager; FSEntry loads the same library. */

JNIEXPORT jstring JNICALL
Java_com_seltenex_spectrolizer_AppManager_stringFromJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "native-lib");
}

/* Writes the check's index and reason to the Android log, tag "Check". */
JNIEXPORT void JNICALL
Java_com_seltenex_spectrolizer_AppManager_Check(JNIEnv *env, jclass clazz, jint checkIndex, jstring reason) {
    const char *text = reason ? (*env)->GetStringUTFChars(env, reason, NULL) : NULL;
    char message[512];
    snprintf(message, sizeof message, "%d: %s", (int) checkIndex, text ? text : "");
    if (text)
        (*env)->ReleaseStringUTFChars(env, reason, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Check"), (*env)->NewStringUTF(env, message));
}
