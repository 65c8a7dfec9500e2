#!/usr/bin/env bash
# Android resource/AAR step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  - unpacks every AAR listed (in pom order) by maven-dependency-plugin:build-classpath
#  - copies each AAR's classes.jar (+ libs/*.jar) contents into target/classes (test-only AARs -> target/test-classes)
#  - runs aapt 1 over app res + all AAR res dirs (--auto-add-overlay), writing R.java for the app and
#    every library package (--extra-packages) and the binary resource package target/android/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
PKG="$1"; FW="$2"
BASE="$(pwd)"; T="$BASE/target"; A="$T/android"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
rm -rf "$A/aar" "$A/assets" "$T/generated-sources/r" "$T/generated-test-resources/android"
mkdir -p "$A/aar" "$A/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/generated-test-resources/android/com/android/tools"

# kotlin-android-extensions is built against kotlin-compiler-embeddable (com.intellij relocated to
# org.jetbrains.kotlin.com.intellij) but kotlin-maven-plugin runs the unshaded kotlin-compiler: relocate back.
java -cp "$A/asm.jar:$A/asm-commons.jar" "$BASE/tools/Relocate.java" \
  "$A/kotlin-android-extensions-embeddable.jar" "$A/kotlin-android-extensions.jar"

res_args=(); pkgs=()
# aapt 1 rejects forward references to ids (@id/x before x's @+id/x); aapt2 accepts them. @+id/ is valid anywhere.
fix_forward_ids() {
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
}
unpack() {  # $1 = aar file, $2 = class output dir
  local aar="$1" out="$2" name d pkg j
  name="$(basename "$aar" .aar)"; d="$A/aar/$name"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only value syntax -> aapt 1: <id name=x/> => <item type="id" name=x/>;
    # format="..." on an android: attr inside declare-styleable is a "redefinition" for aapt 1
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
    fix_forward_ids "$d/res"
    res_args+=(-S "$d/res")
  fi
  # AAR assets (threetenabp's time-zone data) go into the resource apk, where AssetManager reads them
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$A/assets/"; fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  # a library needs an R class if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$PKG" ]; then pkgs+=("$pkg"); fi
}
mapfile -t main_aars < <(tr ":" "\n" < "$A/aars.txt" | grep -v "^$" || true)
for aar in "${main_aars[@]}"; do unpack "$aar" "$T/classes"; done
# test-scoped AARs (e.g. androidx.test:monitor from Robolectric): classes only, onto the test class path
while read -r aar; do
  [ -z "$aar" ] && continue
  printf '%s\n' "${main_aars[@]}" | grep -qxF "$aar" && continue
  unpack "$aar" "$T/test-classes"
done < <(tr ":" "\n" < "$A/aars-test.txt")

# aapt 1 has no "navigation" resource type (aapt2-only): stage app res, moving res/navigation*/ to res/xml*/
# and rewriting @navigation/ references to @xml/ (NavInflater only needs an XML resource id).
APPRES="$A/res-app"; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
for d in "$APPRES"/navigation*; do
  [ -d "$d" ] || continue
  x="$APPRES/xml${d#"$APPRES"/navigation}"; mkdir -p "$x"; mv "$d"/* "$x"/; rmdir "$d"
done
{ grep -rlZ '@navigation/' "$APPRES" || true; } | xargs -0 -r sed -i 's#@navigation/#@xml/#g'
fix_forward_ids "$APPRES"

extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APPRES" "${res_args[@]}" \
  -I "$FW" \
  -A "$A/assets" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  --output-text-symbols "$A" \
  -F "$A/resources.ap_"

# Code written for AGP uses R.navigation.*: alias the moved graphs (now R.xml.*) in the app's R class.
RJAVA="$T/generated-sources/r/${PKG//.//}/R.java"
navnames="$(find "$BASE/src/main/res" -path '*/navigation*/*.xml' -exec basename {} .xml \; 2>/dev/null | sort -u)"
if [ -n "$navnames" ]; then
  navclass="    public static final class navigation {"
  for n in $navnames; do
    v="$(awk '/public static final class xml /{f=1} f&&/^    }/{f=0} f' "$RJAVA" | sed -n "s/.* int $n=\(0x[0-9a-f]*\);/\1/p")"
    navclass+=$'\n'"        public static final int $n=$v;"
  done
  navclass+=$'\n'"    }"
  # insert before the final closing brace of R
  head -n -1 "$RJAVA" > "$RJAVA.tmp"; printf '%s\n}\n' "$navclass" >> "$RJAVA.tmp"; mv "$RJAVA.tmp" "$RJAVA"
fi

cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$A/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
EOF
echo "android-build: ${#main_aars[@]} AARs, $(echo "$extra" | tr ':' '\n' | wc -l) library R packages"
