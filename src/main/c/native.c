/*
 * The app's own JNI library "native": Scan.Recognize reads the text of a part of a JPEG with
 * Tesseract, over Leptonica.
 *
 * byte[] Recognize(byte[] data, String language, int passes, boolean whitelist, int dpi,
 *                  int dx, int dy, int width, int height, float scalingFactor, boolean checkSum)
 *   data           the JPEG
 *   language       "<tessdata folder>:<language>", such as "/data/.../files/tessdata:eng"
 *   passes         1 reads the part as one block of text; 2 also tries it as a single line
 *                  where the first pass finds nothing
 *   whitelist      true: only the characters of math problems are allowed
 *   dpi            the source resolution in dpi (a camera JPEG has none)
 *   dx, dy         the top left corner of the part to read, in the picture's pixels
 *   width, height  the part's size; 0 or less reads the whole picture
 *   scalingFactor  the part is scaled by it before it is read (1 keeps it)
 *   checkSum       true: a text whose mean confidence is below 40 counts as nothing read
 * Returns the text in UTF-8 (empty where nothing was read), or null where the picture or the
 * language data can't be read.
 */
#include <jni.h>
#include <locale.h>
#include <pthread.h>
#include <string.h>
#include <leptonica/allheaders.h>
#include <tesseract/capi.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *read_text(TessBaseAPI *api, PIX *pix, int dpi, TessPageSegMode mode, jboolean checkSum) {
    TessBaseAPISetPageSegMode(api, mode);
    TessBaseAPISetImage2(api, pix);
    TessBaseAPISetSourceResolution(api, dpi > 0 ? dpi : 300);
    char *text = TessBaseAPIGetUTF8Text(api);
    if (text != NULL && checkSum && TessBaseAPIMeanTextConf(api) < 40) {
        text[0] = '\0';
    }
    return text;
}

static int blank(const char *text) {
    for (; text != NULL && *text; text++) {
        if (*text != ' ' && *text != '\n') return 0;
    }
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_landetec_automath_Scan_Recognize(JNIEnv *env, jclass cls,
        jbyteArray data, jstring language, jint passes, jboolean whitelist, jint dpi, jint dx, jint dy,
        jint width, jint height, jfloat scalingFactor, jboolean checkSum) {
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    PIX *picture = pixReadMem((const l_uint8 *) bytes, (size_t) size);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (picture == NULL) return NULL;

    PIX *part = picture;
    if (width > 0 && height > 0) {
        BOX *box = boxCreate(dx, dy, width, height);
        part = pixClipRectangle(picture, box, NULL);
        boxDestroy(&box);
        pixDestroy(&picture);
        if (part == NULL) return NULL;
    }
    if (scalingFactor > 0 && scalingFactor != 1) {
        PIX *scaled = pixScale(part, scalingFactor, scalingFactor);
        pixDestroy(&part);
        part = scaled;
    }
    PIX *gray = pixConvertTo8(part, 0);
    pixDestroy(&part);

    const char *lang = (*env)->GetStringUTFChars(env, language, NULL);
    char path[4096];
    strncpy(path, lang, sizeof(path) - 1);
    path[sizeof(path) - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, language, lang);
    char *name = strrchr(path, ':');
    if (name == NULL) {
        pixDestroy(&gray);
        return NULL;
    }
    *name++ = '\0';

    jbyteArray result = NULL;
    pthread_mutex_lock(&lock);
    setlocale(LC_NUMERIC, "C");
    TessBaseAPI *api = TessBaseAPICreate();
    if (TessBaseAPIInit3(api, path, name) == 0) {
        if (whitelist) TessBaseAPISetVariable(api, "tessedit_char_whitelist", "0123456789+-*/=()^.,xyz");
        char *text = read_text(api, gray, dpi, PSM_SINGLE_BLOCK, checkSum);
        if (passes > 1 && blank(text)) {
            TessDeleteText(text);
            text = read_text(api, gray, dpi, PSM_SINGLE_LINE, checkSum);
        }
        const char *out = text != NULL ? text : "";
        result = (*env)->NewByteArray(env, (jsize) strlen(out));
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) strlen(out), (const jbyte *) out);
        if (text != NULL) TessDeleteText(text);
    }
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    pthread_mutex_unlock(&lock);
    pixDestroy(&gray);
    return result;
}
