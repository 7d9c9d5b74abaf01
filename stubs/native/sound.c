/*
 * Stands in for libsound.so, the app's FMOD glue behind com.qualavel.FmodJniUtils. Each native
 * that FmodUtils calls hands on to org.fmod.SoundEngine (a stand-in engine in Java that keeps
 * the clock, calls back initFinish/playPosition and renders saves with ffmpeg). Speed, pitch and
 * the end of each settings batch (tremolo, always set last) are passed on; the other effects are
 * taken and ignored, since no caller sets them.
 */
#include <jni.h>
#include <stdarg.h>

static jvalue call(JNIEnv *env, const char *name, const char *sig, int kind, ...) {
    jvalue result;
    result.j = 0;
    jclass engine = (*env)->FindClass(env, "org/fmod/SoundEngine");
    if (!engine) {
        return result;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, engine, name, sig);
    if (!method) {
        return result;
    }
    va_list args;
    va_start(args, kind);
    if (kind == 'Z') {
        result.z = (*env)->CallStaticBooleanMethodV(env, engine, method, args);
    } else {
        (*env)->CallStaticVoidMethodV(env, engine, method, args);
    }
    va_end(args);
    (*env)->DeleteLocalRef(env, engine);
    return result;
}

#define SELF "Ljava/lang/Object;"

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_init(JNIEnv *env, jobject self, jstring path,
        jstring savePath, jint duration, jboolean model) {
    call(env, "init", "(" SELF "Ljava/lang/String;Ljava/lang/String;IZ)V", 'V', self, path, savePath,
            duration, model);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateSpeed(JNIEnv *env, jobject self, jfloat speed) {
    call(env, "setSpeed", "(" SELF "F)V", 'V', self, speed);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_play(JNIEnv *env, jobject self, jint startTime) {
    call(env, "play", "(" SELF "I)V", 'V', self, startTime);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_pause(JNIEnv *env, jobject self) {
    call(env, "pause", "(" SELF ")V", 'V', self);
}

JNIEXPORT jboolean JNICALL Java_com_qualavel_FmodJniUtils_isPlay(JNIEnv *env, jobject self) {
    return call(env, "isPlay", "(" SELF ")Z", 'Z', self).z;
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_release(JNIEnv *env, jobject self) {
    call(env, "release", "(" SELF ")V", 'V', self);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_stop(JNIEnv *env, jobject self) {
    call(env, "stop", "(" SELF ")V", 'V', self);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updatePitchShift(JNIEnv *env, jobject self, jfloat pitch,
        jfloat fftsize) {
    call(env, "setPitch", "(" SELF "F)V", 'V', self, pitch);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removePitchShift(JNIEnv *env, jobject self) {
    call(env, "setPitch", "(" SELF "F)V", 'V', self, (jfloat) 1);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateTremolo(JNIEnv *env, jobject self, jfloat frequency,
        jfloat depth, jfloat shape, jfloat skew, jfloat duty, jfloat square, jfloat phase, jfloat spread) {
    call(env, "settingsDone", "(" SELF ")V", 'V', self);
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeTremolo(JNIEnv *env, jobject self) {
    call(env, "settingsDone", "(" SELF ")V", 'V', self);
}

/* Taken and ignored. */
JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateITEcho(JNIEnv *env, jobject self, jfloat wetDryMix,
        jfloat feedBack, jfloat leftDelay, jfloat rightDelay) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeITEcho(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateChorus(JNIEnv *env, jobject self, jfloat mix,
        jfloat rate, jfloat depth) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeChorus(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateITLowPass(JNIEnv *env, jobject self, jfloat cutoff,
        jfloat resonance) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeITLowPass(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateSfxReverb(JNIEnv *env, jobject self, jfloat decayTime,
        jfloat earlyDelay, jfloat lateDelay, jfloat hfReference, jfloat hfDecayRatio, jfloat diffusion,
        jfloat density, jfloat lowShelfFrequency, jfloat lowShelfGain, jfloat highCut, jfloat earlyLateMix,
        jfloat wetLevel, jfloat dryLevel) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeSfxReverb(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateFlange(JNIEnv *env, jobject self, jfloat mix,
        jfloat depth, jfloat rate) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeFlange(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_updateOscillator(JNIEnv *env, jobject self, jint type,
        jfloat rate) {
}

JNIEXPORT void JNICALL Java_com_qualavel_FmodJniUtils_removeOscillator(JNIEnv *env, jobject self) {
}
