#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# every AAR dependency to target/aar/main (compile+runtime scope) and target/aar/test (all scopes).
#  1. Each AAR's classes.jar (+ libs/*.jar) is unpacked into target/classes (main AARs) or
#     target/test-classes (test-only AARs), so every class path Maven builds includes them.
#  2. src/main/res and the main AARs' res/ are compiled with Debian's aapt, giving R.java for the
#     app package and every library package (target/generated-sources/aapt) and target/resources.ap_.
#  3. com/android/tools/test_config.properties tells Robolectric to load those resources.
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3 APP_EXTRA=${4:-}   # $4: more app packages that need an R, a:b (optional)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar-x GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
SRES=(); PKGS=()
for f in "$T"/aar/test/*.aar; do
  n=$(basename "$f" .aar); d=$X/$n
  if [ -f "$T/aar/main/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  unzip -qo "$f" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ "$dest" = "$T/classes" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
      { grep -rlE '<id name=|android:lStar' "$d/res" || true; } | xargs -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
      SRES+=(-S "$d/res")
    fi
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)${APP_EXTRA:+:$APP_EXTRA}
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES" "${SRES[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(readlink -f "$MANIFEST")
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS
