#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): puts the classes of the AARs that Maven
# fetched into target/classes, has Debian's aapt make R and the resource package from
# src/main/res (with the resources of the AARs whose own R classes are used), and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=$(pwd)/target
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
done
res=(); packages=()
for n in recyclerview-1.1.0 core-1.1.0; do
  res+=(-S "$t/aar/$n/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$n/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets -I "$framework" \
  -J "$t/generated-sources/r" --custom-package com.sylavik.games.sdk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.sylavik.games.sdk
CONF
