// Stand-in for the Adobe Griffon SDK's GriffonListenerHubPlacesResponses (not served by any
// registry): shows each Places response event on the session's local UI log.
package com.adobe.marketing.mobile;

public class GriffonListenerHubPlacesResponses extends ExtensionListener {
    GriffonListenerHubPlacesResponses(final ExtensionApi extensionApi) {
        super(extensionApi);
    }

    @Override
    public void hear(final Event event) {
        Griffon.logLocalUI(Griffon.UILogColorVisibility.NORMAL,
                "Places response: " + event.getName() + " " + event.getEventData());
    }
}
