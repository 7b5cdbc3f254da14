// Stand-in for the Adobe Mobile SDK's Lifecycle extension (not served by any registry): only its
// registration, recorded by MobileCore as "com.adobe.module.lifecycle".
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.lifecycle");
    }
}
