#!/usr/bin/env bash
# Unpacks the AARs, compiles the resources with Debian's aapt (the app's R and one R per library)
# and writes what Robolectric reads. Called by Maven in generate-sources: build/resources.sh ROOT_URL TERMINAL_LOGIN TERMINAL_PASSWORD
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
resdirs=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 reads neither <id name=".."/> nor a format on android: attributes in a styleable,
    # and material's layouts use @id/x before any @+id/x: declare each id of R.txt up front.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    if [ -s "$dir/R.txt" ]; then
      mkdir -p "$dir/res/values"
      { echo '<resources>'; awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$dir/R.txt" | sort -u; echo '</resources>'; } > "$dir/res/values/aapt_ids.xml"
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    resdirs+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${resdirs[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-sources/r/com/fenlavia/matmapp/BuildConfig.java <<JAVA
package com.fenlavia.matmapp;

/** Written by build/resources.sh from the Maven properties server.root, terminal.login and terminal.password. */
public final class BuildConfig {
    public static final String SERVER_ROOT = "$1";
    public static final String TERMINAL_LOGIN = "$2";
    public static final String TERMINAL_PASSWORD = "$3";
}
JAVA
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenlavia.matmapp
PROPS
