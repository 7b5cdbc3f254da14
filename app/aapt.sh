#!/usr/bin/env bash
# Links the app's resources with those of the AARs (unpacked by ../libs/unpack.sh) using Debian's
# aapt against Android's framework-res.apk: writes target/resources.ap_, an R class for the app's
# package and for every library package, and Robolectric's test_config.properties.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
main=$app/../src/main
target=$app/target
aars=$app/../libs/target/aar-res
mkdir -p "$target" && rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# aapt v1 reads neither <id name=...> nor Android 12's android:lStar: copy the libraries' res
# folders and rewrite those.
cp -r "$aars" "$target/aar-res"
find "$target/aar-res" -path '*/res/values*/*.xml' -print0 \
    | xargs -0 sed -i -e 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' -e 's|<attr name="android:lStar"/>||g'

packages=com.dorvovex.loginsdk
res_args=(-S "$main/res")
for dir in "$target"/aar-res/*; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# ColorStateListInflaterCompat reads the android:lStar index that the rewrite above dropped.
core_r=$target/generated-sources/r/androidx/core/R.java
index=$(sed -n 's/.*int ColorStateListItem_lStar = \([0-9]*\);/\1/p' "$core_r")
sed -i "s|public static final int ColorStateListItem_lStar = |public static final int ColorStateListItem_android_lStar = $index;\n&|" "$core_r"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=nl.symevan.oce.enterprise
PROPS
