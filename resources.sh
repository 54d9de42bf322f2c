#!/bin/bash
# Run by Maven in generate-sources, from the project's root. Unpacks the AARs that
# copy-dependencies left in target/aar and puts their classes into target/classes, takes the
# asset emojis.json from the npm package emojilib, and makes the R classes and the resource apk
# with Debian's aapt, which Robolectric finds through test_config.properties.
set -e
cd target
res=()
packages=cc.ixteria.kemoji
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done

if [ ! -f assets/emojis.json ]; then
    mkdir -p assets
    tarball=$(npm pack emojilib@2.4.0 --silent)
    tar -xzf "$tarball" -O package/emojis.json > assets/emojis.json
    rm "$tarball"
fi

mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A assets -J generated-sources/r -F resources.apk

cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.apk
android_custom_package=cc.ixteria.kemoji
EOF
