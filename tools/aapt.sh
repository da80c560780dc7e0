#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR on the class path
# and runs aapt over the app's resources and the AARs' resources, making R and resources.ap_.
# Usage: tools/aapt.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"
res_args=(); packages=()
# the AARs' assets are merged into the apk's, as the Android build does
rm -rf "$target/assets"; mkdir -p "$target/assets"
for dir in "$target"/aars/*/; do
  aar=$(ls "$dir"*.aar 2>/dev/null | head -1) || true
  [ -n "$aar" ] || continue
  [ -f "$dir/AndroidManifest.xml" ] || unzip -qo "$aar" -d "$dir"
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/assets/"; fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# support-v4 23.1.1 repeats android.support.v4.* classes that AndroidX holds: the AndroidX copies win.
for dir in "$target"/aars/*/; do
  case "$dir" in *support-v4*) continue ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$classes"; fi
  done
done
for dir in "$target"/aars/*support-v4*/; do
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qn "$jar" -x "META-INF/*" -d "$classes"; fi
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
