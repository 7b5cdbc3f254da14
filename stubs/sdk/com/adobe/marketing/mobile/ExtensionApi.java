// Stand-in for the Adobe Mobile SDK's ExtensionApi (not served by any registry): an
// extension's handle on the stand-in event hub (listeners, shared states, unregistering).
package com.adobe.marketing.mobile;

import java.util.Map;

public class ExtensionApi {
    private final EventHub hub;
    private volatile Extension extension;

    ExtensionApi(final EventHub hub) {
        this.hub = hub;
    }

    void attach(final Extension extension) {
        this.extension = extension;
    }

    Extension getExtension() {
        return extension;
    }

    /** Listener for every event the hub dispatches. */
    public boolean registerWildcardListener(final Class<? extends ExtensionListener> listenerClass,
                                            final ExtensionErrorCallback<ExtensionError> errorCallback) {
        return hub.registerListener(this, null, null, listenerClass, errorCallback);
    }

    /** Listener for the events of one type and source (compared without case). */
    public boolean registerEventListener(final String eventType, final String eventSource,
                                         final Class<? extends ExtensionListener> listenerClass,
                                         final ExtensionErrorCallback<ExtensionError> errorCallback) {
        return hub.registerListener(this, eventType, eventSource, listenerClass, errorCallback);
    }

    /** Publishes this extension's state at the version of the given event (latest when null). */
    public boolean setSharedEventState(final Map<String, Object> state, final Event event,
                                       final ExtensionErrorCallback<ExtensionError> errorCallback) {
        final Extension owner = extension;
        if (owner == null) {
            EventHub.report(errorCallback, ExtensionError.NOT_REGISTERED);
            return false;
        }
        hub.setSharedState(owner.getName(), state, event);
        return true;
    }

    /** The owner's state at the version of the given event (latest when null); null if none. */
    public EventData getSharedEventState(final String stateOwner, final Event event) {
        final Map<String, Object> state = hub.getSharedState(stateOwner, event);
        return state == null ? null : new EventData(state);
    }

    public void unregisterExtension() {
        hub.unregister(this);
    }
}
