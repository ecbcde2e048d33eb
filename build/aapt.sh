#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes), then makes the R classes and
# target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() assets=() packages=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$t/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$t/classes"; done
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -s "$dir/R.txt" ] && packages+=("$package")
  # the com.android.support AARs repeat androidx's resources in other formats: their R classes only
  [[ $package == android.support* ]] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.midevik.notepad
PROPS
