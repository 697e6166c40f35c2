/*
 * Stand-in for the native library "vc" that ZalteVan.ZalteVanImpl.PowerPointManager loads
 * (the original is Windows code that drives PowerPoint). Each native call is handed on to
 * the Java class vcstub.SlideRenderer, which renders the presentation with Apache POI.
 * Built by the Maven build into ${project.build.directory}/native/libvc.so.
 */
#include <jni.h>
#include <stdarg.h>

/* Calls the static int method name(sig) of vcstub.SlideRenderer; -1 if it can't be found. */
static jint handOn(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, "vcstub/SlideRenderer");
    jmethodID mid;
    va_list args;
    jint result;

    if (cls == NULL)
        return -1;
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL)
        return -1;
    va_start(args, sig);
    result = (*env)->CallStaticIntMethodV(env, cls, mid, args);
    va_end(args);
    return result;
}

JNIEXPORT jint JNICALL Java_ZalteVan_ZalteVanImpl_PowerPointManager_saveSlidesAsImage
    (JNIEnv *env, jclass cls, jstring ppFilename, jstring outputDir, jint width, jint height)
{
    return handOn(env, "saveSlides", "(Ljava/lang/String;Ljava/lang/String;II)I",
                  ppFilename, outputDir, width, height);
}

JNIEXPORT jint JNICALL Java_ZalteVan_ZalteVanImpl_PowerPointManager_getSlideAsImage
    (JNIEnv *env, jclass cls, jintArray intarray, jstring filename, jint slide, jint width, jint height)
{
    return handOn(env, "drawSlide", "([ILjava/lang/String;III)I",
                  intarray, filename, slide, width, height);
}

JNIEXPORT jint JNICALL Java_ZalteVan_ZalteVanImpl_PowerPointManager_getNumSlidesNative
    (JNIEnv *env, jclass cls, jstring ppFilename)
{
    return handOn(env, "countSlides", "(Ljava/lang/String;)I", ppFilename);
}
