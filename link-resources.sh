# Run by Maven (exec-maven-plugin) after dependency:build-classpath has listed the AARs in
# target/aars. Puts each AAR's classes on the class path (target/classes) and links the app's
# resources with the AARs' in one aapt run, making R for every package and the resource APK that
# Robolectric loads through test_config.properties.
set -e
t=$PWD/target
rm -rf $t/aar
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for a in $(tr : ' ' < $t/aars); do
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  if [ -f $d/res/values/values.xml ]; then
    # Debian's aapt takes <id name=…/> only in its older form.
    sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml
    res+=(-S $d/res)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.apk > $t/test-classes/com/android/tools/test_config.properties
