// Stand-in for the Adobe Griffon SDK's GriffonListenerHubWildcard (not served by any
// registry): hands every hub event to Griffon.processWildcardEvent.
package com.adobe.marketing.mobile;

public class GriffonListenerHubWildcard extends ExtensionListener {
    GriffonListenerHubWildcard(final ExtensionApi extensionApi) {
        super(extensionApi);
    }

    @Override
    public void hear(final Event event) {
        final Extension parent = getParentExtension();
        if (parent instanceof Griffon) {
            ((Griffon) parent).processWildcardEvent(event);
        }
    }
}
