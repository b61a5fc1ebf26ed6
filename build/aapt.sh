#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar-files, then runs Debian's aapt over the app's
# and the libraries' resources: R.java into target/generated-sources/r, resources.ap_ for Robolectric.
# Called by pom.xml in generate-sources with the project's base directory.
set -e
base="$1"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
	echo "aapt or $framework is missing: run apt-get update && apt-get install -y aapt android-framework-res" >&2
	exit 1
fi

# main: AARs the app needs at run time; test: those only the tests need (Robolectric's androidx.test)
unpack() {
	from="$target/aar-files/$1"; to="$target/$2"
	mkdir -p "$to"
	for dir in "$to"/*/; do
		[ -d "$dir" ] && [ ! -f "$from/$(basename "$dir").aar" ] && rm -rf "$dir"
	done
	for aar in "$from"/*.aar; do
		[ -f "$aar" ] || continue
		name=$(basename "$aar" .aar)
		[ "$2" = aar-test ] && [ -f "$target/aar-files/main/$name.aar" ] && continue
		[ -d "$to/$name" ] && continue
		mkdir -p "$to/$name"
		(cd "$to/$name" && jar xf "$aar")
		# aapt2 writes <id name="x"/>, which aapt v1 rejects
		for xml in "$to/$name"/res/values*/*.xml; do
			[ -f "$xml" ] && sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' "$xml"
		done
	done
	return 0
}
unpack main aar
unpack test aar-test

resources=""
packages=""
for dir in "$target"/aar/*/; do
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		resources="$resources -S $dir/res"
	fi
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	[ -n "$package" ] && packages="$packages
$package"
done
packages=$(echo "$packages" | sed '/^$/d' | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_" \
	-S "$base/src/main/res" $resources -A "$base/src/main/assets" --extra-packages "$packages"
