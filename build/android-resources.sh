#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the classes of the AARs that maven-dependency-plugin copied to
# target/aars on the class paths (main ones in target/classes, test-only ones in target/test-classes),
# then links the app's resources with every AAR's through Debian's aapt 1: R.java for the app and each
# library package, and target/app.ap_, the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
rm -rf "$t/aar" "$t/res" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/res" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res_args=()
packages=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$t/aar/$name" ] && continue            # the test copy of a main AAR
    classes=$t/classes
    case $aar in "$t"/aars/test/*) classes=$t/test-classes;; esac
    mkdir -p "$t/aar/$name"
    (cd "$t/aar/$name" && jar xf "$aar")
    for jar in "$t/aar/$name"/classes.jar "$t/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    if [ -n "$(ls -A "$t/aar/$name/res" 2>/dev/null)" ]; then
        # aapt 1 knows neither <id name="x"/> nor a format on an android: attribute
        cp -r "$t/aar/$name/res" "$t/res/$name"
        find "$t/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        res_args+=(-S "$t/res/$name")
        packages+=("$(grep -o 'package="[^"]*"' "$t/aar/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

# aapt 1 has no navigation type: navigation/ is linked as xml/, and every @+id/ is declared up front
app=$t/res/app
cp -r src/main/res "$app"
mkdir -p "$app/xml" "$app/values"
mv "$app"/navigation/*.xml "$app/xml/"
rmdir "$app/navigation"
find "$app" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res | sort -u | sed -E 's#@\+id/(.*)#    <item type="id" name="\1"/>#'
    echo '</resources>'
} > "$app/values/generated_ids.xml"

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S "$app" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/app.ap_"

# R.navigation: the same ids as the navigation graphs got under R.xml
r=$t/generated-sources/r/com/rensalia/unlockmaster/R.java
{
    echo '    public static final class navigation {'
    for graph in src/main/res/navigation/*.xml; do
        sed -n '/public static final class xml {/,/}/p' "$r" | grep -E "int $(basename "$graph" .xml)="
    done
    echo '    }'
    echo '}'
} > "$t/navigation.part"
sed -i '$ d' "$r"
cat "$t/navigation.part" >> "$r"
