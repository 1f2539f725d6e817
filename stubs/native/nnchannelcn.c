/*
 * Stand-in for the game's native library nnchannelcn (the Cocos2d-x game side that ChannelHelper talks to).
 * Each native callback that Java calls is logged through JNI to android.util.Log (tag "nnchannelcn",
 * message = name and arguments), so runs and tests can read what reached the game.
 * The getters return plain values, each overridable by an environment variable:
 * NN_MIDAS_VERSION (default "release"), NN_REQ_DATA (default "&game=qjnn"), NN_REQ_ENCODE_KEY (default "nnchannelcn").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_com_alnelia_nuan3_channel_ChannelHelper_##name

static void say(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *msg = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(msg, n + 1, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "nnchannelcn");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    free(msg);
}

/* Java string as UTF-8 ("null" for null); release with done(). */
static const char *str(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void done(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring value(JNIEnv *env, const char *var, const char *fallback) {
    const char *v = getenv(var);
    return (*env)->NewStringUTF(env, v ? v : fallback);
}

#define S1(name) void FN(name)(JNIEnv *env, jclass c, jstring a) { \
    const char *x = str(env, a); say(env, #name "(%s)", x); done(env, a, x); }
#define I1(name) void FN(name)(JNIEnv *env, jclass c, jint a) { say(env, #name "(%d)", a); }
#define II(name) void FN(name)(JNIEnv *env, jclass c, jint a, jint b) { say(env, #name "(%d, %d)", a, b); }
#define SSS(name) void FN(name)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) { \
    const char *x = str(env, a), *y = str(env, b), *z = str(env, d); \
    say(env, #name "(%s, %s, %s)", x, y, z); done(env, a, x); done(env, b, y); done(env, d, z); }

S1(updateDetectedObjsInfo)
S1(setRelationShip)
S1(wxRefreshTokenSucc)
I1(OnLoginCallBackFailure)
I1(tcDifferentAccount)
II(OnWakeWinxinCallBack)
II(OnQueryGroupInfoV2FailedCallBack)
II(OnBindGroupV2FailedCallBack)
II(OnJoinQQGroupV2FailedCallBack)
II(OnUnbindGroupV2FailedCallBack)
SSS(OnQueryGroupInfoV2SuccessCallBack)
SSS(OnBindGroupV2CallBack)
SSS(OnJoinQQGroupV2CallBack)
SSS(OnUnbindGroupV2CallBack)

void FN(hideLoading)(JNIEnv *env, jclass c) { say(env, "hideLoading()"); }

void FN(OnAutoLoginCallBackFailed)(JNIEnv *env, jclass c) { say(env, "OnAutoLoginCallBackFailed()"); }

void FN(loginFromWxGameCenter)(JNIEnv *env, jclass c, jint a, jstring b) {
    const char *y = str(env, b);
    say(env, "loginFromWxGameCenter(%d, %s)", a, y);
    done(env, b, y);
}

void FN(OnMsdkShareCallBack)(JNIEnv *env, jclass c, jint a, jstring b, jint d, jint e) {
    const char *y = str(env, b);
    say(env, "OnMsdkShareCallBack(%d, %s, %d, %d)", a, y, d, e);
    done(env, b, y);
}

void FN(onQQPayBack)(JNIEnv *env, jclass c, jint a, jstring b, jstring d, jint e) {
    const char *y = str(env, b), *z = str(env, d);
    say(env, "onQQPayBack(%d, %s, %s, %d)", a, y, z, e);
    done(env, b, y); done(env, d, z);
}

void FN(onPayBackSuccess)(JNIEnv *env, jclass c, jint a, jstring b, jstring d, jint e, jint f, jint g, jint h,
        jstring k) {
    const char *y = str(env, b), *z = str(env, d), *w = str(env, k);
    say(env, "onPayBackSuccess(%d, %s, %s, %d, %d, %d, %d, %s)", a, y, z, e, f, g, h, w);
    done(env, b, y); done(env, d, z); done(env, k, w);
}

void FN(onPayBackFailure)(JNIEnv *env, jclass c, jint a, jstring b, jstring d, jint e, jstring k) {
    const char *y = str(env, b), *z = str(env, d), *w = str(env, k);
    say(env, "onPayBackFailure(%d, %s, %s, %d, %s)", a, y, z, e, w);
    done(env, b, y); done(env, d, z); done(env, k, w);
}

void FN(OnLoginCallBackSuccess)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e, jint type,
        jstring f, jstring g) {
    const char *s[6];
    jstring j[6] = {a, b, d, e, f, g};
    for (int n = 0; n < 6; n++) s[n] = str(env, j[n]);
    say(env, "OnLoginCallBackSuccess(%s, %s, %s, %s, %d, %s, %s)", s[0], s[1], s[2], s[3], type, s[4], s[5]);
    for (int n = 0; n < 6; n++) done(env, j[n], s[n]);
}

void FN(showNoticeNew)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jint type, jint begin, jint end,
        jstring e) {
    const char *x = str(env, a), *y = str(env, b), *z = str(env, d), *w = str(env, e);
    say(env, "showNoticeNew(%s, %s, %s, %d, %d, %d, %s)", x, y, z, type, begin, end, w);
    done(env, a, x); done(env, b, y); done(env, d, z); done(env, e, w);
}

jstring FN(getMidasVersion)(JNIEnv *env, jclass c) { return value(env, "NN_MIDAS_VERSION", "release"); }

jstring FN(getReqData)(JNIEnv *env, jclass c) { return value(env, "NN_REQ_DATA", "&game=qjnn"); }

jstring FN(getReqEncodeKey)(JNIEnv *env, jclass c) { return value(env, "NN_REQ_ENCODE_KEY", "nnchannelcn"); }
