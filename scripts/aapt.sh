#!/usr/bin/env bash
# Links the app's and the libraries' resources with Debian's aapt (v1) into R.java and a resource table,
# and puts each AAR's classes on the class path (target/classes). Run by Maven at generate-sources.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"; mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/classes"
pkgs=(); res=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  mkdir -p "$T/aar-res/$n"
  # aapt at API 29 knows no qualifiers past v30; material's time picker needs ConstraintLayout's attributes
  for q in "$d"/res/*; do
    case "$(basename "$q")" in *-v3[1-9]*) continue;; esac
    cp -r "$q" "$T/aar-res/$n/"
  done
  rm -f "$T/aar-res/$n"/layout*/material_time*.xml "$T/aar-res/$n"/layout*/material_clock*.xml \
        "$T/aar-res/$n"/layout*/material_*timepicker*.xml "$T/aar-res/$n"/layout*/material_radial*.xml
  res+=(-S "$T/aar-res/$n")
done
# aapt v1 fixes: <id name/> items, material's macros, forward @id references, fraction dimens, core's lStar attribute
perl -0pi -e 's{<id name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g' $(grep -rl '<id name=' "$T/aar-res" --include=*.xml || true)
perl -e '
  my %m; my @f = glob("target/aar-res/*/*/*.xml");
  for (@f) { open my $i, "<", $_; local $/; my $c = <$i>; $m{$1} = $2 while $c =~ m{<macro name="([^"]+)">([^<]*)</macro>}g; }
  for (@f) {
    open my $i, "<", $_; local $/; my $c = <$i>; close $i; my $n = $c;
    $n =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g; $n =~ s{\@macro/([\w.]+)}{$m{$1}}g;
    if ($n ne $c) { open my $o, ">", $_; print $o $n; close $o; }
  }'
perl -pi -e 's{"\@id/}{"\@+id/}g' "$T"/aar-res/material/layout*/*.xml
perl -pi -e 's{<dimen name="([^"]+)">(\d+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g' "$T"/aar-res/material/values/values.xml
perl -ni -e 'print unless /name="android:lStar"/' "$T"/aar-res/core/values/values.xml
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FW" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
perl -pi -e 's{(public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);)}{$1\n        public static int ColorStateListItem_android_lStar=$3;}' \
  "$T/generated-sources/r/androidx/core/R.java"
mkdir -p "$T/test-classes/com/android/tools"
for a in "$T"/aar-test/*.aar; do unzip -qo "$a" classes.jar -d "$T/aar-test/${a##*/}.d" && unzip -qo "$T/aar-test/${a##*/}.d/classes.jar" -d "$T/test-classes"; done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalrora
P
