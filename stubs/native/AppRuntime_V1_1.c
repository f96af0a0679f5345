/*
 * Stand-in for the native library AppRuntime_V1_1 that com.melnetro.android.AppRuntime loads,
 * which can't be had. The real one hides the app's AES key, IV and request sign keys; this one
 * holds no key: on first use it makes fresh random ones (from /dev/urandom) that last for the
 * process, and hands them out. The app and the replacement server, which runs in the same
 * process, read them through AppRuntime. checkSignature, a check that stays in force, always
 * answers false.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define AES_LEN 16      /* AES-128 key and IV: 16 characters, used as their UTF-8 bytes */
#define SIGN_LEN 32
#define SIGN_KEYS 64    /* sign key indexes 0..63 */

static const char ALPHABET[] =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

static char aes_password[AES_LEN + 1];
static char aes_iv[AES_LEN + 1];
static char sign_keys[SIGN_KEYS][SIGN_LEN + 1];
static pthread_once_t once = PTHREAD_ONCE_INIT;
static int ready;

static int fill_random(FILE *in, char *out, int len) {
    unsigned char c;
    int i = 0;
    while (i < len) {
        if (fread(&c, 1, 1, in) != 1) {
            return 0;
        }
        /* 248 = 4 * 62: reject the rest so that every character is equally likely */
        if (c < 248) {
            out[i++] = ALPHABET[c % 62];
        }
    }
    out[len] = '\0';
    return 1;
}

static void make_keys(void) {
    FILE *in = fopen("/dev/urandom", "rb");
    int i, ok;
    if (in == NULL) {
        return;
    }
    ok = fill_random(in, aes_password, AES_LEN) && fill_random(in, aes_iv, AES_LEN);
    for (i = 0; ok && i < SIGN_KEYS; i++) {
        ok = fill_random(in, sign_keys[i], SIGN_LEN);
    }
    fclose(in);
    ready = ok;
}

static jstring hand_out(JNIEnv *env, const char *key) {
    pthread_once(&once, make_keys);
    if (!ready) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         "no random source for the runtime keys");
        return NULL;
    }
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_melnetro_android_AppRuntime_getAESPassword(JNIEnv *env, jclass clazz) {
    return hand_out(env, aes_password);
}

JNIEXPORT jstring JNICALL
Java_com_melnetro_android_AppRuntime_getAESIv(JNIEnv *env, jclass clazz) {
    return hand_out(env, aes_iv);
}

JNIEXPORT jboolean JNICALL
Java_com_melnetro_android_AppRuntime_checkSignature(JNIEnv *env, jclass clazz, jobject context) {
    return JNI_FALSE;
}

/* An index without a key gives null. */
JNIEXPORT jstring JNICALL
Java_com_melnetro_android_AppRuntime_getSignKey(JNIEnv *env, jclass clazz, jint type) {
    if (type < 0 || type >= SIGN_KEYS) {
        return NULL;
    }
    return hand_out(env, sign_keys[type]);
}
