#!/bin/sh
# Unpacks the AARs into target/classes; Debian's aapt links all resources into R and resources.ap_.
set -e
T=target/aar
rm -rf $T && mkdir -p $T/r target/classes
RES="-S src/main/res" PKGS=""
for aar in $(tr ':' ' ' < target/aars.txt); do
  d=$T/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d target/classes
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id \([^>]*\)\/>/<item type="id" \1\/>/g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J $T/r -F target/resources.ap_
javac -nowarn -d target/classes $(find $T/r -name R.java)
