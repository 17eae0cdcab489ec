#!/bin/sh
# Unpacks the support-library AARs that Maven copied to target/aar (their classes go to
# target/classes) and runs Debian's aapt once to make R for the app and for each AAR package.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES_ARGS=""
PKGS=""
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS="$RES_ARGS -S $d/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PKGS="$PKGS${PKGS:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    -A src/main/assets -I "$FRAMEWORK_RES" --extra-packages "$PKGS" \
    -J $T/generated-sources/r -F $T/resources.ap_
