# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes go to
# target/classes), links the app's and their resources with Debian's aapt and compiles every R.
set -e
cd target && mkdir -p aars gen
res=() pkgs=
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
grep -rl '<id name' aars | xargs -r sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
