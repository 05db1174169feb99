#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes), makes R for the app and each library package and the resource apk with
# Debian's aapt, and writes the settings that Robolectric reads.
set -eu
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.torbenex.souprecipes
PROPS
# A certificate for the stand-in server's https host, and a trust store that holds it.
s=$t/standin
if [ ! -f "$s/trust.p12" ]; then
  mkdir -p "$s"
  keytool -genkeypair -keystore "$s/server.p12" -storetype PKCS12 -storepass standin -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apps.example -ext SAN=dns:apps.example
  keytool -exportcert -keystore "$s/server.p12" -storepass standin -alias server -file "$s/server.cer"
  keytool -importcert -noprompt -keystore "$s/trust.p12" -storetype PKCS12 -storepass standin \
    -alias server -file "$s/server.cer"
fi
