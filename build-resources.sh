#!/usr/bin/env bash
# Run by Maven (generate-sources) after it has copied the AARs to target/aars: puts their classes
# on the class path (target/classes), makes their resources readable for Debian's aapt v1, links
# them with the app's into target/resources.ap_ with the libraries' R classes, and tells
# Robolectric where that package is.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
            s#<id\s+name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
            s#(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g;
            s#<attr\s+format="[^"]*"(\s+name="android:)#<attr$1#g;' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# The app's R is the committed src/main/java/com/dalvaria/iboxtv/R.java.
rm -f "$T/generated-sources/aapt/com/dalvaria/iboxtv/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dalvaria.iboxtv
PROPS
