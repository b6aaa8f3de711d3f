#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/ (their classes into
# target/classes, test-scope ones into target/test-classes), then links the resources with aapt2:
# the AARs' res and src/main/res, against Debian's framework-res.apk, into target/resources.ap_,
# with the ids of the committed R classes kept stable. The R classes it makes are compiled into
# target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r
mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-classes

flats=()
packages=()
for aar in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  unzip -qo "$aar" -d "$x"
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  if [ -f "$x/classes.jar" ]; then
    unzip -qo "$x/classes.jar" -d "$out"
    rm -rf "$out/META-INF"
  fi
  if [ "$scope" != test ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    aapt2 compile --dir "$x/res" -o "$T/flat/$name.zip"
    flats+=("$T/flat/$name.zip")
  fi
  if [ "$scope" != test ] && [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done

# stable ids: every id of the committed R classes (styleables aside), and the numeric ids of build/ids.txt
awk -v pkg=com.prirator.medical '
  /public static final class [a-z]+ \{/ { type = $5; next }
  type != "styleable" && /public static final int/ {
    line = $0; sub(/.*public static final int[ \t]+/, "", line); gsub(/[ \t;]/, "", line)
    split(line, kv, "="); v = kv[2]
    if (v !~ /^0x/) v = sprintf("0x%08x", v)
    if (!((type "/" kv[1]) in seen)) { seen[type "/" kv[1]] = 1; printf "%s:%s/%s = %s\n", pkg, type, kv[1], v }
  }' src/main/java/com/prirator/medical/R.java src/main/java/com/prirator/mm_baseevent/R.java > $T/stable-ids.txt
cat build/ids.txt >> $T/stable-ids.txt
# resource names with a dot stand in R with an underscore
for style in $(grep -ho '<style name="[^"]*\.[^"]*"' src/main/res/values/*.xml | sed 's/<style name="//; s/"$//'); do
  sed -i "s|:style/${style//./_} =|:style/$style =|" $T/stable-ids.txt
done

aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=com.prirator.mm_baseevent
for p in "${packages[@]}"; do extra="$extra:$p"; done
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt \
  --auto-add-overlay --java $T/generated-sources/r --custom-package com.prirator.medical \
  --extra-packages "$extra" -A src/main/assets -o $T/resources.ap_ "${flats[@]}" -R $T/flat/app.zip
javac -nowarn --release 8 -encoding UTF-8 -d $T/classes $(find $T/generated-sources/r -name R.java)
