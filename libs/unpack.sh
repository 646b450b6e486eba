#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: classes.jar into $1/classes (keeping the Kotlin module files, by which kotlinc finds
# top-level functions such as coil.api.load), res/ into $1/aar-res/<name> with the three rewrites that Debian's aapt
# (v1) needs, and writes the list of their packages to $1/aar-packages. $1/aars is emptied after, so that a library
# dropped from the POM leaves no classes behind.
set -euo pipefail
t=$1
rm -rf "$t/classes" "$t/aar-res" "$t/aar-tmp"; mkdir -p "$t/classes" "$t/aar-res" "$t/aar-tmp"
: > "$t/aar-packages"
for aar in "$t"/aars/*.aar; do
  n=$(basename "$aar" .aar); d="$t/aar-tmp/$n"
  mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$t/aar-packages"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    mv "$d/res" "$t/aar-res/$n"
    find "$t/aar-res/$n" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#(<attr[^>]*)format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
    find "$t/aar-res/$n" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
done
rm -rf "$t/aar-tmp" "$t/aars"
find "$t/classes/META-INF" -type f ! -name '*.kotlin_module' -delete
