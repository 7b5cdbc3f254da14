// Stand-in for the Adobe Mobile SDK's ExtensionListener (not served by any registry): the hub
// builds one per registration (constructor taking the ExtensionApi) and calls hear for each
// matching event.
package com.adobe.marketing.mobile;

public abstract class ExtensionListener {
    private final ExtensionApi extensionApi;

    protected ExtensionListener(final ExtensionApi extensionApi) {
        this.extensionApi = extensionApi;
    }

    public abstract void hear(Event event);

    /** The extension whose ExtensionApi registered this listener (null until it is registered). */
    protected Extension getParentExtension() {
        return extensionApi.getExtension();
    }
}
