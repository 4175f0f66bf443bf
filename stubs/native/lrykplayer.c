/*
 * Stand-in for liblrykplayer, the native half of com.sollavan.lrykplayer.LrykPlayer (a renderer,
 * decoder and link to the cloud phone; not served). It links to the phone over TCP with plain text
 * lines and hands the phone's video header and rotate notices to LrykPlayer. Nothing is rendered.
 *
 *   to the phone:   LOGIN user password | TOUCH flag x y w h | KEY code | TEXT text
 *   from the phone: VIDEO w h csd0-hex csd1-hex | ROTATE n
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct {
    jobject player;
    int fd;
    pthread_t reader;
    int has_reader;
} Player;

static JavaVM *vm;
static jclass player_class;
static jmethodID mediacodec_open, set_on_notify_rotate;
static Player *current;
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;

static int send_line(const char *line) {
    int rc = -1;
    pthread_mutex_lock(&send_lock);
    if (current && current->fd >= 0) {
        size_t len = strlen(line);
        rc = send(current->fd, line, len, MSG_NOSIGNAL) == (ssize_t)len ? 0 : -1;
    }
    pthread_mutex_unlock(&send_lock);
    return rc;
}

static jbyteArray from_hex(JNIEnv *env, const char *hex) {
    size_t n = strlen(hex) / 2;
    jbyteArray array = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    for (size_t i = 0; i < n; i++) {
        unsigned int b;
        sscanf(hex + 2 * i, "%2x", &b);
        bytes[i] = (jbyte)b;
    }
    (*env)->ReleaseByteArrayElements(env, array, bytes, 0);
    return array;
}

static void *read_phone(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    FILE *in = fdopen(dup(p->fd), "r");
    char line[8192], csd0[4096], csd1[4096];
    int w, h, rot;
    while (in && fgets(line, sizeof line, in)) {
        if (sscanf(line, "VIDEO %d %d %4095s %4095s", &w, &h, csd0, csd1) == 4) {
            /* LrykPlayer arms its connect timeout after native_start returns; open after that. */
            usleep(300 * 1000);
            (*env)->CallStaticIntMethod(env, player_class, mediacodec_open, w, h,
                                        from_hex(env, csd0), from_hex(env, csd1));
        } else if (sscanf(line, "ROTATE %d", &rot) == 1) {
            (*env)->CallStaticIntMethod(env, player_class, set_on_notify_rotate, rot);
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    if (in) fclose(in);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_player(Player *p) {
    pthread_mutex_lock(&send_lock);
    int fd = p->fd;
    p->fd = -1;
    pthread_mutex_unlock(&send_lock);
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
    if (p->has_reader) pthread_join(p->reader, NULL);
    p->has_reader = 0;
    if (fd >= 0) close(fd);
}

JNIEXPORT jlong JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1init(JNIEnv *env, jclass cls, jobject obj) {
    (*env)->GetJavaVM(env, &vm);
    if (!player_class) player_class = (*env)->NewGlobalRef(env, cls);
    mediacodec_open = (*env)->GetStaticMethodID(env, cls, "mediacodec_open", "(II[B[B)I");
    set_on_notify_rotate = (*env)->GetStaticMethodID(env, cls, "setOnNotifyRotate", "(I)I");
    jmethodID set_listener = (*env)->GetStaticMethodID(env, cls, "setFrameAvaListener",
                                                       "(Ljava/lang/Object;Landroid/graphics/SurfaceTexture;)V");
    jclass tex_class = (*env)->FindClass(env, "android/graphics/SurfaceTexture");
    jobject tex = (*env)->NewObject(env, tex_class, (*env)->GetMethodID(env, tex_class, "<init>", "(I)V"), 0);
    (*env)->CallStaticVoidMethod(env, cls, set_listener, obj, tex);

    Player *p = calloc(1, sizeof(Player));
    p->player = (*env)->NewGlobalRef(env, obj);
    p->fd = -1;
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1start(JNIEnv *env, jclass cls, jlong handle,
        jstring host, jint port, jstring user, jstring password) {
    Player *p = (Player *)(intptr_t)handle;
    stop_player(p);
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    char service[16];
    snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints = {0}, *res = NULL;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(h, service, &hints, &res) == 0) {
        fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
    if (fd < 0) return; /* no phone: no stream, LrykPlayer's timeout reports the failure */

    pthread_mutex_lock(&send_lock);
    p->fd = fd;
    current = p;
    pthread_mutex_unlock(&send_lock);
    const char *u = (*env)->GetStringUTFChars(env, user, NULL);
    const char *pw = (*env)->GetStringUTFChars(env, password, NULL);
    char line[1024];
    snprintf(line, sizeof line, "LOGIN %s %s\n", u, pw);
    (*env)->ReleaseStringUTFChars(env, user, u);
    (*env)->ReleaseStringUTFChars(env, password, pw);
    send_line(line);
    p->has_reader = pthread_create(&p->reader, NULL, read_phone, p) == 0;
}

JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1stop(JNIEnv *env, jclass cls, jlong handle) {
    if (handle) stop_player((Player *)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1release(JNIEnv *env, jclass cls, jlong handle) {
    Player *p = (Player *)(intptr_t)handle;
    stop_player(p);
    pthread_mutex_lock(&send_lock);
    if (current == p) current = NULL;
    pthread_mutex_unlock(&send_lock);
    (*env)->DeleteGlobalRef(env, p->player);
    free(p);
}

JNIEXPORT jint JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_touchAction(JNIEnv *env, jclass cls, jint flag,
        jint x, jint y, jint scrw, jint scrh) {
    char line[128];
    snprintf(line, sizeof line, "TOUCH %d %d %d %d %d\n", flag, x, y, scrw, scrh);
    return send_line(line);
}

JNIEXPORT jint JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_sendKey(JNIEnv *env, jclass cls, jint key) {
    char line[32];
    snprintf(line, sizeof line, "KEY %d\n", key);
    return send_line(line);
}

JNIEXPORT jint JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_sendText(JNIEnv *env, jclass cls, jstring text) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(t) + 7;
    char *line = malloc(len);
    snprintf(line, len, "TEXT %s\n", t);
    (*env)->ReleaseStringUTFChars(env, text, t);
    int rc = send_line(line);
    free(line);
    return rc;
}

/* The renderer's part: nothing is drawn here. */
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1update(JNIEnv *env, jclass cls, jlong h) {}
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_native_1setRotate(JNIEnv *env, jclass cls, jlong h, jint d) {}
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_addTarget(JNIEnv *env, jclass cls, jlong h, jobject s, jint w, jint ht) {}
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_removeTarget(JNIEnv *env, jclass cls, jlong h, jobject s) {}
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_requestRender(JNIEnv *env, jclass cls, jlong h, jobject s,
        jobject cb, jboolean repeat) {}
JNIEXPORT void JNICALL Java_com_sollavan_lrykplayer_LrykPlayer_stopRepeatRender(JNIEnv *env, jclass cls, jlong h) {}
