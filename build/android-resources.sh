#!/usr/bin/env bash
# Build step (generate-sources): unpacks the classes of each aar for javac and surefire, packages the
# resources with Debian's aapt2 (ids kept from R.java) and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$1" && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aapt"
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work/flat" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

links=()
packages=()
i=0
for aar in $(tr ':' ' ' < "$target/aar-classpath.txt"); do
  i=$((i + 1))
  dir="$work/aar/$i"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # The framework here is Android 10: android:lStar (API 31) is unknown to it.
    find "$dir/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "$dir/res" -o "$work/flat/lib$i.zip"
    links+=(-R "$work/flat/lib$i.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"

# Stable ids: each "public static int NAME = VALUE;" inside "class TYPE" of the app's R.java.
awk '/static final class /{type=$5} /public static int /{v=$NF; sub(";","",v); printf "jp.drabelio.android.cl_smart:%s/%s = 0x%08x\n", type, $4, v}' \
  "$base/src/main/java/jp/drabelio/android/cl_smart/R.java" > "$target/stable-ids.txt"

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${links[@]}" -R "$work/flat/app.zip" \
  --auto-add-overlay --stable-ids "$target/stable-ids.txt" --java "$target/generated-sources/aapt" \
  ${extra:+--extra-packages "$extra"} -o "$target/resources.ap_"
# The project's own R.java is the app's R class.
rm -f "$target/generated-sources/aapt/jp/drabelio/android/cl_smart/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=jp.drabelio.android.cl_smart
PROPS
