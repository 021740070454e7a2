#!/usr/bin/env bash
# Unpacks the Android libraries that Maven fetched (AAR classes and res, the pull-to-refresh
# apklib), runs Debian's aapt to make R and the resource apk, and writes the file through which
# Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/lib" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=(com.handmark.pulltorefresh.library)
for lib in "$t"/aar/main/* "$t"/aar/test/*; do
  d=$t/lib/$(basename "${lib%.*}")
  rm -rf "$d"; unzip -qo "$lib" -d "$d"
  case "$lib" in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>&1 | grep -v 'not matched' >&2 || true; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $lib == */main/* ]]; then
    res+=(-S "$d/res")
    [ -f "$d/AndroidManifest.xml" ] &&
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tv.gudzontv.mobile
PROPS
