#!/bin/bash
# Unpacks the AAR dependencies, makes R with Debian's aapt over the app's and every AAR's
# resources, writes Robolectric's test config and builds the native library stand-in.
set -e
T=target
rm -rf "$T/aar"
mkdir -p src/main/assets "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
RES=(); PKGS=com.pesonal.adsdk
for f in "$T"/aar-test/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  unzip -qo "$f" -d "$d"
  out="$T/test-classes"; [ -f "$T/aar-main/$n.aar" ] && out="$T/classes"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  [ "$out" = "$T/classes" ] || continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=statusvideo.magicvideomaker.magic.ly
PROPS
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libNativeImageProcessor.so" stubs/native/NativeImageProcessor.c
