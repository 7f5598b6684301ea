#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res for aapt),
# makes R with Debian's aapt, and makes the stub server's key store and the hosts file that
# points the app's host names at this machine.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="-S src/main/res"
PKGS=com.flutterwave.raveandroid
for aar in $T/aars/*.aar; do
	dir=${aar%.aar}
	[ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
	[ -d "$dir/res" ] && RES="$RES -S $dir/res"
	PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/epayment.apk --extra-packages $PKGS $RES
HOSTS="wallet-host.example billing.example paygate.example wallet-service.example"
[ -f $T/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=stub \
	-ext SAN=$(echo dns:$HOSTS | sed 's/ /,dns:/g') -storetype PKCS12 \
	-keystore $T/stub.p12 -storepass changeit -keypass changeit
{ for h in $HOSTS localhost; do echo "127.0.0.1 $h"; done; } > $T/hosts
