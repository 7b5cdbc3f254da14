// Stand-in for the Adobe Griffon SDK's GriffonListenerHubPlacesRequests (not served by any
// registry): shows each Places request event on the session's local UI log.
package com.adobe.marketing.mobile;

public class GriffonListenerHubPlacesRequests extends ExtensionListener {
    GriffonListenerHubPlacesRequests(final ExtensionApi extensionApi) {
        super(extensionApi);
    }

    @Override
    public void hear(final Event event) {
        Griffon.logLocalUI(Griffon.UILogColorVisibility.NORMAL,
                "Places request: " + event.getName() + " " + event.getEventData());
    }
}
