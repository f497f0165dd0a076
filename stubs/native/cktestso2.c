/*
 * Stand-in for libcktestso2, the app's native image processing (not had). It measures a frame from
 * its pixels: brightness, contrast and the box of the figure against the background, writes them
 * to "<slice>.txt" beside "<slice>.jpg" in the app's external Pictures folder and returns 0, or
 * rejects the frame with a code 1..6 and writes nothing.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#define TOO_DARK 1
#define TOO_BRIGHT 2
#define NO_CONTRAST 3
#define NOTHING_IN_FRAME 4
#define FIGURE_CUT_OFF 5
#define FIGURE_OFF_CENTRE 6

/* A pixel belongs to the figure when its luma differs this much from the border's mean. */
#define FIGURE_THRESHOLD 48

static int luma(jint argb)
{
    int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
    return (299 * r + 587 * g + 114 * b) / 1000;
}

/* The app's external Pictures folder: currentApplication().getExternalFilesDir("Pictures"). */
static int pictures_dir(JNIEnv *env, char *out, size_t size)
{
    jclass thread_class = (*env)->FindClass(env, "android/app/ActivityThread");
    if (thread_class == NULL) return -1;
    jmethodID current = (*env)->GetStaticMethodID(env, thread_class, "currentApplication", "()Landroid/app/Application;");
    jobject app = (*env)->CallStaticObjectMethod(env, thread_class, current);
    if (app == NULL) return -1;
    jclass context_class = (*env)->GetObjectClass(env, app);
    jmethodID files_dir = (*env)->GetMethodID(env, context_class, "getExternalFilesDir", "(Ljava/lang/String;)Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, app, files_dir, (*env)->NewStringUTF(env, "Pictures"));
    if (dir == NULL) return -1;
    jclass file_class = (*env)->GetObjectClass(env, dir);
    jmethodID absolute = (*env)->GetMethodID(env, file_class, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, absolute);
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return 0;
}

JNIEXPORT jstring JNICALL
Java_io_dcloud_aisuit_1camera_Camera2Activity_stringFromJNI(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "Hello from C++");
}

JNIEXPORT jint JNICALL
Java_io_dcloud_aisuit_1camera_Camera2Activity_processingPicture(JNIEnv *env, jclass clazz, jstring slice_jpeg,
        jint target_degree, jintArray data, jint width, jint height)
{
    long count = (long) width * height;
    if (count <= 0 || (*env)->GetArrayLength(env, data) < count) return NOTHING_IN_FRAME;
    jint *pixels = (*env)->GetIntArrayElements(env, data, NULL);

    double sum = 0, sum_sq = 0, border = 0;
    long border_count = 0;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int l = luma(pixels[(long) y * width + x]);
            sum += l;
            sum_sq += (double) l * l;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                border += l;
                border_count++;
            }
        }
    }
    double brightness = sum / count;
    double contrast = sqrt(fmax(0, sum_sq / count - brightness * brightness));
    border /= border_count;

    int left = width, top = height, right = -1, bottom = -1;
    long figure = 0;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            if (fabs(luma(pixels[(long) y * width + x]) - border) > FIGURE_THRESHOLD) {
                figure++;
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, data, pixels, JNI_ABORT);

    if (brightness < 40) return TOO_DARK;
    if (brightness > 230) return TOO_BRIGHT;
    if (contrast < 8) return NO_CONTRAST;
    if (figure * 200 < count) return NOTHING_IN_FRAME;
    if (left == 0 || top == 0 || right == width - 1 || bottom == height - 1) return FIGURE_CUT_OFF;
    if (fabs((left + right) / 2.0 - width / 2.0) > width / 6.0) return FIGURE_OFF_CENTRE;

    char dir[1024], path[2048], slice[256];
    if (pictures_dir(env, dir, sizeof dir) != 0) return -1;
    const char *name = (*env)->GetStringUTFChars(env, slice_jpeg, NULL);
    snprintf(slice, sizeof slice, "%s", name);
    (*env)->ReleaseStringUTFChars(env, slice_jpeg, name);
    char *dot = strrchr(slice, '.');
    if (dot != NULL) *dot = '\0';
    snprintf(path, sizeof path, "%s/%s.txt", dir, slice);

    FILE *file = fopen(path, "w");
    if (file == NULL) return -1;
    fprintf(file, "degree=%d\nwidth=%d\nheight=%d\nbrightness=%.1f\ncontrast=%.1f\nbox=%d,%d,%d,%d\n",
            (target_degree - 1) * 30, width, height, brightness, contrast, left, top, right, bottom);
    fclose(file);
    return 0;
}
