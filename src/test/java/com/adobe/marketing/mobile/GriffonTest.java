/*
 * Runs under Robolectric. Each test first calls Screens.launchApp so that Griffon is registered,
 * then drives the Griffon API and checks what the current GriffonSession records. The tests cover
 * starting a session from a URL, how hub events and shared states become sent events, and the
 * session calls for blobs, plugins, UI logs, reconnect and end.
 */
package com.adobe.marketing.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.symevan.oce.enterprise.Screens;

/** Griffon as the app's Adobe setup registers it, on the session, hub and plugin stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GriffonTest {

    @Test
    public void startSessionConnectsOnlyWithASessionIdInTheUrl() {
        Screens.launchApp();
        assertTrue(MobileCore.getRegisteredExtensions().contains("Griffon"));
        // The reference is taken before endSession, and the assertions below expect startSession
        // to reconnect this same instance.
        GriffonSession session = GriffonSession.getCurrent();
        Griffon.endSession();

        // A URL whose query lacks adb_validation_sessionid leaves the session disconnected and
        // logs the rejection as the last log line.
        Griffon.startSession("griffon://start?x=1");
        assertFalse(session.isConnected());
        List<String> log = Log.getLines();
        assertTrue(log.get(log.size() - 1).contains("The url does not contain 'adb_validation_sessionid'"));

        // With the parameter present, its value s-1 becomes the session id.
        Griffon.startSession("griffon://start?adb_validation_sessionid=s-1");
        assertTrue(session.isConnected());
        assertEquals("s-1", session.getSessionId());
    }

    @Test
    public void hubEventsAndSharedStatesGoOutThroughSendEvent() {
        Screens.launchApp();
        Griffon.startSession("griffon://start?adb_validation_sessionid=s-2");
        GriffonSession session = GriffonSession.getCurrent();
        // Counting sent events first lets the test look only at the events produced by the two
        // calls below.
        int before = session.getSentEvents().size();

        MobileCore.dispatchEvent(new Event("Test Event", "com.adobe.eventType.Test", "com.adobe.eventSource.Ping",
                Collections.<String, Object>singletonMap("k", "v")), null);
        MobileCore.configureWithAppID("app-7");

        List<GriffonEvent> sent = session.getSentEvents().subList(before, session.getSentEvents().size());
        // The dispatched event is expected first among the new ones, with its type lowercased into
        // ACPExtensionEventType and its data passed through unchanged.
        GriffonEvent hub = sent.get(0);
        assertEquals("com.adobe.marketing.mobile.sdk", hub.getVendor());
        assertEquals("Test Event", hub.getType());
        assertEquals("com.adobe.eventtype.test", hub.getPayload().get("ACPExtensionEventType"));
        assertEquals(Collections.singletonMap("k", "v"), hub.getPayload().get("ACPExtensionEventData"));
        assertNotNull(hub.getClientId());

        // Other shared-state events may be sent too, so the test picks the one whose source is the
        // configuration module and reads appId from its state.data map.
        GriffonEvent state = sent.stream().filter(e -> "Shared State Contents".equals(e.getType())
                && "com.adobe.module.configuration".equals(e.getPayload().get("ACPExtensionEventSource")))
                .findFirst().get();
        assertEquals("com.adobe.griffon", state.getVendor());
        assertEquals("app-7", ((Map<?, ?>) state.getPayload().get("state.data")).get("appId"));
    }

    @Test
    public void blobPluginLogReconnectAndEndReachTheSession() {
        Screens.launchApp();
        Griffon.startSession("griffon://start?adb_validation_sessionid=s-3");
        GriffonSession session = GriffonSession.getCurrent();

        // A one-element array lets the anonymous callback write the id back, and the check right
        // after expects the callback to run before sendBlob returns.
        String[] blobId = new String[1];
        byte[] data = {1, 2};
        Griffon.sendBlob(data, "image/png", new Griffon.SendBlobCallback() {
            @Override public void onSuccess(String id) { blobId[0] = id; }
            @Override public void onFailure(String error) { }
        });
        assertNotNull(blobId[0]);
        // Entry equality compares the byte arrays by reference, so the session must keep the very
        // array that was passed in.
        assertEquals(new AbstractMap.SimpleImmutableEntry<>("image/png", data), last(session.getBlobs()));

        Griffon.Plugin plugin = new GriffonPluginConfigSwitcher();
        Griffon.addPlugin(plugin);
        assertTrue(session.getPlugins().contains(plugin));

        Griffon.logLocalUI(Griffon.UILogColorVisibility.HIGH, "hello");
        assertEquals(new AbstractMap.SimpleImmutableEntry<>(Griffon.UILogColorVisibility.HIGH, "hello"),
                last(session.getLocalUILogs()));

        // After a simulated connection loss, attemptReconnect is expected to restore the
        // connection under the same id s-3.
        session.loseConnection();
        Griffon.attemptReconnect();
        assertTrue(session.isConnected());
        assertEquals("s-3", session.getSessionId());

        Griffon.endSession();
        assertFalse(session.isConnected());
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the calling test.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
