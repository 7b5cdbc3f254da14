// Stand-in for the Adobe Griffon SDK's GriffonPinCodeEntryURLProvider (not served by any
// registry): reads the session id from a Griffon deep link. There is no PIN screen and no
// socket URL; the session connects with the id directly.
package com.adobe.marketing.mobile;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class GriffonPinCodeEntryURLProvider {
    private static final String SESSION_ID_KEY = "adb_validation_sessionid";
    private final String sessionId;

    /**
     * @param session the session to connect (the stand-in needs nothing from it)
     * @throws MalformedURLException when the url does not parse or its query has no
     *                               non-empty adb_validation_sessionid
     */
    public GriffonPinCodeEntryURLProvider(final String url, final GriffonSession session) throws MalformedURLException {
        final String query;
        try {
            query = new URI(url).getQuery();
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        String id = null;
        if (query != null) {
            for (final String pair : query.split("&")) {
                if (pair.startsWith(SESSION_ID_KEY + "=")) {
                    id = pair.substring(SESSION_ID_KEY.length() + 1);
                }
            }
        }
        if (id == null || id.isEmpty()) {
            throw new MalformedURLException("No " + SESSION_ID_KEY + " in the query of " + url);
        }
        this.sessionId = id;
    }

    public String getSessionId() {
        return sessionId;
    }
}
