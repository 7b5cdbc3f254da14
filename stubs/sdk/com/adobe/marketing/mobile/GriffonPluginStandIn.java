// Part of the stand-in for the Adobe Griffon SDK (not served by any registry): common base of
// the stand-in Griffon plugins. It records what the session tells it (its session, whether it
// is connected, the last disconnect reason, received events, UI removals) for tests to read.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.List;

public abstract class GriffonPluginStandIn implements Griffon.Plugin {
    static final String VENDOR = "com.adobe.griffon.mobile";

    private volatile GriffonSession session;
    private volatile boolean connected;
    private volatile int lastDisconnectReason;
    private volatile int uiRemovedCount;
    private final List<GriffonEvent> receivedEvents = new ArrayList<>();

    @Override
    public String getVendor() {
        return VENDOR;
    }

    @Override
    public void onRegistered(final GriffonSession session) {
        this.session = session;
    }

    @Override
    public void onSessionConnected() {
        connected = true;
    }

    @Override
    public void onSessionDisconnected(final int reason) {
        connected = false;
        lastDisconnectReason = reason;
    }

    @Override
    public void onEventReceived(final GriffonEvent message) {
        synchronized (receivedEvents) {
            receivedEvents.add(message);
        }
    }

    @Override
    public void onGriffonUIRemoved() {
        uiRemovedCount++;
    }

    public GriffonSession getSession() {
        return session;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getLastDisconnectReason() {
        return lastDisconnectReason;
    }

    public int getUIRemovedCount() {
        return uiRemovedCount;
    }

    public List<GriffonEvent> getReceivedEvents() {
        synchronized (receivedEvents) {
            return new ArrayList<>(receivedEvents);
        }
    }
}
