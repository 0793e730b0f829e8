#!/bin/bash
# Build step: unpacks the AARs that Maven fetched into target/aar, links their res with the app's
# res through Debian's aapt (R classes and target/resources.ap_ for Robolectric), and writes the
# view binding classes from the layouts.
set -e
T=target
rm -rf $T/android && mkdir -p $T/android $T/classes $T/test-classes $T/generated-sources/android
RES=() PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/android/$n
  unzip -qo "$aar" -d "$d" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  out=$T/classes; [[ $n == monitor-* ]] && out=$T/test-classes
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || [ $? = 11 ]; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt (Android 10) does not know these newer forms: rewrite them to the old ones.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:lStar"/>##g' -e 's#android:lStar="[^"]*"##g' \
      -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/android \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
# androidx.core reads the framework's lStar (Android 12) from its styleable; the local lStar stands in.
for r in $(grep -rl 'ColorStateListItem_lStar' $T/generated-sources/android); do
  sed -i -E 's#(public static int ColorStateListItem_lStar)( *= *[0-9]+;)#\1\2 public static int ColorStateListItem_android_lStar\2#' "$r"
done
java build/GenBindings.java src/main/res/layout $T/generated-sources/android
