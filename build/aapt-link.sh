#!/bin/bash
# Puts the classes of every AAR where javac and surefire see them (test AARs on the test class path)
# and links src/main/res with every AAR's res using Debian's aapt: R.java for the app and each
# library package, and target/aapt/resources.ap_ for Robolectric.
# args: <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
OUT=$2
GEN=$OUT/generated-sources/aapt

unpack() { # <folder of .aar files> <unpack root> <classes dir>
  local aar name jar
  mkdir -p "$2" "$3"
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${2:?}/$name"; mkdir -p "$2/$name"
    (cd "$2/$name" && jar xf "$aar")
    for jar in "$2/$name/classes.jar" "$2/$name"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$3" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
    done
  done
  shopt -u nullglob
}
unpack "$OUT/aar-files/main" "$OUT/aar-main" "$OUT/classes"
unpack "$OUT/aar-files/test" "$OUT/aar-test" "$OUT/test-classes"

rm -rf "$GEN"
mkdir -p "$GEN" "$OUT/aapt"
args=(package -f -m --auto-add-overlay
      -M "$BASE/src/main/AndroidManifest.xml"
      -I /usr/share/android-framework-res/framework-res.apk
      -J "$GEN" -F "$OUT/aapt/resources.ap_" -S "$BASE/src/main/res")
pkgs=()
for d in "$OUT/aar-main"/*/; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res"); fi
done
exec aapt "${args[@]}" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
