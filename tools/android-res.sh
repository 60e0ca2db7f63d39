#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin has copied the AARs to target/aar/{main,test}.
#   android-res.sh <basedir> <build dir> <framework-res.apk> <app package>
#
# 1. Explodes every AAR in target/aar/main (compile+runtime scope) and
#    target/aar/test (test scope) into a folder next to it.
# 2. Puts each AAR's classes.jar and libs/*.jar on the class path by extracting
#    them into target/classes (main AARs) or target/test-classes (test AARs).
# 3. Runs aapt (v1) once over src/main/res plus every main AAR's res/ (as
#    overlays): R.java for the app package and for every AAR package
#    (--extra-packages) goes to target/generated-sources/r, the compiled
#    resources + manifest + assets to target/app-resources.apk, which
#    Robolectric loads (see com/android/tools/test_config.properties).
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK=$3
APP_PKG=$4

JAR=jar
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ]; then JAR="$JAVA_HOME/bin/jar"; fi
# extract <zip> into <dir>: unzip if present (fast), else the JDK's jar tool
extract() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi; }
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

RES_ARGS=()
PKGS=()
ASSETS="$OUT/merged-assets"
rm -rf "$ASSETS"
mkdir -p "$ASSETS" "$OUT/classes" "$OUT/test-classes"

explode() { # $1 = folder of .aar files, $2 = class output folder, $3 = main|test
  local aar d pkg j
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"
    mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$2"; fi
    done
    [ "$3" = main ] || continue
    pkg=$(sed -n 's/.*\(^\|[[:space:]]\)package="\([^"]*\)".*/\2/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
    if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$ASSETS/"; fi
  done
  shopt -u nullglob
  rm -f "$2/META-INF/MANIFEST.MF"
}

explode "$OUT/aar/main" "$OUT/classes" main
if [ -d "$OUT/aar/test" ]; then explode "$OUT/aar/test" "$OUT/test-classes" test; fi
# the app's own assets last, so they win over library assets
if [ -d "$BASE/src/main/assets" ]; then cp -R "$BASE/src/main/assets/." "$ASSETS/"; fi

EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
CMD=(aapt package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  -S "$BASE/src/main/res" "${RES_ARGS[@]}"
  -A "$ASSETS"
  -I "$FRAMEWORK"
  -J "$OUT/generated-sources/r"
  "${EXTRA[@]}"
  -F "$OUT/app-resources.apk")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"
echo "aapt: app res + $(( ${#RES_ARGS[@]} / 2 )) AAR res dirs, R for $APP_PKG + ${#PKGS[@]} AAR packages -> $OUT/app-resources.apk (full command: $OUT/aapt-command.txt)"
"${CMD[@]}"
# src/main/java holds its own Manifest.java (the JPUSH_MESSAGE permission): keep that one
rm -f "$OUT/generated-sources/r/${APP_PKG//.//}/Manifest.java"
