#!/bin/bash
# Build step run by Maven (antrun, generate-sources) from the project root.
# 1. Unpacks each AAR into target/aar/<groupId.artifactId> and puts its classes.jar and libs/*.jar
#    on the class path (target/classes for compile-scope AARs, target/test-classes for test-scope ones).
# 2. Makes R (com.fenlezo.zhihuihezi.R and the R of the AARs and of the packages the code imports)
#    and target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res folders.
# Arguments: the compile-scope AAR files and the test-scope AAR files, each list ':'-separated.
set -e
main_aars="$1"; test_aars="$2"
aar_dir=target/aar; gen_dir=target/generated-sources/r
mkdir -p "$aar_dir" "$gen_dir" target/classes target/test-classes

unpack() {  # $1 aar file, $2 class folder
  local f="$1" out="$2" ver art grp
  ver=$(dirname "$f"); art=$(dirname "$ver"); grp=$(dirname "$art")
  grp=${grp#*/repository/}; grp=${grp//\//.}
  local dir="$aar_dir/$grp.$(basename "$art")"
  if [ ! -f "$dir/.done" ] || [ "$f" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  echo "$dir"
}

res_args=(); packages=(io.vov.vitamio top.zibin.luban android.support.v4)
IFS=':' read -r -a list <<< "$main_aars"
for f in "${list[@]}"; do
  [ -n "$f" ] || continue
  d=$(unpack "$f" target/classes)
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    if [ -d "$d/res/values" ] || ls -d "$d"/res/values* >/dev/null 2>&1; then
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$p" ] && packages+=("$p")
    fi
  fi
done
IFS=':' read -r -a list <<< "$test_aars"
for f in "${list[@]}"; do
  [ -n "$f" ] && unpack "$f" target/test-classes >/dev/null
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen_dir" -F target/resources.ap_
