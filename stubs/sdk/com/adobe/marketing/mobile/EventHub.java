// Part of the stand-in for the Adobe Mobile SDK (not served by any registry): the event hub
// behind MobileCore and ExtensionApi. Keeps registered extensions, their listeners and shared
// states, and hands each dispatched event to the matching listeners on the caller's thread.
package com.adobe.marketing.mobile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class EventHub {
    static final String SHARED_STATE_TYPE = "com.adobe.eventType.hub";
    static final String SHARED_STATE_SOURCE = "com.adobe.eventSource.sharedState";

    private static final class Registration {
        final ExtensionApi api;
        final String type;
        final String source;
        final ExtensionListener listener;

        Registration(final ExtensionApi api, final String type, final String source, final ExtensionListener listener) {
            this.api = api;
            this.type = type;
            this.source = source;
            this.listener = listener;
        }

        boolean matches(final Event event) {
            return type == null || (type.equalsIgnoreCase(event.getEventType().getName())
                    && source.equalsIgnoreCase(event.getEventSource().getName()));
        }
    }

    private final Map<String, Extension> extensions = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, TreeMap<Integer, Map<String, Object>>> sharedStates = new HashMap<>();
    private int eventCounter;

    static void report(final ExtensionErrorCallback<ExtensionError> callback, final ExtensionError error) {
        if (callback != null) {
            callback.error(error);
        }
    }

    /**
     * Builds the extension with a new ExtensionApi (its constructor may register listeners), then
     * keeps it under its name. A later instance under the same name replaces the earlier one.
     */
    boolean registerExtension(final Class<? extends Extension> extensionClass,
                              final ExtensionErrorCallback<ExtensionError> callback) {
        final ExtensionApi api = new ExtensionApi(this);
        final Extension extension;
        try {
            final Constructor<? extends Extension> constructor = extensionClass.getDeclaredConstructor(ExtensionApi.class);
            constructor.setAccessible(true);
            extension = constructor.newInstance(api);
        } catch (InvocationTargetException e) {
            removeListeners(api);
            Log.error("EventHub", "Constructing %s failed: %s", extensionClass.getName(), e.getCause());
            report(callback, ExtensionError.UNEXPECTED_ERROR);
            return false;
        } catch (ReflectiveOperationException e) {
            removeListeners(api);
            Log.error("EventHub", "Cannot construct %s: %s", extensionClass.getName(), e);
            report(callback, ExtensionError.UNEXPECTED_ERROR);
            return false;
        }
        final String name = extension.getName();
        if (name == null || name.isEmpty()) {
            removeListeners(api);
            report(callback, ExtensionError.BAD_NAME);
            return false;
        }
        api.attach(extension);
        final Extension previous;
        synchronized (this) {
            previous = extensions.put(name, extension);
        }
        if (previous != null) {
            Log.warning("EventHub", "Extension %s registered again; the earlier instance is unregistered", name);
            removeListeners(previous.getApi());
            previous.onUnregistered();
        }
        return true;
    }

    synchronized List<String> getExtensionNames() {
        return new ArrayList<>(extensions.keySet());
    }

    void unregister(final ExtensionApi api) {
        final Extension extension = api.getExtension();
        removeListeners(api);
        if (extension == null) {
            return;
        }
        synchronized (this) {
            extensions.remove(extension.getName(), extension);
        }
        extension.onUnregistered();
    }

    boolean registerListener(final ExtensionApi api, final String type, final String source,
                             final Class<? extends ExtensionListener> listenerClass,
                             final ExtensionErrorCallback<ExtensionError> callback) {
        final ExtensionListener listener;
        try {
            final Constructor<? extends ExtensionListener> constructor = listenerClass.getDeclaredConstructor(ExtensionApi.class);
            constructor.setAccessible(true);
            listener = constructor.newInstance(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            report(callback, ExtensionError.LISTENER_REGISTRATION_FAILED);
            return false;
        }
        synchronized (this) {
            registrations.add(new Registration(api, type, source, listener));
        }
        return true;
    }

    private synchronized void removeListeners(final ExtensionApi api) {
        registrations.removeIf(registration -> registration.api == api);
    }

    /** Numbers the event and hands it to every matching listener; a throwing listener goes to its extension's onUnexpectedError. */
    void dispatch(final Event event) {
        final List<Registration> targets;
        synchronized (this) {
            event.setEventNumber(++eventCounter);
            targets = new ArrayList<>(registrations);
        }
        // Listeners run here in registration order on the dispatching thread, whereas the Adobe
        // SDK's hub queues events and calls listeners on its own threads.
        for (final Registration registration : targets) {
            if (!registration.matches(event)) {
                continue;
            }
            try {
                registration.listener.hear(event);
            } catch (RuntimeException e) {
                final Extension extension = registration.api.getExtension();
                if (extension != null) {
                    extension.onUnexpectedError(new ExtensionUnexpectedError(
                            "Listener failed on event " + event.getName() + ": " + e, ExtensionError.UNEXPECTED_ERROR, e));
                }
            }
        }
    }

    /** Stores the owner's state at the event's number (the latest number when null) and announces it on the hub. */
    void setSharedState(final String owner, final Map<String, Object> state, final Event event) {
        synchronized (this) {
            final int version = event != null ? event.getEventNumber() : eventCounter;
            TreeMap<Integer, Map<String, Object>> versions = sharedStates.get(owner);
            if (versions == null) {
                versions = new TreeMap<>();
                sharedStates.put(owner, versions);
            }
            versions.put(version, state == null ? null : new HashMap<>(state));
        }
        final Map<String, Object> data = new HashMap<>();
        data.put("stateowner", owner);
        dispatch(new Event("Shared state change", SHARED_STATE_TYPE, SHARED_STATE_SOURCE, data));
    }

    /** The owner's newest state not newer than the event (the newest when event is null). */
    synchronized Map<String, Object> getSharedState(final String owner, final Event event) {
        final TreeMap<Integer, Map<String, Object>> versions = sharedStates.get(owner);
        if (versions == null) {
            return null;
        }
        final Map.Entry<Integer, Map<String, Object>> entry =
                event == null ? versions.lastEntry() : versions.floorEntry(event.getEventNumber());
        return entry == null || entry.getValue() == null ? null : new HashMap<>(entry.getValue());
    }
}
