# Called by exec-maven-plugin at generate-sources (cwd = project basedir): R, the resources apk, AAR classes.
set -e
T=target; M=src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
rm -rf $T/classes $T/gen; mkdir -p $T/gen $T/classes $T/test-classes/com/android/tools
RES=; PKGS=
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(pkg $d/AndroidManifest.xml)"
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages ${PKGS#:} -M $M -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/$M" "$PWD/$T/app.ap_" "$(pkg $M)" > $T/test-classes/com/android/tools/test_config.properties
