#!/bin/sh
# Compiles the app's resources (src/main/res) with those of every unpacked AAR into the R classes of
# each package the sources use and a resources apk, with Debian's aapt; then writes Robolectric's
# test_config.properties so that the tests run on these resources.
# usage: resources.sh <project root> <unpacked aar dir> <app target dir>
set -e
root=$1; aars=$2; out=$3
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
res="-S $root/src/main/res"
assets=""; [ -d "$root/src/main/assets" ] && assets="-A $root/src/main/assets"
pkgs="com.jalmelia.libs.appy:com.jalmelia.libs.itineris:com.jalmelia.libs.movy:com.jalmelia.libs.pushy:com.jalmelia.libs.wavy:com.jalmelia.libs.daly:com.torlalia.io.libs.cmp"
for d in "$aars"/*/; do
  # this aapt knows no <id> tag (lifecycle-runtime 2.3.1 has one): write it as an item of type id
  [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$d"/res/values/*.xml
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in ""|com.google.android.gms.maps) ;; *) pkgs="$pkgs:$p" ;; esac
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" $res \
  $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.garberia
PROPS
