// Stand-in for the Adobe Griffon SDK's GriffonListenerHubSharedStateUpdates (not served by any
// registry): hands shared-state change events to Griffon.processSharedStateEvent.
package com.adobe.marketing.mobile;

public class GriffonListenerHubSharedStateUpdates extends ExtensionListener {
    GriffonListenerHubSharedStateUpdates(final ExtensionApi extensionApi) {
        super(extensionApi);
    }

    @Override
    public void hear(final Event event) {
        final Extension parent = getParentExtension();
        if (parent instanceof Griffon) {
            ((Griffon) parent).processSharedStateEvent(event);
        }
    }
}
