#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aars (and target/test-aars), makes the
# R classes of the app and of every AAR with aapt, and puts the AARs' classes beside the app's.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/robolectric-config/com/android/tools"
res=()
pkgs=(com.facebook)
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -f "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    unzip -q -o "$a" -d "$d"
    out="$T/classes"
    case "$a" in "$T"/test-aars/*) out="$T/test-classes" ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 does not know <id name="..."/>
        { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.appworks.android.tv1
PROPS
