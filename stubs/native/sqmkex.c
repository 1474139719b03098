/*
 * Stand-in for the native library sqmkex, the maker's string decoder, which can't be had here.
 * Ugh.www returns each string as it is given: it decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_net_ixvatro_sqmk_android_lib_utils_Ugh_www(JNIEnv *env, jclass cls, jstring str)
{
    return str;
}
