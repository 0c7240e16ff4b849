#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt against the AndroidX AARs that Maven copied to
# target/aar, keeping the ids of the committed R.java; writes the AARs' classes, their R sources
# and Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
W=$T/aapt
rm -rf "$W" "$T/generated-sources/aapt"
mkdir -p "$W/gen/values" "$W/aars" "$W/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res_args=() packages=()
for aar in "$T"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$W/aars/$name"
  [ -f "$W/aars/$name/classes.jar" ] && unzip -qo "$W/aars/$name/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$W/aars/$name/res" ]; then
    # Forms that aapt1 rejects: <id name=".."/> in values, and a format on a redefined android: attr.
    find "$W/aars/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res_args+=(-S "$W/aars/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$W/aars/$name/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  unzip -qo "$aar" classes.jar -d "$W/test-$(basename "$aar" .aar)"
  unzip -qo "$W/test-$(basename "$aar" .aar)/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done

# Every @+id/ used anywhere, declared up front so forward @id/ references resolve.
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$W/aars"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$W/gen/values/ids.xml"
# The committed R.java fixes the app's ids.
{ echo '<resources>'
  awk '/static final class/ { type = $5 }
       /public static int/ { gsub(/[;=]/, " "); printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, $4, $5 }' \
    src/main/java/net/ixnotix/prayerbook/R.java
  echo '</resources>'; } > "$W/gen/values/public.xml"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$W/gen" "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$W/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
rm "$W/r/net/ixnotix/prayerbook/R.java"
cp -r "$W/r/." "$T/generated-sources/aapt/"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=net.ixnotix.prayerbook
PROPS
