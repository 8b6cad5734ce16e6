#!/usr/bin/env bash
# Does for Maven what the Android plugin would: unpacks the aar dependencies (classes into the
# class folders, resources beside), then has Debian's aapt make R with final ids and pack the
# resources and assets that Robolectric loads.  $1: the build directory.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aars
rm -rf "$aars" "$out/generated-sources/r"
mkdir -p "$aars" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=()
packages=()
for aar in "$out"/test-aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$out/aar-files/$name.aar" ]; then classes=$out/classes; else classes=$out/test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 has no <id> tag
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=it.datamove.differenziatigenova
PROPS
