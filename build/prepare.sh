#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources that are in the build,
# unpacks the AARs, links the resources with Debian's aapt and writes R for the app and each AAR.
# Usage: prepare.sh <basedir> <excludes (paths under src/main/java, whitespace separated)>
set -euo pipefail
base=$1; shift
excludes="$*"
t=$base/target
cd "$base"

# 1. the sources in the build: src/main/java less the exclude list
rm -rf "$t/java-src" && mkdir -p "$t/java-src" && cp -r src/main/java/. "$t/java-src/"
for f in $excludes; do rm -rf "$t/java-src/$f"; done

# 2. AARs: classes into target/classes, res kept for aapt (values rewritten for aapt v1)
mkdir -p "$t/classes" "$t/aar"
resdirs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  fi
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done

# 3. link the resources: R for com.kkplanet.chat, R.txt, and the resource apk Robolectric loads
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r" "$t/rtxt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -J "$t/generated-sources/r" --output-text-symbols "$t/rtxt" -F "$t/resources.ap_"

# 4. one R per AAR package, from its R.txt with the final ids
for d in "$t"/aar/*/; do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.kkplanet.chat ] || continue
  out=$t/generated-sources/r/${pkg//.//}; mkdir -p "$out"
  awk -v pkg="$pkg" 'FNR==NR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[$2" "$3]=v; next }
    { k=$2" "$3; if (!(k in val) || seen[k]++) next
      t=$2; if (!(t in body)) order[++n]=t
      body[t]=body[t] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i=1;i<=n;i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}" }' "$t/rtxt/R.txt" "$d/R.txt" > "$out/R.java"
done
