#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class paths, and has Debian's aapt make R and the resource file Robolectric reads.
set -e
t=$PWD/target
mkdir -p $t/aar/x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar/x/$(basename $aar .aar)
  rm -rf $d && unzip -qo $aar -d $d
  out=$t/classes
  [[ $aar == */aar/test/* ]] && out=$t/test-classes
  for jar in $d/classes.jar $d/libs/*.jar; do
    [ -e $jar ] && unzip -qo $jar -d $out -x 'META-INF/*'
  done
  if [[ $aar == */aar/main/* && -d $d/res ]]; then
    # aapt 1 knows no <id/> element, and its framework (API 29) has no android:lStar.
    find $d/res -name '*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#; /android:lStar/d' {} +
    res+=(-S $d/res)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${packages[*]}") -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $t/resources.ap_ $PWD/src/main/AndroidManifest.xml \
  > $t/test-classes/com/android/tools/test_config.properties
