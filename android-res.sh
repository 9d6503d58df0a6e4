#!/bin/bash
# The Android build steps that Maven has no plug-in for. maven-dependency-plugin copies the AARs
# to target/aar; this unpacks their classes into target/classes, compiles and links every
# resource with Debian's aapt2 against Debian's framework-res.apk, compiles the R classes, and
# tells Robolectric where the resource APK and the manifest are.
set -e
T=target
mkdir -p $T/classes/com/android/tools $T/flat $T/gen
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -q $aar -d $d
  unzip -q -o $d/classes.jar -d $T/classes
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    aapt2 compile --dir $d/res -o $d.flat.zip
    res+=(-R $d.flat.zip)
  fi
  # Every library whose code reads its own R gets an R class with the linked ids.
  if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${res[@]}" -R $T/flat/app.zip --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --java $T/gen -o $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=id.calbevel.berkarya.silsilahkeluarga
END
