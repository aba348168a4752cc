#!/bin/sh
# Unpacks each Android library archive (AAR) that Maven fetched, puts its classes on the class
# path, and builds R and the resource package with aapt against Debian's framework-res.apk.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes; rm -rf $T/classes/META-INF
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        S="$S -S $d/res"
        P="$P${P:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $S $A ${P:+--extra-packages $P} \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
