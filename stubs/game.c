/* Stand-in for the native game library libgame.so, which is not part of this project: each
 * entry point that the Java code declares logs its call and argument through android.util.Log
 * (tag "game"), and does nothing more. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_velnovia_dudurush_dudurush_nativeSound(JNIEnv *env, jclass cls, jboolean enabled) {
    say(env, enabled ? "nativeSound true" : "nativeSound false");
}

JNIEXPORT void JNICALL Java_com_velnovia_dudurush_dudurush_nativeBack(JNIEnv *env, jclass cls) {
    say(env, "nativeBack");
}

JNIEXPORT void JNICALL Java_com_velnovia_dudurush_MessageHandler_nativePaySucces(JNIEnv *env, jclass cls, jstring eventId) {
    const char *id = (*env)->GetStringUTFChars(env, eventId, NULL);
    char text[256];
    snprintf(text, sizeof text, "nativePaySucces %s", id);
    (*env)->ReleaseStringUTFChars(env, eventId, id);
    say(env, text);
}

JNIEXPORT void JNICALL Java_com_velnovia_dudurush_MessageHandler_nativeActivationSuccesed(JNIEnv *env, jclass cls) {
    say(env, "nativeActivationSuccesed");
}

JNIEXPORT void JNICALL Java_com_velnovia_dudurush_MessageHandler_nativePayFail(JNIEnv *env, jclass cls) {
    say(env, "nativePayFail");
}
