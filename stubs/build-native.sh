#!/bin/bash
# Builds the stubs' JNI libraries (see README) into the folder given as $1:
#   libffmpegcmd.so  native side of com.syvivel.ffmpeg.FFmpegUtils, runs the host's ffmpeg
#   libsound.so      natives of com.qualavel.FmodJniUtils, handed on to org.fmod.SoundEngine
#   libfmod.so, libfmodL.so  empty, so that FmodJniUtils' loadLibrary finds them
#   libavcodec.so ... libswscale.so  links to Debian's libraries (the lib*-dev packages)
set -e
out="$1"
mkdir -p "$out"
src="$(cd "$(dirname "$0")" && pwd)/native"
jdk="${JAVA_HOME:-}"
if [ ! -f "$jdk/include/jni.h" ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
"${cc[@]}" -o "$out/libffmpegcmd.so" "$src/ffmpegcmd.c"
"${cc[@]}" -o "$out/libsound.so" "$src/sound.c"
"${cc[@]}" -o "$out/libfmod.so" "$src/empty.c"
"${cc[@]}" -o "$out/libfmodL.so" "$src/empty.c"
libdir="/usr/lib/$(gcc -print-multiarch)"
for name in avcodec avdevice avfilter avformat avutil swresample swscale; do
    if [ ! -e "$libdir/lib$name.so" ]; then
        echo "build-native.sh: $libdir/lib$name.so is missing (install lib$name-dev)" >&2
        exit 1
    fi
    ln -sf "$libdir/lib$name.so" "$out/lib$name.so"
done
