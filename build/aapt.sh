#!/usr/bin/env bash
# Compiles the app's resources with the unpacked AARs' resources through Debian's aapt:
# writes R.java for the app and each library package, and target/resources.ap_ for Robolectric.
# Each AAR's classes.jar is unpacked into target/classes, so that it is on the compile and test classpath.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$aars"
for f in $(tr ':' ' ' < "$target/aars.txt"); do
  d=$aars/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
    if [ -f "$d/classes.jar" ]; then (cd "$target/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]); fi
  fi
done
res_args=(); pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
