#!/bin/bash
# Links the app's resources with Debian's aapt (R classes and the .ap_ that Robolectric loads) and puts the AARs'
# classes on the class path. Called by the pom in generate-sources with the build directory as $1.
set -euo pipefail
T="$1"; BASE="$(cd "$(dirname "$0")/.." && pwd)"; X="$T/aar-x"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
sdirs=(); pkgs=(team.sls.camera team.sls.customviews)
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d="$X/$n"
  if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # this aapt knows no top-level <id> tags
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && sdirs+=(-S "$d/res")
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/r-new"; mkdir -p "$T/r-new"
aapt package -f -m --auto-add-overlay -J "$T/r-new" -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${sdirs[@]}" -A "$BASE/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/digrass.ap_"
# keep unchanged R files untouched, so the compiler need not start over
(cd "$T/r-new" && find . -name R.java) | while read -r f; do
  cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-new/$f" "$T/generated-sources/r/$f"; }
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/digrass.ap_
android_custom_package=team.sls.digrass
PROPS
