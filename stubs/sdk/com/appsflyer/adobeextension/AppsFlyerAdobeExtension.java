// Stand-in for the AppsFlyer Adobe extension (com.appsflyer:adobe-extension, not served by any
// registry): only its registration, recorded by the Adobe stand-in MobileCore.
package com.appsflyer.adobeextension;

import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.MobileCore;

public final class AppsFlyerAdobeExtension {
    private AppsFlyerAdobeExtension() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.appsflyer.adobeextension");
    }
}
