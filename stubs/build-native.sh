#!/bin/bash
# Builds the stubs' JNI libraries (see README) into the folder given as $1.
set -e
out="$1"
mkdir -p "$out"
