/*
 * Stand-in for libsmartConfig, the Wi-Fi provisioning library of the speaker box that
 * cn.fensaRo.utils.WifiBoxManager loads. addEquipment(ssid, password, encrypt) sends the network's
 * credentials to the box ("PAIR\n<ssid>\n<password>\n<encrypt>" datagrams to the loopback stand-in
 * box, see boxaddr.h) once a second until cancelConnect or 90 s; the box then joins and announces
 * itself ("smartconfigAck"), which the discovery library passes on.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/socket.h>
#include <unistd.h>

#include "boxaddr.h"

static volatile int cancelled = 0;

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = '\0';
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (c != NULL) {
            strncpy(out, c, size - 1);
            out[size - 1] = '\0';
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
}

JNIEXPORT jint JNICALL Java_cn_fensaRo_utils_WifiBoxManager_addEquipment(JNIEnv *env, jobject thiz, jstring ssid, jstring password, jstring encrypt) {
    (void)thiz;
    char s[256], p[256], e[64], msg[600];
    copy_string(env, ssid, s, sizeof(s));
    copy_string(env, password, p, sizeof(p));
    copy_string(env, encrypt, e, sizeof(e));
    snprintf(msg, sizeof(msg), "PAIR\n%s\n%s\n%s", s, p, e);
    int sock = socket(AF_INET, SOCK_DGRAM, 0);
    if (sock < 0) {
        return -1;
    }
    struct sockaddr_in box;
    box_address(&box);
    cancelled = 0;
    int sent = 0;
    for (int i = 0; i < 90 && !cancelled; i++) {
        if (sendto(sock, msg, strlen(msg), 0, (struct sockaddr *)&box, sizeof(box)) >= 0) {
            sent++;
        }
        for (int t = 0; t < 10 && !cancelled; t++) {
            usleep(100000);
        }
    }
    close(sock);
    return sent > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_cn_fensaRo_utils_WifiBoxManager_cancelConnect(JNIEnv *env, jobject thiz) {
    (void)env;
    (void)thiz;
    cancelled = 1;
    return 0;
}
