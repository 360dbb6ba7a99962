#!/usr/bin/env bash
# Unpacks the resolved AARs into target/classes (their classes.jar and libs/*.jar), then runs
# Debian's aapt over the app's and the libraries' resources: R classes for the app and every
# library package, and the resource table Robolectric reads in binary resource mode.
# Usage: build-android.sh <build directory>; maven-dependency-plugin writes <build dir>/aars.txt.
set -eu
base=$(cd "$(dirname "$0")" && pwd)
target=$1
aars="$target/aars"
classes="$target/classes"
mkdir -p "$aars" "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/assets"

IFS=: read -r -a files < "$target/aars.txt" || true
res_args=()
packages=()
for aar in "${files[@]}"; do
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" 2>/dev/null
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.lorlemex.mobily.dj \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorlemex.mobily.dj
EOF
