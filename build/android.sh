#!/usr/bin/env bash
# The Android build step Maven runs before compiling: unpacks the AARs onto the class paths,
# links the sources but those build/left-out.list names and runs Debian's aapt to make R and the
# resources file Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
src_root=$1
t=target

# AARs: runtime ones into target/classes, test-only ones into target/test-classes.
mkdir -p $t/classes $t/test-classes $t/aars
for aar in $t/aar-files/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  out=$t/test-classes
  [ -f "$t/aar-files/main/$name.aar" ] && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
  touch "$dir/.done"
done

# The sources: every file under src/main/java but those build/left-out.list names.
rm -rf "$src_root"; mkdir -p "$src_root"
(cd src/main/java && find . -type f -name '*.kt' -o -type f -name '*.java') | sed 's|^\./||' |
  grep -vxF -f <(grep -v '^\s*\(#\|$\)' build/left-out.list) | while read -r rel; do
  mkdir -p "$src_root/$(dirname "$rel")"
  ln -sf "$base/src/main/java/$rel" "$src_root/$rel"
done

# Resources: the app's res first (the first -S wins), then each AAR's. io.smooch.ui gets an R too:
# the code reads the app's ids icon and title through the support chat's R, which has no AAR here.
res=(-S src/main/res); pkgs=(io.smooch.ui)
for dir in $t/aars/*/; do
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=()
for dir in src/main/assets $t/aars/*/assets; do
  [ -d "$dir" ] && assets+=(-A "$dir")
done
mkdir -p $t/android $t/generated-sources/r $t/generated-test-resources/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $t/android/resources.ap_
cat > $t/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/android/resources.ap_
android_custom_package=tech.drarivo.travelbudget
PROPS
