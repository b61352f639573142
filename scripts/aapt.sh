#!/usr/bin/env bash
# Compiles the app's resources and those of the unpacked AARs with Debian's aapt:
# writes R.java for com.belremex and for each library package, and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r; mkdir -p "$out" target/res target/classes
# Each AAR: unpacked once into target/aar/<name>; its classes go to target/classes, on every class path.
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd target/classes && jar xf "$OLDPWD/$j"); done
done
args=(); pkgs=()
# The app's res first; then libraries, those that others build on last.
for d in $(ls -d target/aar/*/ | sort -t/ -k3 | awk '/material|zxing/{print; next} {rest = rest $0 "\n"} END {printf "%s", rest}'); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res"); pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/res/resources.ap_
