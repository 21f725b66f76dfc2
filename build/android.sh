#!/bin/bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# runs Debian's aapt for R and the compiled resources, writes BuildConfig and Robolectric's
# test config, and builds the stand-in of the native watermark decoder (stubs/awt3).
# Arguments: community id, database version, framework-res.apk.
set -euo pipefail
COMMUNITY=$1 BD_VERSION=$2 FRAMEWORK=$3
cd "$(dirname "$0")/.."
T=$PWD/target
GEN=$T/generated-sources/android
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$GEN/com/weltanix" "$T/native"

res_args=() packages=()
for aar in "$T"/aar-files/*.aar; do
  dir=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$GEN" -F "$T/app.ap_"

cat > "$GEN/com/weltanix/BuildConfig.java" <<JAVA
package com.weltanix;

/** Written by build/android.sh from the Maven properties community and bd.version. */
public final class BuildConfig {
    public static final Integer COMMUNITY = $COMMUNITY;
    public static final int BD_VERSION = $BD_VERSION;
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.weltanix
PROPS

JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/awt3/awt3-sdk.c -o "$T/native/libawt3-sdk.so"
