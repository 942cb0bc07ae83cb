#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by Maven before compiling:
# unpacks the AARs that copy-dependencies put under target/aars into the class folders, links the
# app's and the libraries' resources with Debian's aapt2 (ids fixed by the committed R files),
# and writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=org.pelbetix.android.bm_okf_push
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aapt/aar $T/aapt/flat $T/generated-sources/aapt

packages=()
flats=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aapt/aar/$name
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  # AARs of test scope only (androidx.test) go to the test classes.
  out=$T/test-classes
  [ -f $T/aars/main/$name.aar ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = $T/classes ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/aapt/flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/aapt/flat/$name.zip
    flats+=(-R $T/aapt/flat/$name.zip)
  fi
  # Each library's code reads the R class of its own package; androidx.viewpager's is committed.
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.viewpager ]; then
    packages+=("$package")
  fi
done

# Every resource named in the committed R files keeps the id written there.
awk -v pkg=$APP_PACKAGE '
  /static final class/ { type = $5 }
  $1 == "public" && $2 == "static" && $3 == "int" && type != "styleable" {
    name = $4; if (type == "style") gsub(/_/, ".", name)
    sub(/;/, "", $6); printf "%s:%s/%s = 0x%08x\n", pkg, type, name, $6
  }' src/main/java/$(echo $APP_PACKAGE | tr . /)/R.java src/main/java/androidx/viewpager/R.java \
  | sort -u > $T/aapt/stable-ids.txt

rm -f $T/aapt/app.zip
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
rm -rf $T/generated-sources/aapt/*
aapt2 link -o $T/aapt/resources.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay -A src/main/assets --java $T/generated-sources/aapt \
  --custom-package $APP_PACKAGE.linked --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --non-final-ids --stable-ids $T/aapt/stable-ids.txt "${flats[@]}" -R $T/aapt/app.zip

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.apk
android_custom_package=$APP_PACKAGE
PROPS

# The message server stand-in's certificate, which the JVM that runs the app trusts.
bash stubs/make-cert.sh $T/stub > /dev/null
