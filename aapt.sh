#!/bin/sh
# Run from the project root by the Maven build (generate-sources).
# 1) unzip each AAR to target/aar/<name>/ and its jars into target/classes (test AARs: target/test-classes)
# 2) Debian aapt (API 29 framework-res): R.java for the app + every AAR package, and target/app.ap_
# 3) a self-signed certificate for the backend stand-in's https host, and a trust store for the test JVM
set -e
unpack() { # $1 = dir of .aar files, $2 = class output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=target/aar/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -n "$j" -d "$2"; done
    # aapt2-only syntax that aapt1 rejects: <id name=".."/> and re-typed android: attrs in styleables
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt1 resolves @id/ only after the defining @+id/ was seen: make every layout/menu/xml id reference a definition
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  done
  return 0
}
unpack target/aar-files target/classes
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && P="$P:$p"
done
unpack target/aar-test-files target/test-classes
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/app.ap_ --extra-packages "${P#:}"
[ -f target/truststore.p12 ] && exit 0
keytool -genkeypair -keystore target/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias srv -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example -ext SAN=dns:service.example
keytool -exportcert -keystore target/server.p12 -storepass changeit -alias srv -file target/server.cer
keytool -importcert -noprompt -keystore target/truststore.p12 -storetype PKCS12 -storepass changeit -alias srv -file target/server.cer
