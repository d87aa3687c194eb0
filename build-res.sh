#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  build-res.sh <basedir> <build dir>
# Expects the AAR files in <build dir>/aars/main (compile/runtime) and <build dir>/aars/test (test only),
# copied there by dependency:copy-dependencies. It
#  1. unzips each AAR to <build dir>/aar/<group.artifact>/;
#  2. unzips its classes.jar (and libs/*.jar) into <build dir>/classes (main AARs) or
#     <build dir>/test-classes (test AARs): Maven puts these directories first on the compile /
#     test class paths, so kotlinc, javac and surefire all see the AAR classes;
#  3. runs aapt over the app's res plus each main AAR's res, writing R.java for the app package and,
#     via --extra-packages, for each AAR's package (from its AndroidManifest.xml) into
#     <build dir>/generated-sources/r, and the resource APK <build dir>/resources.ap_.
set -euo pipefail
base=$1 out=$2
framework=${FRAMEWORK_RES_APK:-/usr/share/android-framework-res/framework-res.apk}
[ -f "$framework" ] || { echo "missing $framework (apt-get install android-framework-res)" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt (apt-get install aapt)" >&2; exit 1; }
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar"
res=(-S "$base/src/main/res")          # aapt: the first -S wins on conflicts, so the app overrides libraries
pkgs=(com.pi.general com.pi.views)   # the library packages in this tree use their own R
for scope in main test; do
  # test AARs (androidx.test:monitor 1.8.0) carry .kotlin_module files of a newer Kotlin than 1.7.21,
  # which kotlinc 1.7 cannot parse (with -Xskip-metadata-version-check it crashes: "Protocol message
  # contained an invalid tag (zero)"), so they are left out; their Java API is unaffected.
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  for f in "$out/aars/$scope"/*.aar; do
    [ -f "$f" ] || continue
    d=$out/aar/$(basename "$f" .aar)
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    if [ "$scope" = test ]; then rm -f "$dest"/META-INF/*.kotlin_module; continue; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt: ${#pkgs[@]} library packages, $(( ${#res[@]} / 2 )) res dirs"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
