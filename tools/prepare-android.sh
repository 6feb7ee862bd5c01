#!/usr/bin/env bash
# Run by Maven before compiling (see pom.xml). Maven puts no AAR or apklib on a class path:
#   main: unpacks each AAR of the compile class path, its classes into target/classes and its
#         res/ into aapt's input; an apklib's sources into target/generated-sources/apklib;
#         then Debian's aapt makes R.java (app and libraries) and the resource package that
#         Robolectric reads through com/android/tools/test_config.properties.
#   test: unpacks the classes of test-only AARs (androidx.test's monitor) into target/test-classes.
# Usage: prepare-android.sh main|test CLASSPATH
set -euo pipefail
mode=$1
classpath=$2
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"

res_dirs=()
packages=()
IFS=: read -ra entries <<< "$classpath"
for lib in "${entries[@]}"; do
    case "$lib" in
        *.aar|*.apklib) ;;
        *) continue ;;
    esac
    name=$(basename "$lib")
    dir=$target/aar/${name%.*}
    if [ "$mode" = test ]; then
        # Compile AARs were unpacked by the main step; the rest are test-only.
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        unzip -qo "$lib" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes"
        continue
    fi
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/src" ]; then
        mkdir -p "$target/generated-sources/apklib"
        cp -r "$dir/src/." "$target/generated-sources/apklib/"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects <id name="…"/> in values; write it in the form it reads.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

[ "$mode" = main ] || exit 0

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_dirs[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$gen" \
    ${extra:+--extra-packages "$extra"} \
    -F "$target/app.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.drarodex.app
PROPS
