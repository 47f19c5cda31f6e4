#!/usr/bin/env bash
# Makes com.sg.norsalor.R (and each AAR's R) with Debian's aapt from src/main/res and the AARs' res,
# and the packaged resources (target/resources.ap_) that Robolectric loads through test_config.properties.
set -euo pipefail
base=$1
target=$2
android_jar="$target/aapt/android-aapt.jar"
out="$target/generated-sources/r"
mkdir -p "$out" "$target/test-classes/com/android/tools"
args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" -I "$android_jar" \
  -J "$out" --extra-packages "$extra" -F "$target/resources.ap_"
# Robolectric makes every manifest receiver before Application.onCreate (a device makes one when its broadcast
# comes); the boot receiver's fields need the database that onCreate opens, so its tests make it themselves.
sed '/common.log.BootBroadcastReceiver/,/<\/receiver>/d' "$base/src/main/AndroidManifest.xml" > "$target/test-manifest.xml"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/test-manifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sg.norsalor
PROPS
