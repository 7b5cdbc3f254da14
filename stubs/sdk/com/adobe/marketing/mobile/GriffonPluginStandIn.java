// Part of the stand-in for the Adobe Griffon SDK (not served by any registry): common base of
// the stand-in Griffon plugins. Its hooks do nothing.
package com.adobe.marketing.mobile;

public abstract class GriffonPluginStandIn implements Griffon.Plugin {
    static final String VENDOR = "com.adobe.griffon.mobile";

    @Override
    public String getVendor() {
        return VENDOR;
    }

    @Override
    public void onRegistered(final GriffonSession session) {
    }

    @Override
    public void onSessionConnected() {
    }

    @Override
    public void onSessionDisconnected(final int reason) {
    }

    @Override
    public void onEventReceived(final GriffonEvent message) {
    }

    @Override
    public void onGriffonUIRemoved() {
    }
}
