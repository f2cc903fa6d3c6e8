#!/usr/bin/env bash
# generate-sources step of pom.xml: copies the sources in the build to target/build-src, puts the
# AARs' classes on the class path, and links the app's and the AARs' resources with aapt into the
# R classes and target/resources.ap_, with src/main/assets (read by Robolectric through
# test_config.properties).
# $1: the files left out of the build (pom property build.excluded), paths under src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/build-src && mkdir -p $T/build-src $T/classes $T/test-classes
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort > $T/all-src.txt
printf '%s\n' $1 | sed '/^$/d' | sort > $T/excluded.txt
comm -23 $T/all-src.txt $T/excluded.txt | while read -r f; do
  mkdir -p "$T/build-src/$(dirname "$f")"; cp "src/main/java/$f" "$T/build-src/$f"
done

# AAR classes: runtime ones into target/classes, test-only ones into target/test-classes
rm -rf $T/aar-res && mkdir -p $T/aar-res
extras=(); resdirs=()
for aar in $(find $T/aar-test -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  rel=${aar#$T/aar-test/}
  if [ -f "$T/aar/$rel" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  tmp=$T/aar-x/$name; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$dest"
  [ "$dest" = "$T/classes" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    cp -r "$tmp/res" "$T/aar-res/$name"
    # this aapt reads neither <id name=".."/> in values files nor android:lStar (API 31)
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i -E 's/ ?android:lStar="[^"]*"//g; /android:lStar/d' {} +
    resdirs+=(-S "$T/aar-res/$name")
  fi
  [ -n "$pkg" ] && extras+=("$pkg")
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
args=()
[ -d src/main/res ] && args+=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${args[@]}" "${resdirs[@]}" \
  --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${extras[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.lordalix
PROPS
