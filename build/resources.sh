#!/usr/bin/env bash
# Run by Maven (generate-sources), after it has copied the AARs into target/aar/main and target/aar/test.
# Unpacks each AAR's classes where javac (target/classes) or the tests (target/test-classes) see them,
# links src/main/res with the main AARs' res by Debian's aapt into target/resources.apk (with the assets),
# writes R for the app and each library package, and the test_config.properties that Robolectric reads.
set -euo pipefail
T=$PWD/target
res=()
pkgs=()
for kind in main test; do
    dest=$T/classes
    [ "$kind" = test ] && dest=$T/test-classes
    mkdir -p "$dest"
    for aar in "$T"/aar/"$kind"/*.aar; do
        [ -f "$aar" ] || continue
        d=$T/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        if [ "$kind" = main ] && [ -d "$d/res" ]; then
            # aapt1 rejects <id name=".."/> in values: the same id, written the older way.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$d/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.apk"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norveren.AtlasPlus
CONFIG
