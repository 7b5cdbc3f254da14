package com.adobe.marketing.mobile;

import android.app.Application;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension registered with MobileCore. All state is static, so the public static methods act on
 * whichever session the first constructed instance created. Each of them does nothing when no
 * session exists.
 */
public final class Griffon extends Extension {

    private static final String ACP_EXTENSION_EVENT_NUMBER_KEY = "ACPExtensionEventNumber";
    private static final String ACP_EXTENSION_EVENT_UNIQUE_IDENTIFIER = "ACPExtensionEventUniqueIdentifier";
    private static final String ACP_EXTENSION_EVENT_NAME_KEY = "ACPExtensionEventName";
    private static final String ACP_EXTENSION_EVENT_DATA_KEY = "ACPExtensionEventData";
    private static final String ACP_EXTENSION_EVENT_TYPE_KEY = "ACPExtensionEventType";
    private static final String ACP_EXTENSION_EVENT_SOURCE_KEY = "ACPExtensionEventSource";
    /**
     * Static fields are shared by every instance. The constructor overwrites extensionApi, but
     * session is only ever assigned once, in setup.
     */
    private static String clientUUID;
    private static final Object griffonStateMutex = new Object();
    private static GriffonState griffonState = new GriffonState();
    private static Event lastSDKEvent;
    private static ExtensionApi extensionApi;
    private static GriffonSession session;
    private final static String VENDOR_ID = "com.adobe.marketing.mobile.sdk";
    private static final String SESSION_ID_KEY = "adb_validation_sessionid";

    /**
     * Only delegates. The static session, state and API reference are not cleared here, so they
     * stay set after unregistration.
     */
    @Override
    protected void onUnregistered() {
        super.onUnregistered();
    }

    @Override
    protected void onUnexpectedError(final ExtensionUnexpectedError error) {
        Log.error("Griffon",
                String.format("[onUnexpectedError] Error code %s and Error message %s", error.getErrorCode(),
                        error.getMessage()));
        super.onUnexpectedError(error);
    }

    /**
     * An enum representing the severity of UI Log Message. Useful for coloring the
     * messages in Griffon UI. The values of the enums do not have semantic meaning,
     * but are just placeholder values. However, the actual values do matter and must
     * always remain the same.
     */
    public enum UILogColorVisibility {

        LOW(0),
        NORMAL(1),
        HIGH(2),
        CRITICAL(3);

        private final int intValue;

        private UILogColorVisibility(int v) {
            intValue = v;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Listeners are registered first, then the session is built, then a reconnect is tried.
     * attemptReconnect needs the session from setup, otherwise it is a no-op.
     */
    Griffon(final ExtensionApi extensionApi) {
        super(extensionApi);
        // Assigns the static field so the static shareGriffonSharedState can reach the API.
        this.extensionApi = extensionApi;

        final ExtensionErrorCallback<ExtensionError> listenerErrorCallback = new ExtensionErrorCallback<ExtensionError>() {
            @Override
            public void error(ExtensionError error) {
                // A failed listener registration is only logged; construction carries on without
                // that listener.
                MobileCore.log(LoggingMode.ERROR, getName(),
                        String.format("Failed to register listener, error: %s", error.getErrorName()));
            }
        };

        // The wildcard listener receives every hub event. The three listeners below add dedicated
        // handling for places requests, places responses and shared-state changes.
        getApi().registerWildcardListener(GriffonListenerHubWildcard.class, listenerErrorCallback);
        getApi().registerEventListener("com.adobe.eventType.places", "com.adobe.eventSource.requestContent",
                GriffonListenerHubPlacesRequests.class, listenerErrorCallback);
        getApi().registerEventListener("com.adobe.eventType.places", "com.adobe.eventSource.responseContent",
                GriffonListenerHubPlacesResponses.class, listenerErrorCallback);
        getApi().registerEventListener("com.adobe.eventtype.hub", "com.adobe.eventsource.sharedstate",
                GriffonListenerHubSharedStateUpdates.class, listenerErrorCallback);

        setup(MobileCore.getApplication());
        attemptReconnect();
    }

    public static boolean registerExtension() {
        return MobileCore.registerExtension(
                Griffon.class,
                new ExtensionErrorCallback<ExtensionError>() {
                    @Override
                    public void error(ExtensionError extensionError) {
                        Log.error("Griffon",
                                String.format(
                                        "Griffon registration failed with error %s. For more details refer to https://aep-sdks.gitbook.io/docs/beta/project-griffon/set-up-project-griffon#register-griffon-with-mobile-core",
                                        extensionError.getErrorName()));
                    }
                });
    }

    /**
     * Attempts to reconnect to a previous Local or Remote session.
     * <p>
     * If you have started a Griffon local or remote session, you can use this API
     * to reconnect if there are any connectivity problems. The Griffon SDK will
     * attempt to use information from the previous session to reconnect to the same
     * session.
     * <p>
     *
     * <pre>
     * <code>
     * Griffon.attemptReconnect();
     * </code>
     * </pre>
     */
    public static void attemptReconnect() {
        // Does nothing before setup has run, or when setup had no Application to work with.
        if(session != null) {
            Log.trace("Griffon", "Attempting to reconnect the session");
            session.attemptReconnect();
        }
    }

    /**
     * Privately sets up the Griffon library using the supplied application.
     */
    private void setup(final Application application) {
        try {
            // Make sure a nil Application isn't sent, or we'll crash.
            if (application != null && session == null) {
                // Created only when no session exists yet, so a second instance keeps the first
                // session and its plugins.
                session = new GriffonSession(application);
                session.addPlugin(new GriffonPluginLogForwarder());
                session.addPlugin(new GriffonPluginScreenShotter());
                session.addPlugin(new GriffonPluginAnalytics());
                session.addPlugin(new GriffonPluginConfigSwitcher());
                session.addPlugin(new GriffonPluginLocalStorageAccess());
                session.addPlugin(new GriffonPluginFakeEventGenerator());

            }
        } catch (RuntimeException exception) {
            // Keeps a runtime failure out of the constructor. If a plugin throws after the
            // assignment above, session stays set with only the plugins added so far.
            Log.error("Griffon", "Error in application (%s).", exception.getLocalizedMessage());
        }
    }

    /**
     * Adds the provided plugin to the current session.
     *
     * @param plugin Provided plugin.
     */
    public static void addPlugin(final Plugin plugin) {
        // A plugin added before a session exists is dropped without notice.
        if (session != null) {
            session.addPlugin(plugin);
        }
    }

    /**
     * This is the general purpose API for sending custom Griffon events to
     * connected listeners. There are multiple methods which can be used to send
     * Griffon events, but they are all roughly equivalent in DB.
     * <p>
     * The parameters are passed up to UI and then passed along to others listening
     * to events from that session / client pair.
     * <p>
     *
     * <pre>
     * Map<String, Object> payload = new HashMap<String, Object>();
     * payload.put("Key", "Value");
     * GriffonEvent myEvent = new GriffonEvent("vendorId", "eventType", "source",
     * payload);
     * Griffon.sendEvent(myEvent);
     * </pre>
     *
     * @param event - The Griffon message data. Note that vendor and event type are
     *              required. Source is optional, and payload can be empty.
     */
    public static void sendEvent(final GriffonEvent event) {
        if (session != null) {
            // set the griffon's client id on the event
            event.clientId = griffonState.getClientId();
            session.sendEvent(event);
        }
    }

    /**
     * Provides a general purpose API for sending binary file to Project Griffon for large artifacts.
     * Namely, this API is used to send screenshots to the Project Griffon App.
     * The data type is used by Griffon to determine how to display the binary transfer.
     * The dataType e.g. "image/jpeg" or "bitmap" are also interpreted by Griffon.
     *
     * @param data     The payload data for the binary message
     * @param dataType A string representing the content type.
     * @param callback Optional callback that is called with success or failure.
     */
    public static void sendBlob(final byte[] data, final String dataType, final SendBlobCallback callback) {
        if (session != null) {
            session.sendBlob(data, dataType, callback);
        }
    }

    /**
     * Start a Griffon session using the supplied URL.
     * <p>
     * Mobile Web Messaging supported URLs are : Web Pin Code Entry URL Provider
     *
     * @param url A reference to the URL that will open a Griffon session.
     */
    public static void startSession(final String url) {
        // url must not be null, since contains is called on it directly. The check is a plain
        // substring match anywhere in the url.
        if (url.contains(SESSION_ID_KEY)) {
            if (session != null) {
                try {
                    // The provider constructor throws MalformedURLException; the session is then
                    // left unconnected.
                    session.connectWithURLProvider(new GriffonPinCodeEntryURLProvider(url, session));
                    Log.trace("Griffon", "Initializing Griffon connection with GriffonPinCodeEntryURLProvider with url %s", url);
                } catch (MalformedURLException ex) {
                    Log.error("Griffon", String.format("Unable to start Griffon session due to malformed url: %s. Error message: %s", url, ex.getLocalizedMessage()));
                }
            } else {
                Log.error("Griffon", "Unable to start Griffon session. Make sure Griffon.registerExtension() is called before starting the session. For more details refer to https://aep-sdks.gitbook.io/docs/beta/project-griffon/set-up-project-griffon#register-griffon-with-mobile-core");
            }
        } else {
            Log.error("Griffon", String.format("Unable to start Griffon session. The url does not contain '%s'. Url : %s. For more details refer to For more details refer to https://aep-sdks.gitbook.io/docs/beta/project-griffon/set-up-project-griffon#register-griffon-with-mobile-core", SESSION_ID_KEY, url));
        }
    }

    /**
     * End the currently active Griffon Session.
     * <p>
     * If a Griffon session is actively running, it will cease to exist.
     */
    public static void endSession() {
        if (session != null) {
            Log.trace("Griffon", "Ending griffon session");
            session.disconnect();
        }
    }

    /**
     * Sends a simple string to the Griffon UI view controller as log event.
     * <p>
     *
     * @param severity the severity of the log event, for coloring purposes.
     * @param message  A log message.
     */
    public static void logLocalUI(final UILogColorVisibility severity, final String message) {
        if (session != null) {
            session.logLocalUI(severity, message);
        }
    }

    /**
     * The Plugin interface specifies a few simple interfaces and allows callbacks
     * to be sent based on various life cycle events for the Griffon library and the
     * current session, and received events.
     * <p>
     * Classes implementing this interface should be added to Griffon via the add
     * plugin methods.
     */
    public interface Plugin {

        /**
         * This is the vendor identifier that the Plugin is associated with Griffon
         * client will register the plugin with the vendor so that it can be exposed in
         * Griffon UI
         *
         * @return returns a String
         */
        String getVendor();

        /**
         * Called when the plugin will be activated and used in a session.
         *
         * @param session current GriffonSession
         */
        void onRegistered(final GriffonSession session);

        /**
         * Called when the session has open connections and a client.
         */
        void onSessionConnected();

        /**
         * Called when there is no active session.
         *
         * @param reason - Code indicating reason for disconnect.
         */
        void onSessionDisconnected(final int reason);

        /**
         * Called when a message is received for the vendor.
         *
         * @param message The message that was received.
         */
        void onEventReceived(final GriffonEvent message);

        /**
         * Called when the view controller shown from the GriffonPlugin is removed.
         * <p>
         * This method can be used to perform cleanup such as releasing any resources
         * allocated at the time the view controller was shown.
         */
        void onGriffonUIRemoved();
    }

    /**
     * Callback that can be sent along with blobs for completion or failure.
     */
    public interface SendBlobCallback {

        /**
         * The blob was sent successfully.
         *
         * @param message - Something about the transfer.
         */
        void onSuccess(final String message);

        /**
         * The blob was not sent for the specified reason.
         *
         * @param errorMessage - An error message.
         */
        void onFailure(final String errorMessage);
    }

    /**
     * Keep in step with getVersion, which reports the same value.
     */
    public static String extensionVersion() {
        return "1.1.4";
    }

    @Override
    protected String getName() {
        return "Griffon";
    }

    @Override
    protected String getVersion() {
        return "1.1.4";
    }

    void processWildcardEvent(Event event) {
        // Remembered so shareGriffonSharedState can publish state against the most recent event
        // seen.
        lastSDKEvent = event;
        final Map<String, Object> eventData = new HashMap<>();
        eventData.put(Griffon.ACP_EXTENSION_EVENT_NAME_KEY, event.getName());
        // Type and source names are lowercased, so "com.adobe.eventType.places" is sent as
        // "com.adobe.eventtype.places".
        eventData.put(Griffon.ACP_EXTENSION_EVENT_TYPE_KEY,
                event.getEventType().getName().toLowerCase());
        eventData.put(Griffon.ACP_EXTENSION_EVENT_SOURCE_KEY,
                event.getEventSource().getName().toLowerCase());
        eventData.put(Griffon.ACP_EXTENSION_EVENT_UNIQUE_IDENTIFIER, event.getUniqueIdentifier());
        eventData.put(Griffon.ACP_EXTENSION_EVENT_DATA_KEY, event.getEventData());
        eventData.put(Griffon.ACP_EXTENSION_EVENT_NUMBER_KEY, event.getEventNumber());
        // Source is left null, and the original event's timestamp is kept rather than the send
        // time.
        sendEvent(new GriffonEvent(VENDOR_ID, event.getName(), null, eventData,
                event.getTimestamp()));
    }

    void processSharedStateEvent(Event event) {
        EventData eventData = event.getData();
        if (eventData == null) {
            return;
        }
        try {
            // Throws VariantException when the key cannot be read as a string; the catch below
            // turns that into a warning.
            String stateOwner = eventData.getString2("stateowner");
            // Reads the owner's state at this event's version. A null result, meaning no state is
            // available yet, sends nothing.
            EventData sharedState = getApi().getSharedEventState(stateOwner, event);
            if (sharedState != null) {
                Map<String, Object> sharedStateData = sharedState.toObjectMap();
                Map<String, Object> sendData = new HashMap<>();
                sendData.put("state.data", sharedStateData);
                sendData.put(Griffon.ACP_EXTENSION_EVENT_SOURCE_KEY, stateOwner);
                // Routed through sendEvent, so it is dropped when no session exists.
                sendEvent(new GriffonEvent("com.adobe.griffon", "Shared State Contents", sendData));
            }
        } catch (final VariantException e) {
            Log.warning("Griffon", "Unable to extract state owner from shared state change event: " + e.getLocalizedMessage());
        }
    }

    /**
     * Synchronized on Griffon.class, not on griffonStateMutex. session must be non-null here
     * because getSessionId is called without a check.
     */
    synchronized static void shareGriffonSharedState() {
        //read the current Griffon's session ID
        griffonState.setSessionId(session.getSessionId());

        ExtensionErrorCallback<ExtensionError> sharedStateErrorHandler = new ExtensionErrorCallback<ExtensionError>() {
            @Override
            public void error(ExtensionError error) {
                Log.warning("Griffon", String.format("An error occurred while setting the shared state %d %s", error.getErrorCode(), error.getErrorName()));
            }
        };
        // Published against lastSDKEvent, which is null until the wildcard listener has seen at
        // least one event.
        extensionApi.setSharedEventState(griffonState.getGriffonSharedState(), lastSDKEvent, sharedStateErrorHandler);
    }
}
