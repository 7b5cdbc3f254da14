// Stand-in for the Adobe Griffon SDK's GriffonSession (not served by any registry): a session
// with no socket. It keeps its plugins and calls their hooks, connects with the id from a
// GriffonPinCodeEntryURLProvider, holds events sent while unconnected and moves them to the
// sent list on connect, and keeps blobs and local UI messages. Test hooks: getCurrent,
// isConnected, getSentEvents, getBlobs, getLocalUILogs, getPlugins, loseConnection.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GriffonSession {
    /** Reason given to plugins for endSession. */
    public static final int CLOSE_NORMAL = 1000;
    /** Reason given to plugins when the connection is lost. */
    public static final int CLOSE_CONNECTION_LOST = 1006;

    private static volatile GriffonSession current;

    private final List<Griffon.Plugin> plugins = new ArrayList<>();
    private final List<GriffonEvent> queuedEvents = new ArrayList<>();
    private final List<GriffonEvent> sentEvents = new ArrayList<>();
    private final List<Map.Entry<String, byte[]>> blobs = new ArrayList<>();
    private final List<Map.Entry<Griffon.UILogColorVisibility, String>> localUILogs = new ArrayList<>();
    private String sessionId;
    private String lastSessionId;
    private boolean connected;

    GriffonSession(final Application application) {
        current = this;
    }

    /** The most recently created session (the one Griffon uses), or null. */
    public static GriffonSession getCurrent() {
        return current;
    }

    void addPlugin(final Griffon.Plugin plugin) {
        final boolean connectedNow;
        synchronized (this) {
            plugins.add(plugin);
            connectedNow = connected;
        }
        plugin.onRegistered(this);
        if (connectedNow) {
            plugin.onSessionConnected();
        }
    }

    void connectWithURLProvider(final GriffonPinCodeEntryURLProvider urlProvider) {
        connect(urlProvider.getSessionId());
    }

    /** Connects again to the last session when it was lost (not ended). */
    void attemptReconnect() {
        final String id;
        synchronized (this) {
            id = connected ? null : lastSessionId;
        }
        if (id != null) {
            connect(id);
        }
    }

    void disconnect() {
        close(CLOSE_NORMAL);
        synchronized (this) {
            lastSessionId = null;
        }
    }

    /** Test hook: drops the connection as a network failure would; attemptReconnect can restore it. */
    public void loseConnection() {
        close(CLOSE_CONNECTION_LOST);
    }

    void sendEvent(final GriffonEvent event) {
        synchronized (this) {
            (connected ? sentEvents : queuedEvents).add(event);
        }
    }

    void sendBlob(final byte[] data, final String dataType, final Griffon.SendBlobCallback callback) {
        final String blobId;
        synchronized (this) {
            blobId = connected ? UUID.randomUUID().toString() : null;
            if (blobId != null) {
                blobs.add(new AbstractMap.SimpleImmutableEntry<>(dataType, data));
            }
        }
        if (callback == null) {
            return;
        }
        if (blobId != null) {
            callback.onSuccess(blobId);
        } else {
            callback.onFailure("No Griffon session is connected");
        }
    }

    void logLocalUI(final Griffon.UILogColorVisibility severity, final String message) {
        synchronized (this) {
            localUILogs.add(new AbstractMap.SimpleImmutableEntry<>(severity, message));
        }
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Events sent while connected, oldest first. */
    public synchronized List<GriffonEvent> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    /** (data type, data) of each blob sent, oldest first. */
    public synchronized List<Map.Entry<String, byte[]>> getBlobs() {
        return new ArrayList<>(blobs);
    }

    /** (severity, message) of each local UI log, oldest first. */
    public synchronized List<Map.Entry<Griffon.UILogColorVisibility, String>> getLocalUILogs() {
        return new ArrayList<>(localUILogs);
    }

    public synchronized List<Griffon.Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    private void connect(final String id) {
        synchronized (this) {
            sessionId = id;
            lastSessionId = id;
            connected = true;
            sentEvents.addAll(queuedEvents);
            queuedEvents.clear();
        }
        for (final Griffon.Plugin plugin : getPlugins()) {
            plugin.onSessionConnected();
        }
        Griffon.shareGriffonSharedState();
    }

    private void close(final int reason) {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            sessionId = null;
        }
        for (final Griffon.Plugin plugin : getPlugins()) {
            plugin.onSessionDisconnected(reason);
        }
        Griffon.shareGriffonSharedState();
    }
}
