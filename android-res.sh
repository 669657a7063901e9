#!/bin/sh
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = ${project.build.directory}   $2 = extra R packages of the app's own code (colon separated)
# Input: aar files copied by maven-dependency-plugin into $1/aar/<scope>/.
# Output: aar classes in $1/classes (test-scope aars: $1/test-classes), R.java in $1/generated-sources/r,
#         $1/resources.ap_ and $1/test-classes/com/android/tools/test_config.properties (read by Robolectric).
set -eu
T=$(cd "$1" && pwd); EXTRA=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APK=$T/resources.ap_
mkdir -p "$T/aar"
if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar" "$0" -newer "$APK" 2>/dev/null | head -n 1)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

S=""; P=$EXTRA
for a in $(find "$T/aar" -name '*.aar' | sort); do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  # classes.jar (and libs/*.jar) go where javac and surefire already look
  case $a in */aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $(find "$d" -name '*.jar'); do unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  # every res/ is an overlay below the app's res/; an aar whose classes use their own R gets one
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if unzip -p "$d/classes.jar" | grep -qa "$(echo "$pkg" | tr . /)/R\\$"; then P="$P:$pkg"; fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
echo "android-res: R packages $P"
aapt package -f -m --auto-add-overlay --extra-packages "$P" \
  -M src/main/AndroidManifest.xml -S src/main/res $S $A -I "$FW" \
  -J "$T/generated-sources/r" -F "$APK"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$APK
PROPS
