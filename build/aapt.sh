#!/usr/bin/env bash
# Links src/main/res with the libraries' res by Debian's aapt (v1): writes R for the app's and the libraries'
# packages into $1/generated-sources/r, the resource package $1/resources.ap_, and the test_config.properties
# that tells Robolectric where they are.
set -euo pipefail
t=$1; top=$(cd "$(dirname "$0")/.." && pwd); libs="$top/libs/target"
fw=/usr/share/android-framework-res/framework-res.apk
pk="com.fendetra.android:com.fendetra.fidota:com.garrador.likey"
pk="$pk:$(grep -vx 'android' "$libs/aar-packages" | sort -u | paste -sd: -)"
args=()
for d in "$libs"/aar-res/*; do args+=(-S "$d"); done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r" "$t/test-config/com/android/tools" "$top/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${args[@]}" -A "$top/src/main/assets" -I "$fw" -F "$t/resources.ap_" --extra-packages "$pk"
cat > "$t/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
P
