#!/bin/bash
# Android build steps Maven has no plugin for: unpacks the AARs onto the class path, makes R and
# resources.ap_ with aapt, and builds the native stand-in liblrykplayer.so with gcc.
set -e
target=$1
java_home=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"
res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -I "$framework" \
    -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_dirs[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garlazo.rent
PROPS

gcc -shared -fPIC -O2 -o "$target/native/liblrykplayer.so" stubs/native/lrykplayer.c \
    -I"$java_home/include" -I"$java_home/include/linux" -lpthread
