// Stand-in for the Adobe Mobile SDK's Signal extension (not served by any registry): only its
// registration, recorded by MobileCore as "com.adobe.module.signal".
package com.adobe.marketing.mobile;

public final class Signal {
    private Signal() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.signal");
    }
}
