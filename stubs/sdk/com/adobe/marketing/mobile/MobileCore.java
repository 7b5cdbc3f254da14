// Stand-in for the Adobe Mobile SDK's MobileCore (not served by any registry): keeps the
// application, registered extensions and tracked states and actions, and runs a
// local event hub (no network). Test hooks: getRegisteredExtensions, getTrackedStates,
// getTrackedActions, getSharedState, dispatchEvent.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    static final String CONFIGURATION_STATE_OWNER = "com.adobe.module.configuration";
    private static final String GENERIC_TRACK = "com.adobe.eventType.generic.track";
    private static final String GENERIC_LIFECYCLE = "com.adobe.eventType.generic.lifecycle";
    private static final String REQUEST_CONTENT = "com.adobe.eventSource.requestContent";

    private static final EventHub hub = new EventHub();
    private static final List<String> modules = new ArrayList<>();
    private static final List<Map.Entry<String, Map<String, String>>> trackedStates = new ArrayList<>();
    private static final List<Map.Entry<String, Map<String, String>>> trackedActions = new ArrayList<>();
    private static volatile Application application;

    private MobileCore() {
    }

    public static void setApplication(final Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void log(final LoggingMode mode, final String tag, final String message) {
        Log.add(mode, tag, message);
    }

    /** Builds the extension with its ExtensionApi (its constructor runs now) and keeps it on the hub. */
    public static boolean registerExtension(final Class<? extends Extension> extensionClass,
                                            final ExtensionErrorCallback<ExtensionError> errorCallback) {
        return hub.registerExtension(extensionClass, errorCallback);
    }

    /** Records a stand-in module (Analytics, Identity, ...) by name; needs setApplication first. */
    public static void registerModule(final String name) throws InvalidInitException {
        if (application == null) {
            throw new InvalidInitException("MobileCore.setApplication must be called before registering " + name);
        }
        synchronized (modules) {
            if (modules.contains(name)) {
                Log.warning("MobileCore", "%s is already registered", name);
                return;
            }
            modules.add(name);
        }
    }

    /** Names of the registered modules and extensions, in registration order. */
    public static List<String> getRegisteredExtensions() {
        final List<String> names;
        synchronized (modules) {
            names = new ArrayList<>(modules);
        }
        names.addAll(hub.getExtensionNames());
        return names;
    }

    public static void start(final AdobeCallback<?> completionCallback) {
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    /** Publishes the app id as the configuration shared state. */
    public static void configureWithAppID(final String appId) {
        hub.setSharedState(CONFIGURATION_STATE_OWNER, Collections.singletonMap("appId", appId), null);
    }

    public static void trackState(final String state, final Map<String, String> contextData) {
        record(trackedStates, state, contextData);
        dispatchTrack("state", state, contextData);
    }

    public static void trackAction(final String action, final Map<String, String> contextData) {
        record(trackedActions, action, contextData);
        dispatchTrack("action", action, contextData);
    }

    /** (name, context data) of each trackState call, oldest first. */
    public static List<Map.Entry<String, Map<String, String>>> getTrackedStates() {
        synchronized (trackedStates) {
            return new ArrayList<>(trackedStates);
        }
    }

    /** (name, context data) of each trackAction call, oldest first. */
    public static List<Map.Entry<String, Map<String, String>>> getTrackedActions() {
        synchronized (trackedActions) {
            return new ArrayList<>(trackedActions);
        }
    }

    public static void lifecycleStart(final Map<String, String> additionalContextData) {
        final Map<String, Object> data = new HashMap<>();
        data.put("action", "start");
        data.put("additionalcontextdata", additionalContextData);
        hub.dispatch(new Event("Lifecycle Resume", GENERIC_LIFECYCLE, REQUEST_CONTENT, data));
    }

    public static void lifecyclePause() {
        hub.dispatch(new Event("Lifecycle Pause", GENERIC_LIFECYCLE, REQUEST_CONTENT,
                Collections.<String, Object>singletonMap("action", "pause")));
    }

    /** Hands the event to the hub's listeners on this thread. */
    public static boolean dispatchEvent(final Event event, final ExtensionErrorCallback<ExtensionError> errorCallback) {
        if (event == null) {
            EventHub.report(errorCallback, ExtensionError.UNEXPECTED_ERROR);
            return false;
        }
        hub.dispatch(event);
        return true;
    }

    /** Newest shared state of the owner (an extension's name, or the configuration), or null. */
    public static Map<String, Object> getSharedState(final String owner) {
        return hub.getSharedState(owner, null);
    }

    private static void record(final List<Map.Entry<String, Map<String, String>>> list, final String name,
                               final Map<String, String> contextData) {
        synchronized (list) {
            list.add(new AbstractMap.SimpleImmutableEntry<>(name,
                    contextData == null ? null : Collections.unmodifiableMap(new HashMap<>(contextData))));
        }
    }

    private static void dispatchTrack(final String key, final String name, final Map<String, String> contextData) {
        final Map<String, Object> data = new HashMap<>();
        data.put(key, name);
        data.put("contextdata", contextData);
        hub.dispatch(new Event("Analytics Track", GENERIC_TRACK, REQUEST_CONTENT, data));
    }
}
