#!/bin/sh
# Build step run by Maven (pom.xml, generate-sources), after the AARs are copied into
# $1/aars: unpacks each and puts its classes on the class path (in $1/classes), then Debian's aapt
# compiles src/main/res with the libraries' res into R.java (the app's and each library
# package's) and the resource APK that Robolectric loads (named in test_config.properties).
set -e
out=$1
base=$(cd "$(dirname "$0")" && pwd)
res="-S $base/src/main/res"
pkgs=""
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
for a in "$out"/aars/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
    fi
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M "$base/src/main/AndroidManifest.xml" $res -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.rennevex.ezhuanjiao
PROPS
