#!/usr/bin/env bash
# Unpacks what Maven cannot put on a class path itself: the classes of the AARs in target/aar go
# into target/classes (and so into this module's jar), their res folders and manifests into
# target/aar-res for aapt; Cordova Android 8.0.0 and Code Push's preferences come from the npm
# registry as Java source, as a Cordova build takes them.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-res npm-src npm && mkdir -p classes aar-res npm-src npm
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes
    done
    rm -rf "$dir"/classes.jar "$dir"/libs
done
(cd npm && npm pack --silent cordova-android@8.0.0 cordova-plugin-code-push@2.0.0 >/dev/null \
    && tar xzf cordova-android-8.0.0.tgz package/framework/src \
    && tar xzf cordova-plugin-code-push-2.0.0.tgz package/src/android)
cp -r npm/package/framework/src/org npm-src/
mkdir -p npm-src/com/microsoft/cordova
for f in CodePushPreferences InstallMode InstallOptions StatusReport ReportingStatus; do
    cp "npm/package/src/android/$f.java" npm-src/com/microsoft/cordova/
done
