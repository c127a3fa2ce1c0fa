/*
 * The native side of au.com.beltevio.imagej.JniResampler: the trilinear resampling of
 * Resampler.resampleTrilinearJava for one destination slice, on the Java arrays directly.
 */
#include <stdlib.h>

#include "au_com_beltevio_imagej_JniResampler.h"

/* Bilinear interpolation within one slice, reading the pixels unsigned. */
static float interpolatedPixel(const jshort *pixels, float x, float y, int width)
{
    int xbase = (int) x;
    int ybase = (int) y;
    float xFraction = x - xbase;
    float yFraction = y - ybase;
    int offset = ybase * width + xbase;
    int lowerLeft = pixels[offset] & 0xffff;
    int lowerRight = pixels[offset + 1] & 0xffff;
    int upperRight = pixels[offset + width + 1] & 0xffff;
    int upperLeft = pixels[offset + width] & 0xffff;
    float upperAverage = upperLeft + xFraction * (upperRight - upperLeft);
    float lowerAverage = lowerLeft + xFraction * (lowerRight - lowerLeft);
    return lowerAverage + yFraction * (upperAverage - lowerAverage);
}

/*
 * xform is the row-major slice-to-image matrix, applied to (x, y, 0): the caller folds the
 * slice's z into it. Pixels that map outside the volume get srcMin; the others are clamped to
 * srcMax, read unsigned.
 */
JNIEXPORT void JNICALL Java_au_com_beltevio_imagej_JniResampler_resampleTrilinear(
    JNIEnv *env, jobject self, jobjectArray srcSlices, jint srcWidth, jint srcHeight,
    jshortArray dstPixels, jint dstWidth, jint dstHeight, jfloatArray xform, jfloat srcMin, jshort srcMax)
{
    jsize srcN = (*env)->GetArrayLength(env, srcSlices);
    jshortArray *arrays = malloc(srcN * sizeof(jshortArray));
    jshort **slices = malloc(srcN * sizeof(jshort *));
    jfloat m[16];
    jshort *dst = (*env)->GetShortArrayElements(env, dstPixels, NULL);
    float max = srcMax & 0xffff;
    int i, x, y;

    (*env)->EnsureLocalCapacity(env, srcN);
    for (i = 0; i < srcN; i++) {
        arrays[i] = (*env)->GetObjectArrayElement(env, srcSlices, i);
        slices[i] = (*env)->GetShortArrayElements(env, arrays[i], NULL);
    }
    (*env)->GetFloatArrayRegion(env, xform, 0, 16, m);

    for (y = 0; y < dstHeight; y++) {
        for (x = 0; x < dstWidth; x++) {
            float px = m[0] * x + m[1] * y + m[3];
            float py = m[4] * x + m[5] * y + m[7];
            float pz = m[8] * x + m[9] * y + m[11];
            jshort *out = &dst[y * dstWidth + x];
            int zi;
            float a, b, v;

            if (px < 0 || px >= srcWidth - 1 || py < 0 || py >= srcHeight - 1 || pz < 0 || pz > srcN - 1) {
                *out = (jshort) (jint) srcMin;
                continue;
            }
            /* On the last slice, step back so zi + 1 is still a slice; a lone slice is read twice. */
            zi = (int) pz;
            if (zi == srcN - 1 && zi > 0)
                zi--;
            a = interpolatedPixel(slices[zi], px, py, srcWidth);
            b = interpolatedPixel(slices[zi + 1 < srcN ? zi + 1 : zi], px, py, srcWidth);
            v = (((zi + 1) - pz) * a) + ((pz - zi) * b);
            if (v > max)
                v = max;
            *out = (jshort) (jint) v;
        }
    }

    for (i = 0; i < srcN; i++)
        (*env)->ReleaseShortArrayElements(env, arrays[i], slices[i], JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, dstPixels, dst, 0);
    free(slices);
    free(arrays);
}

/* The library's load check. */
JNIEXPORT jint JNICALL Java_au_com_beltevio_imagej_JniResampler_intMethod(JNIEnv *env, jobject self, jint n)
{
    return n * n;
}
