#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars into
# target/classes, then links the app's and the AARs' resources with aapt, which writes R.java
# for every package and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(); pkgs=()
# com.android.support last, without overwriting: androidx.core holds newer copies of its classes.
for a in $(ls $T/aars/*.aar | grep -v '/com\.android\.support\.') $(ls $T/aars/com.android.support.*.aar); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  case "$a" in */com.android.support.*) keep=-n ;; *) keep=-o ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q $keep "$j" -d $T/classes
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ "$keep" = -o ]; then
    # aapt 1 does not know aapt2's <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
