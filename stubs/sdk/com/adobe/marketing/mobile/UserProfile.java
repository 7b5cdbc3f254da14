// Stand-in for the Adobe Mobile SDK's UserProfile extension (not served by any registry): only its
// registration, recorded by MobileCore as "com.adobe.module.userProfile".
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerModule("com.adobe.module.userProfile");
    }
}
