#!/bin/sh
# Builds the Android side that Maven can't: unpacks the support library AARs (classes onto the
# class path, res/ for aapt), then makes one resource table and the R classes with aapt.
# Called by Maven (exec-maven-plugin) from the project root; $1 is the framework-res.apk to link.
set -e
FRAMEWORK="$1"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
RES="-S src/main/res"
PKGS=com.dorlaria
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  --extra-packages $PKGS -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.hh.welfares
PROPS
