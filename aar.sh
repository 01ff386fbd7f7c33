#!/bin/bash
# Build step (run by the pom in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar/main and target/aar/test (all of test's that main lacks), puts their classes on the class paths and links the app's
# resources with theirs through aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
zasoby=(-S src/main/res)
pakiety=()
for rodzaj in main test; do
    klasy=$t/classes
    [ "$rodzaj" = test ] && klasy=$t/test-classes
    mkdir -p "$klasy"
    for aar in "$t"/aar/$rodzaj/*.aar; do
        [ -f "$aar" ] || continue
        [ "$rodzaj" = test ] && [ -f "$t/aar/main/$(basename "$aar")" ] && continue
        d=$t/aar-x/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$klasy" && jar xf "$j")
        done
        [ "$rodzaj" = main ] || continue
        if [ -d "$d/res" ]; then
            # aapt 1 wants ids declared as items
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            zasoby+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then
            pakiety+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
mkdir -p "$t/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${zasoby[@]}" \
    --extra-packages "$(IFS=:; echo "${pakiety[*]}")" \
    -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
