#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: classes.jar into $1/classes, res/ into $1/aar-res/<name> with the three rewrites
# that Debian's aapt (v1) needs, and writes the list of their packages to $1/aar-packages.
set -euo pipefail
t=$1
rm -rf "$t/aar-res" "$t/aar-tmp"; mkdir -p "$t/classes" "$t/aar-res" "$t/aar-tmp"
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
rm -rf "$t/aar-tmp" "$t/classes/META-INF"
