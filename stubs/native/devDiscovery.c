/*
 * Stand-in for libdevDiscovery, the speaker box LAN discovery library that
 * cn.fensaRo.utils.WifiBoxManager loads. It asks the box (stubs/stereobox, UDP on loopback, see
 * boxaddr.h) with "SEARCH <ssid>" datagrams and hands every notification the box sends back to the
 * Java side through WifiBoxManager.handleDeviceMessage(String), on the thread that runs
 * recvNotification. The search is repeated every 5 s so boxes that come up (or get paired) later
 * are found too. recvNotifiDestroy ends the receive loop (within 0.5 s).
 */
#include <jni.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#include "boxaddr.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;
static volatile int generation = 0;      /* recvNotifiDestroy moves it on: the running loop ends */
static volatile int receiving = 0;
static volatile int loop_generation = -1; /* generation of the running loop */
static char last_ssid[256] = "";

/* Opens the UDP socket once (bound to an ephemeral loopback port). */
static int ensure_socket(void) {
    if (sock < 0) {
        int s = socket(AF_INET, SOCK_DGRAM, 0);
        if (s < 0) {
            return -1;
        }
        struct sockaddr_in local;
        memset(&local, 0, sizeof(local));
        local.sin_family = AF_INET;
        local.sin_port = 0;
        inet_pton(AF_INET, "127.0.0.1", &local.sin_addr);
        if (bind(s, (struct sockaddr *)&local, sizeof(local)) < 0) {
            close(s);
            return -1;
        }
        sock = s;
    }
    return sock;
}

static int send_search(void) {
    char msg[300];
    struct sockaddr_in box;
    int s;
    pthread_mutex_lock(&lock);
    s = ensure_socket();
    snprintf(msg, sizeof(msg), "SEARCH %s", last_ssid);
    pthread_mutex_unlock(&lock);
    if (s < 0) {
        return -1;
    }
    box_address(&box);
    return sendto(s, msg, strlen(msg), 0, (struct sockaddr *)&box, sizeof(box)) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_cn_fensaRo_utils_WifiBoxManager_sendDevSearch(JNIEnv *env, jobject thiz, jstring ssid) {
    (void)thiz;
    pthread_mutex_lock(&lock);
    last_ssid[0] = '\0';
    if (ssid != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, ssid, NULL);
        if (c != NULL) {
            strncpy(last_ssid, c, sizeof(last_ssid) - 1);
            last_ssid[sizeof(last_ssid) - 1] = '\0';
            (*env)->ReleaseStringUTFChars(env, ssid, c);
        }
    }
    pthread_mutex_unlock(&lock);
    return send_search();
}

/* new String(bytes, "UTF-8"): keeps characters outside the BMP intact (NewStringUTF would not). */
static jstring utf8_string(JNIEnv *env, const char *data, int len) {
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)data);
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, strClass, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result = (jstring)(*env)->NewObject(env, strClass, ctor, bytes, charset);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, strClass);
    return result;
}

/*
 * Blocks until recvNotifiDestroy: each datagram from the box goes to handleDeviceMessage. A second
 * caller while a loop is already running returns at once (the running loop gets the answers).
 */
JNIEXPORT jint JNICALL Java_cn_fensaRo_utils_WifiBoxManager_recvNotification(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    /* A loop that was told to stop (an earlier, destroyed manager) is let finish first. */
    for (int i = 0; i < 40 && receiving && loop_generation != generation; i++) {
        pthread_mutex_unlock(&lock);
        usleep(50000);
        pthread_mutex_lock(&lock);
    }
    if (receiving) {
        pthread_mutex_unlock(&lock);
        return 1;
    }
    receiving = 1;
    int my_generation = generation;
    loop_generation = my_generation;
    int s = ensure_socket();
    pthread_mutex_unlock(&lock);
    if (s < 0) {
        receiving = 0;
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID handle = (*env)->GetMethodID(env, cls, "handleDeviceMessage", "(Ljava/lang/String;)V");
    if (handle == NULL) {
        (*env)->ExceptionClear(env);
        receiving = 0;
        return -1;
    }
    char buf[4096];
    time_t last_search = time(NULL);
    while (my_generation == generation) {
        struct pollfd pfd;
        pfd.fd = s;
        pfd.events = POLLIN;
        pfd.revents = 0;
        int r = poll(&pfd, 1, 500);
        if (my_generation != generation) {
            break;
        }
        if (time(NULL) - last_search >= 5) {
            send_search();
            last_search = time(NULL);
        }
        if (r <= 0 || !(pfd.revents & POLLIN)) {
            continue;
        }
        ssize_t n = recv(s, buf, sizeof(buf), 0);
        if (n <= 0) {
            continue;
        }
        jstring json = utf8_string(env, buf, (int)n);
        if (json == NULL) {
            (*env)->ExceptionClear(env);
            continue;
        }
        (*env)->CallVoidMethod(env, thiz, handle, json);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, json);
    }
    pthread_mutex_lock(&lock);
    receiving = 0;
    loop_generation = -1;
    if (sock >= 0) {
        close(sock);
        sock = -1;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_fensaRo_utils_WifiBoxManager_recvNotifiDestroy(JNIEnv *env, jobject thiz) {
    (void)env;
    (void)thiz;
    pthread_mutex_lock(&lock);
    generation++;
    pthread_mutex_unlock(&lock);
    return 0;
}
