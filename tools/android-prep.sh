#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AAR dependencies (their
# classes go into the class output, their resources into aapt), links the app's resources with
# Debian's aapt (R classes and resources.ap_ for Robolectric) and generates the protobuf classes.
# Usage: tools/android-prep.sh BUILD_DIR
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
cd "$base"

rm -rf "$out/aars" "$out/generated-sources/r" "$out/generated-sources/proto"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/generated-sources/proto"

res=()
pkgs=(pl.com.ixvovo.xmag_common pl.com.ixvovo.scanner pl.com.ixvovo.xmag_label_printer)
for f in "$out"/aar-files/*.aar; do
    d="$out/aars/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d "$out/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    # the old support library lends only its classes: appcompat's resources serve it
    case "$f" in *-27.0.2.aar|*/runtime-1.0.3.aar) continue ;; esac
    [ -d "$d/res" ] || continue
    # aapt 1 knows ids declared as <item type="id">, not the newer <id> tag
    sed -i 's|<id name=|<item type="id" name=|' "$d"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

if compgen -G "src/main/proto/*.proto" > /dev/null; then
    protoc --java_out=lite:"$out/generated-sources/proto" -I src/main/proto src/main/proto/*.proto
fi

# Robolectric finds the linked resources through this file on the class path
mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=pl.zennonex.xmag
PROPS
