#!/bin/bash
# Unpacks the AAR dependencies, makes R and the resources apk with Debian's aapt, and writes
# Robolectric's test_config.properties. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

RES_DIRS=()
PACKAGES=()
for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' \
                -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        RES_DIRS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

APK="$T/resources.apk"
if [ ! -f "$APK" ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$APK" 2>/dev/null | head -1)" ]; then
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_DIRS[@]}" \
        -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" \
        --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$APK"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talvelor
EOF
