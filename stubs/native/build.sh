#!/bin/sh
# Builds the stand-in native libraries libdevDiscovery.so and libsmartConfig.so (see the .c files)
# into the directory given as $1 (default target/native). Runs need -Djava.library.path=<that dir>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
inc="-I$jh/include -I$jh/include/linux"
cc -shared -fPIC -O2 -Wall $inc -o "$out/libdevDiscovery.so" "$here/devDiscovery.c" -lpthread
cc -shared -fPIC -O2 -Wall $inc -o "$out/libsmartConfig.so" "$here/smartConfig.c"
echo "built $out/libdevDiscovery.so $out/libsmartConfig.so"
