#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar and target/aar-test, puts their
# classes on the class path (target/classes, target/test-classes) and links all resources with aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes 
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes ; done
  # aapt reads <item type="id"> where newer AARs write <id>
  find "$d" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $t/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/test-classes 
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.valmeno.salesdroid
P
# The stand-in server's self-signed certificate (stubs/server); surefire's argLine makes the tests trust it.
[ -f $t/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -validity 3650 -keystore $t/stub.p12 -storetype PKCS12 \
  -storepass changeit -keypass changeit >/dev/null 2>&1
