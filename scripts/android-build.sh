#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class paths, makes R and the
# resources apk with Debian's aapt, the test config Robolectric reads, and the stand-in server's
# TLS key (a self-signed certificate that the tests trust).
set -euo pipefail
T=target
mkdir -p $T/aars/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp
res=(); pkgs=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  d=$T/aars/x/$(basename "$aar" .aar)
  out=$T/classes; case $aar in */test/*) out=$T/test-classes;; esac
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  fi
  if [ $out = $T/classes ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prilano.patient
CFG
[ -f $T/stub-server.jks ] || keytool -genkeypair -alias stub -keyalg RSA -validity 3650 \
  -dname CN=services.hospital.example -ext SAN=dns:services.hospital.example,dns:services.clinic.example,dns:errorlog.example \
  -keystore $T/stub-server.jks -storepass changeit -keypass changeit >/dev/null 2>&1
