// Stand-in for the Adobe Mobile SDK's Analytics extension (not served by any registry): only its
// registration, recorded by MobileCore as "com.adobe.module.analytics".
package com.adobe.marketing.mobile;

public final class Analytics {
    private Analytics() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.analytics");
    }
}
