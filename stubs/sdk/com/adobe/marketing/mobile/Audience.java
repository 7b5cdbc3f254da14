// Stand-in for the Adobe Mobile SDK's Audience extension (not served by any registry): only its
// registration, recorded by MobileCore as "com.adobe.module.audience".
package com.adobe.marketing.mobile;

public final class Audience {
    private Audience() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.audience");
    }
}
