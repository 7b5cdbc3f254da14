package com.dorvovex.loginsdk;

import static org.robolectric.Shadows.shadowOf;

import com.dorvovex.loginsdk.webview.WebViewBridge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the script the library last handed its WebView on the page {@link Browser} shows, as the
 * WebView's JavaScript would, for the statements the library's login scripts use on the login
 * pages: the page-finished script (call showBiometricDialog on the bridge, or fill the username or
 * password field and click the form's button when the library says autosubmit) and the script the
 * biometric prompt's success posts (fill the username, click). Clicking submits the form through
 * {@link Browser#submit}. Repeats while a click loads a new page.
 */
final class PageScript {
    private PageScript() {}

    /** The script run last (each script the library hands over is a new string). */
    private static String done;

    /** Waits for a script the library hands over after the one run last, then runs it. */
    static void run(Browser b) {
        Browser.idleUntil(() -> shadowOf(b.webView()).getLastEvaluatedJavascript() != done);
        while (runOnce(b)) { }
    }

    private static boolean runOnce(Browser b) {
        String js = done = shadowOf(b.webView()).getLastEvaluatedJavascript(), page = b.page;
        if (js == null || page == null || page.contains("id=\"errors\"")) return false;
        WebViewBridge bridge = (WebViewBridge) shadowOf(b.webView()).getJavascriptInterface("Android");
        boolean userField = page.contains("type=\"text\" id=\"username\""), passwordField = page.contains("id=\"password\"");
        if (!js.contains("errorField")) {
            Matcher m = Pattern.compile("usernameField\\.value = '((?:[^'\\\\]|\\\\.)*)';").matcher(js);
            if (!userField || !m.find() || !js.contains(".click()")) return false;
            b.submit(unescape(m.group(1)), "");
            return true;
        }
        if (userField && flag(js, "\\s*window\\.Android\\.showBiometricDialog")) {
            bridge.showBiometricDialog();
            return false;
        }
        Matcher submit = Pattern.compile("if \\((true|false)\\) \\{").matcher(js);
        boolean autosubmit = submit.find() && submit.group(1).equals("true");
        String user = fill(js, "usernameField");
        if (userField && user != null) {
            bridge.didFillUsername();
            if (autosubmit) b.submit(user, "");
            return autosubmit;
        }
        String pw = fill(js, "passwordField");
        if (passwordField && pw != null) {
            bridge.didFillPassword();
            Matcher hidden = Pattern.compile("id=\"username\" name=\"username\" value=\"([^\"]*)\"").matcher(page);
            if (autosubmit) b.submit(hidden.find() ? hidden.group(1) : "", pw);
            return autosubmit;
        }
        return false;
    }

    /** The literal the library put into the condition in front of {@code then}. */
    private static boolean flag(String js, String then) {
        Matcher m = Pattern.compile("(true|false)\\) \\{" + then).matcher(js);
        return m.find() && m.group(1).equals("true");
    }

    /** The value the script fills into the field when the library's flag in front of it is true, else null. */
    private static String fill(String js, String field) {
        Matcher m = Pattern.compile("(true|false)\\) \\{\\s*" + field + "\\.value = \"((?:[^\"\\\\]|\\\\.)*)\";").matcher(js);
        return m.find() && m.group(1).equals("true") ? unescape(m.group(2)) : null;
    }

    private static String unescape(String s) { return s.replaceAll("\\\\(.)", "$1"); }
}
