#!/bin/bash
# Unpacks the AARs that Maven resolved (their classes go to the class path folders), then
# compiles the app's resources with the AARs' resources using Debian's aapt, writing R.java
# and the resource apk that Robolectric reads.
set -euo pipefail
target="$1"; app_package="$2"; extra="$3"; framework="$4"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar_dir="$target/aar"
mkdir -p "$aar_dir" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

list() { tr ':' '\n' < "$1"; echo; }
main_aars=$(list "$target/aars-main.txt" | grep -v '^$' || true)
test_aars=$(list "$target/aars-test.txt" | grep -v '^$' | grep -vxF "$main_aars" || true)

unpack() { # aar, classes folder
  local aar="$1" out="$2" name dir
  name=$(basename "$aar" .aar); dir="$aar_dir/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    patch_res "$dir"
  fi
}

patch_res() { # aapt v1 with API 29 resources rejects some newer forms
  local res="$1/res"
  [ -d "$res" ] || return 0
  find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"( */)>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"( */)>#<attr name="\1"/>#g' \
    -e 's# android:lStar="[^"]*"##g' \
    -e 's#<attr name="android:lStar"/>##g'
}

for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done
for out in "$target/classes" "$target/test-classes"; do
  rm -rf "$out/module-info.class" "$out/META-INF/versions" "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA
done

res_args=(-S "$base/src/main/res")
packages="$extra"
for aar in $main_aars; do
  dir="$aar_dir/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && { [ -s "$dir/R.txt" ] || { [ ! -f "$dir/R.txt" ] && [ -d "$dir/res" ]; }; }; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # The first commit holds the R ids of some lifecycle packages itself: aapt must not write those.
    if [ -n "$pkg" ] && [ ! -f "$base/src/main/java/${pkg//.//}/R\$id.java" ]; then packages="$packages:$pkg"; fi
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  --custom-package "$app_package" -F "$target/resources.ap_"

# androidx.core reads the lStar attribute that aapt v1 cannot know: put its id back.
python3 "$base/build/lstar.py" "$target/generated-sources/r"
