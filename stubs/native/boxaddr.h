/*
 * Shared by the two stand-in native libraries (devDiscovery, smartConfig): where the speaker box
 * listens for discovery and pairing datagrams. Default 127.0.0.1:48899 (the loopback stand-in box,
 * stubs/stereobox); the environment variable STEREOBOX_DISCOVERY ("host:port" or "port") overrides it.
 */
#ifndef BOXADDR_H
#define BOXADDR_H

#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdlib.h>
#include <string.h>

static void box_address(struct sockaddr_in *addr) {
    const char *env = getenv("STEREOBOX_DISCOVERY");
    char host[64] = "127.0.0.1";
    int port = 48899;
    if (env != NULL && env[0] != '\0') {
        const char *colon = strrchr(env, ':');
        if (colon != NULL) {
            size_t n = (size_t)(colon - env);
            if (n > 0 && n < sizeof(host)) {
                memcpy(host, env, n);
                host[n] = '\0';
            }
            port = atoi(colon + 1);
        } else {
            port = atoi(env);
        }
    }
    memset(addr, 0, sizeof(*addr));
    addr->sin_family = AF_INET;
    addr->sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, host, &addr->sin_addr) != 1) {
        inet_pton(AF_INET, "127.0.0.1", &addr->sin_addr);
    }
}

#endif
