/*
 * Stand-in for libbroca, the native offline speech engine that
 * com.alibaba.idst.nls.tts.TTSEngine loads with System.loadLibrary("broca").
 * The real engine checks the app id and key against its licence before it speaks; this
 * stand-in holds no licence, so initEngine always refuses (StatusCode.InitCode.AUTHFAIL)
 * and the app's own init-failure path runs. It makes no tasks and speaks nothing.
 */
#include <jni.h>

#define INIT_AUTHFAIL (-3)   /* StatusCode.InitCode.AUTHFAIL */
#define PLAY_ANY_ERROR 6     /* StatusCode.PlayCode.ANY_ERROR */

JNIEXPORT jstring JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_nativeGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "broca-standin");
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_initEngine(JNIEnv *env, jobject self,
        jstring configPath, jstring key, jstring salt, jint logLvl) {
    return INIT_AUTHFAIL;
}

JNIEXPORT void JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_releaseEngine(JNIEnv *env, jobject self) {
}

/* Without a licensed engine there is no task: ids below 1000 are invalid. */
JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_initTask(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_setVoice(JNIEnv *env, jobject self,
        jstring voiceName, jint taskId) {
    return PLAY_ANY_ERROR;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_setSpeechRate(JNIEnv *env, jobject self,
        jfloat speedScale, jint taskId) {
    return PLAY_ANY_ERROR;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_setPitchRate(JNIEnv *env, jobject self,
        jfloat pitchScale, jint taskId) {
    return PLAY_ANY_ERROR;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_setVolume(JNIEnv *env, jobject self,
        jfloat volume, jint taskId) {
    return PLAY_ANY_ERROR;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_play(JNIEnv *env, jobject self,
        jstring text, jint method, jint taskId) {
    return PLAY_ANY_ERROR;
}

/* No speech data: null ends the fetch loop. */
JNIEXPORT jbyteArray JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_fetch(JNIEnv *env, jobject self, jint taskId) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_alibaba_idst_nls_tts_TTSEngine_releaseTask(JNIEnv *env, jobject self, jint taskId) {
    return 0;
}
