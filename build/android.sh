#!/bin/bash
# generate-sources: puts the AARs' classes on the class path (androidx.test's on the test
# class path only), makes R with Debian's aapt, and builds the stubs' native libraries.
set -e
target="$1"
aars="$target/aar"
classes="$target/classes"
tests="$target/test-classes"
mkdir -p "$classes" "$tests" "$target/generated-sources/r" "$target/native"
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        case "$name" in
            monitor|espresso-*) dest="$tests" ;;
            *) dest="$classes" ;;
        esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
    fi
done
res=(-S src/main/res)
packages=com.syvivel.common:com.syvivel.tool.media:com.syvivel.xyad
for name in recyclerview cardview swiperefreshlayout fragment core customview-poolingcontainer \
        lifecycle-runtime lifecycle-viewmodel savedstate glide; do
    if [ -d "$aars/$name/res" ]; then
        # aapt reads <id name=".."/> only in its older form; its framework (API 29) has no lStar
        rm -rf "$aars/$name/res-aapt" && cp -r "$aars/$name/res" "$aars/$name/res-aapt"
        find "$aars/$name/res-aapt" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
        res+=(-S "$aars/$name/res-aapt")
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$packages"
bash stubs/build-native.sh "$target/native"
