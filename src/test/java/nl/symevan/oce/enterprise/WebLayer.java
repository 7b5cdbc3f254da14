package nl.symevan.oce.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the web layer's side of Cordova 8's bridge for a CordovaFragment's web view, as cordova.js
 * does from the config.xml launch page: opens the bridge in polling mode with the "gap_init:"
 * prompt (its secret comes back),
 * calls the real PluginManager.exec and reads the plugin results with the "gap_poll:" prompt,
 * which pops and decodes NativeToJsMessageQueue's encoded messages.
 */
public final class WebLayer {

    /** One plugin result as the web layer's callback sees it. */
    public static final class Result {
        /** Status OK (the success callback) or not (the error callback). */
        public final boolean ok;
        /** PluginResult.Status ordinal. */
        public final int status;
        public final boolean keepCallback;
        /** 's' string, 'b' boolean, 'N' null, 'n' number, 'J' JSON (array or object). */
        public final char type;
        /** The string; "true"/"false"; null; the number's or the JSON's text. */
        public final String value;

        Result(boolean ok, int status, boolean keepCallback, char type, String value) {
            this.ok = ok;
            this.status = status;
            this.keepCallback = keepCallback;
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return (ok ? "OK " : "ERROR ") + status + " " + type + ":" + value;
        }
    }

    private final CordovaWebView view;
    private final WebChromeClient chrome;
    private final String page;
    private final String secret;
    private final Map<String, Result> results = new HashMap<>();
    private int callbacks;

    private WebLayer(CordovaWebView view) {
        this.view = view;
        chrome = shadowOf((WebView) view.getView()).getWebChromeClient();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(view.getContext());
        page = config.getLaunchUrl();
        secret = prompt("", "gap_init:0");
    }

    /** The bridge of the fragment's web view. */
    public static WebLayer of(CordovaFragment fragment) {
        return new WebLayer(fragment.getAppView());
    }

    /** The bridge of the activity's first CordovaFragment of the given type. */
    public static WebLayer of(Activity activity, Class<? extends CordovaFragment> type) {
        return of(Flows.fragment(activity, type));
    }

    public CordovaWebView view() {
        return view;
    }

    /** exec, then waits up to 10 s for the callback's result; null if none came. */
    public Result exec(String service, String action, String argsJson) {
        return await(send(service, action, argsJson), 10_000);
    }

    /** Calls PluginManager.exec with a new callback id and returns that id. */
    public String send(String service, String action, String argsJson) {
        String callbackId = service + (++callbacks);
        view.getPluginManager().exec(service, action, callbackId, argsJson);
        return callbackId;
    }

    /** Runs the main looper and polls the queue until the callback's result comes; null on timeout. */
    public Result await(String callbackId, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper();
            poll();
            Result r = results.remove(callbackId);
            if (r != null || System.currentTimeMillis() > end) {
                return r;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void poll() {
        String encoded;
        while (!(encoded = prompt("", "gap_poll:" + secret)).isEmpty()) {
            int i = 0;
            while (i < encoded.length() && encoded.charAt(i) != '*') {
                int space = encoded.indexOf(' ', i);
                int end = space + 1 + Integer.parseInt(encoded.substring(i, space));
                decode(encoded.substring(space + 1, end));
                i = end;
            }
        }
    }

    private void decode(String m) {
        if (m.charAt(0) == 'J') {
            return;
        }
        int s1 = m.indexOf(' ');
        int s2 = m.indexOf(' ', s1 + 1);
        String payload = m.substring(s2 + 1);
        char kind = payload.isEmpty() ? 'J' : payload.charAt(0);
        char type;
        String value;
        if (kind == 't' || kind == 'f') {
            type = 'b';
            value = kind == 't' ? "true" : "false";
        } else if (kind == 'N') {
            type = 'N';
            value = null;
        } else if (kind == 's' || kind == 'n') {
            type = kind;
            value = payload.substring(1);
        } else {
            type = 'J';
            value = payload;
        }
        results.put(m.substring(s1 + 1, s2), new Result(m.charAt(0) == 'S',
                Integer.parseInt(m.substring(2, s1)), m.charAt(1) == '1', type, value));
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        chrome.onJsPrompt((WebView) view.getView(), page, message, defaultValue, result);
        return result.getStringResult();
    }
}
