#!/usr/bin/env bash
# Unpacks the support library and Play services AARs (classes into target/classes, res/ for aapt)
# and compiles the app's resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
res_args=()
packages="com.evdenor.corelibrary:com.evdenor.admob"
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    packages="$packages:$pkg"
  fi
done
# AARs that only the tests need (Robolectric's androidx.test): their classes go to target/test-classes.
for aar in "$target"/test-aars/*.aar; do
  name="$(basename "$aar" .aar)"
  [ -f "$target/aars/$name.aar" ] && continue
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" "$target/test-classes"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
