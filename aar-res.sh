#!/bin/bash
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied into target/aar
# (classes into target/classes) and target/aar-test (classes into target/test-classes), makes R with
# Debian's aapt and writes the test_config.properties with which Robolectric finds the resources.
# Re-runs skip what is already done.
set -euo pipefail
T=target
APK=$T/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PACKAGE=com.drarilio.mobileextension.android

unpack() { # $1: directory of AARs, $2: where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        local dir=${aar%.aar}
        if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
            rm -rf "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
            done
            touch "$dir/.done"
        fi
    done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

# The resources of every AAR that has some, with the package its R class is made in.
RES=() PKGS=()
for dir in $T/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "${dir%/}/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

if [ ! -f $APK ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res src/main/assets $T/aar/*.aar \
        -newer $APK 2>/dev/null | head -1)" ]; then
    rm -rf $T/generated-sources/r
    mkdir -p $T/generated-sources/r
    # Earlier -S directories win, so the app's own resources come first.
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
        -I $FRAMEWORK -J $T/generated-sources/r -F $APK -A src/main/assets \
        --extra-packages "$(IFS=:; echo "${PKGS[*]}")" || { rm -f $APK; exit 1; }
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$APK
android_custom_package=$PACKAGE
EOF
