package com.dorvovex.loginsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvovex.loginsdk.webview.WebViewBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the browser's part for the login library's screen under Robolectric, where the WebView
 * renders nothing: it loads the URL the library asked its WebView to load from the server over
 * HTTP (cookies through android.webkit.CookieManager, redirects not followed by HTTP but handed
 * to the library's WebViewClient as Android's WebView does), posts the login form, and hands the
 * parent the screen's result. Everything else is the library's own code.
 */
public final class Browser {

    private final Activity parent;
    private final Intent request;
    private final ActivityController<LoginActivity> screen;
    private String handled;
    /** The page shown last (null when the library took the navigation) and its URL. */
    public String page, url;

    private Browser(Activity parent, Intent request) {
        this.parent = parent;
        this.request = request;
        screen = Robolectric.buildActivity(LoginActivity.class, request).setup();
    }

    /** Starts the library's login screen that {@code parent} asked for and loads its page, if any. */
    public static Browser open(Activity parent) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        if (next == null) throw new AssertionError("no login screen was started");
        Browser browser = new Browser(parent, next.intent);
        browser.idleUntil(() -> browser.screen().isFinishing() || shadowOf(browser.webView()).getLastLoadedUrl() != null);
        browser.load();
        return browser;
    }

    /** Signs in through the page the parent's login screen shows; returns the result code. */
    public static int login(Activity parent, String username, String password) {
        return open(parent).submit(username, password).result();
    }

    /** The library's login screen (the current instance, also after a recreate). */
    public Activity screen() { return screen.get(); }

    public WebView webView() { return screen().findViewById(R.id.sdk_webview); }

    /** Loads the URL the library last asked the WebView to load, unless already loaded. */
    public Browser load() {
        String asked = screen().isFinishing() ? null : shadowOf(webView()).getLastLoadedUrl();
        if (asked != null && !asked.equals(handled)) {
            handled = asked;
            fetch(asked, null);
        }
        return this;
    }

    /**
     * Types the credentials into the page's login form (the library's page script reads them
     * through its "Android" bridge) and submits it.
     */
    public Browser submit(String username, String password) {
        if (page == null || !page.contains("id=\"username\"")) throw new AssertionError("no login form: " + page);
        WebViewBridge bridge = (WebViewBridge) shadowOf(webView()).getJavascriptInterface("Android");
        bridge.readUsername(username);
        bridge.readPassword(password);
        StringBuilder body = new StringBuilder();
        Matcher input = Pattern.compile("<input[^>]*>").matcher(page);
        while (input.find()) {
            String name = attr(input.group(), "name");
            String value = name.equals("username") ? username : name.equals("password") ? password : attr(input.group(), "value");
            body.append(body.length() == 0 ? "" : "&").append(enc(name)).append('=').append(enc(value));
        }
        fetch(URI.create(url).resolve(attr(find("<form[^>]*>", page), "action")).toString(), body.toString());
        return this;
    }

    /** Hands a navigation (a link or redirect) to the library's WebViewClient, loading it when not taken. */
    public Browser go(String target) {
        if (!client().shouldOverrideUrlLoading(webView(), request(target))) fetch(target, null);
        return this;
    }

    /** Waits until the screen finishes, hands its result to the parent and returns the result code. */
    public int result() {
        idleUntil(() -> screen().isFinishing());
        int code = shadowOf(screen()).getResultCode();
        shadowOf(parent).receiveResult(request, code, shadowOf(screen()).getResultIntent());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        return code;
    }

    /** Waits (after the app's start) until LoginSDK is initialized and holds the app's defaults. */
    public static void sdkReady() {
        long settle = System.currentTimeMillis() + 100;
        idleUntil(() -> System.currentTimeMillis() > settle && LoginSDK.isInitialized()
                && LoginSDK.getDefaults().getUsernameChangeable() != null);
    }

    /** Runs the main looper until the condition holds, giving background threads time (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private void fetch(String target, String form) {
        page = null;
        try {
            while (true) {
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                c.setInstanceFollowRedirects(false);
                String cookie = CookieManager.getInstance().getCookie(target);
                if (cookie != null) c.setRequestProperty("Cookie", cookie);
                if (form != null) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
                }
                int status = c.getResponseCode();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
                    if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
                        for (String v : h.getValue()) CookieManager.getInstance().setCookie(target, v);
                if (status / 100 == 3) {
                    target = URI.create(target).resolve(c.getHeaderField("Location")).toString();
                    form = null;
                    if (client().shouldOverrideUrlLoading(webView(), request(target))) { url = target; break; }
                    continue;
                }
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                if (in != null) in.transferTo(b);
                url = target;
                page = b.toString(StandardCharsets.UTF_8);
                client().onPageStarted(webView(), target, null);
                client().onPageFinished(webView(), target);
                break;
            }
        } catch (IOException e) {
            throw new AssertionError("could not load " + target, e);
        }
        ShadowLooper.idleMainLooper();
    }

    private WebViewClient client() { return shadowOf(webView()).getWebViewClient(); }

    private static WebResourceRequest request(String target) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(target); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : "";
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return !m.find() ? "" : m.group(1).replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
