#!/bin/bash -e
# Unzips ivy.xml's libraries into target/classes (newer wins, services merged); makes R and target/app.apk.
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=target
java -jar target/ivy-2.5.2.jar -ivy ivy.xml -retrieve 'target/lib/[revision]-[organisation]-[artifact].[ext]'
cd target
mkdir -p aar META-INF/services
for f in $(ls lib/* | sort -V); do
  [[ $f == *.aar ]] && unzip -qo $f -d aar/${f:4} && f=aar/${f:4}/classes.jar
  [ -f $f ] && unzip -qo $f -d classes
  for s in $(unzip -Z1 $f 'META-INF/services/?*' 2>/dev/null); do { unzip -p $f $s; echo; } >> $s; done
done
cp -r META-INF classes
sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' aar/*/res/*/*.xml
aapt package -f -m -M ../src/main/AndroidManifest.xml --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $(grep -ho 'package="[^"]*' aar/*/AndroidManifest.xml | cut -c10- | paste -sd:) \
  $(printf -- '-S %s ' aar/*/res) -F app.apk -J classes
javac -d classes $(find classes -name R.java)
