// Stand-in for the Adobe Mobile SDK's Extension (not served by any registry): base class of
// the extensions that MobileCore.registerExtension builds with their ExtensionApi.
package com.adobe.marketing.mobile;

public abstract class Extension {
    private final ExtensionApi extensionApi;

    protected Extension(final ExtensionApi extensionApi) {
        this.extensionApi = extensionApi;
    }

    protected abstract String getName();

    protected String getVersion() {
        return null;
    }

    /** Called by the hub after ExtensionApi.unregisterExtension or when a newer instance replaces it. */
    protected void onUnregistered() {
    }

    /** Called by the hub when one of this extension's listeners throws. */
    protected void onUnexpectedError(final ExtensionUnexpectedError error) {
    }

    protected final ExtensionApi getApi() {
        return extensionApi;
    }
}
