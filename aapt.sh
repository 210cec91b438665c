#!/usr/bin/env bash
# Puts the support AARs' classes into target/classes and makes R and the binary resources with aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes/com/android/tools generated-sources/r
res=() packages=()
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" "$(dirname "$PWD")/src/main/AndroidManifest.xml" \
    > classes/com/android/tools/test_config.properties
