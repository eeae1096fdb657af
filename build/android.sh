#!/usr/bin/env bash
# Unpacks the served AARs that target/aar holds (their classes into target/classes, androidx.test's into
# target/test-classes), then links src/main/res, the manifest and the AARs' res/ folders with aapt: R for the
# app package and for every other package whose R the code imports, and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
app_package=com.sellevan.steamcity.android
extra=games.my.mrgs.gdpr:games.my.mrgs.authentication:com.appsflyer
res_args=()
rm -rf "$target/built-src"
mkdir -p "$target/classes" "$target/test-classes" "$target/built-src" "$target/assets"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $(basename "$dir") in
        monitor-*|espresso-*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/built-src" --custom-package "$app_package" --extra-packages "$extra" \
    -F "$target/resources.ap_"
