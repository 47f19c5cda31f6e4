#!/usr/bin/env bash
# Gathers the sources that the build compiles: src/main/java and stubs/java, less the files that
# build/excluded-files.txt names (one path a line from the repo's root, a tab, then the reason).
set -euo pipefail
base=$1
dest=$2
list=$(mktemp)
grep -v '^#' "$base/build/excluded-files.txt" | cut -f1 | sed -n 's#^src/main/java/##p' > "$list" || true
rm -rf "$dest"
mkdir -p "$dest"
(cd "$base/src/main/java" && find . -type f | sed 's#^\./##' | grep -vxF -f "$list" | xargs -d '\n' cp -p --parents -t "$dest")
if [ -d "$base/stubs/java" ]; then
  (cd "$base/stubs/java" && find . -type f | xargs -r -d '\n' cp -p --parents -t "$dest")
fi
rm -f "$list"
