#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: its classes.jar, res and manifest under
# target/aars/<name> (res for aapt). Then target/classes is laid anew from every AAR's classes.jar, so that it
# holds no class compiled from a source that has since left the build; it is on every class path of the build.
set -euo pipefail
target=$1
mkdir -p "$target/aars"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  if [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ]; then
    continue
  fi
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  if [ -d "$dir/res" ]; then python3 "$(dirname "$0")/fix-aar-res.py" "$dir/res"; fi
  touch "$dir/.unpacked"
done
rm -rf "$target/classes"
mkdir -p "$target/classes"
for jar in "$target"/aars/*/classes.jar; do
  unzip -q -o "$jar" -d "$target/classes"
done
