#!/bin/bash
# Run by the pom (maven-antrun-plugin) in generate-sources, from the project folder.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, generates R (the app's and
# each AAR's package) with aapt into target/generated-sources/r, packs the resources into
# target/resources.ap_, writes Robolectric's test_config.properties and completes target/classpath.txt.
# The AARs' classes.jar are unzipped into target/classes by the pom afterwards.
set -e
B=$(pwd)
T=$B/target
mkdir -p src/main/assets "$T/generated-sources/r" "$T/test-classes/com/android/tools"

RES=()
PAQ=()
for aar in "$T"/aar/*.aar; do
	[ -e "$aar" ] || continue
	d=${aar%.aar}
	if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
		rm -rf "$d"; mkdir -p "$d"
		(cd "$d" && jar xf "$aar")
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES+=(-S "$d/res")
		PAQ+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
EXTRA=""
[ ${#PAQ[@]} -gt 0 ] && EXTRA=$(IFS=:; echo "${PAQ[*]}")

aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
	-J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<FIN
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.selvaria.easy_database
FIN

# For javac checks of single files: the dependencies (written by the pom) plus target/classes.
if [ -f "$T/classpath.txt" ] && ! grep -q "$T/classes" "$T/classpath.txt"; then
	printf ':%s' "$T/classes" >> "$T/classpath.txt"
fi
