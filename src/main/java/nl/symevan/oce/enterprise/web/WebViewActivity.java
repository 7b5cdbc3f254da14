/*
 * Shows the page named by the intent's "url" extra in a JavaScript-enabled WebView with cookies
 * accepted, choosing a page-loading listener by API level. PDF downloads are handed to the router,
 * and back presses walk the WebView history first. File-chooser and permission results are
 * forwarded to the WebViewChromeClient. Adobe MobileCore is told when the activity starts and
 * pauses.
 */
package nl.symevan.oce.enterprise.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.adobe.marketing.mobile.MobileCore;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.routers.RouterImpl;

public class WebViewActivity extends AppCompatActivity {

    private static final String MIME_TYPE_PDF = "application/pdf";

    public static final String URL = "url";
    private WebView webView;
    private WebViewChromeClient webViewChromeClient;
    private Router router;

    {
        // Runs during construction, before onCreate, so cookie acceptance is configured before any
        // page is loaded.
        enableCookies();
    }

    /**
     * Executed when activity is started
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Null passes no extra context data; this call pairs with lifecyclePause in onPause.
        MobileCore.lifecycleStart(null);
    }

    /**
     * Executed when activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
    }

    private void enableCookies() {
        // Set before getInstance so the file-scheme setting is in place when the manager is first
        // obtained.
        CookieManager.setAcceptFileSchemeCookies(true);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Created lazily, on the first PDF download.
     */
    private Router getRouter() {
        if (router == null) {
            router = new RouterImpl();
        }
        return router;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView);
        View progress = findViewById(R.id.progress);
        ActionBar actionBar = getSupportActionBar();

        final CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookie acceptance is set per WebView, so it needs the view found above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setJavaScriptEnabled(true);

        // API 23 added onPageCommitVisible, which WebViewClientListener23 uses to hide the
        // progress view. Older devices use the listener that tracks redirects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setWebViewClient(new WebViewClientListener23(
                    progress, actionBar));
        } else {
            webView.setWebViewClient(new WebViewClientListener(
                    progress, actionBar));
        }

        webViewChromeClient = new WebViewChromeClient(this);
        webView.setWebChromeClient(webViewChromeClient);

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Only PDFs are acted on; other download types are ignored.
            if (mimeType.equals(MIME_TYPE_PDF)) {
                getRouter().showPDF(url, false, this);
            }
        });

        String url = getIntent().getStringExtra(URL);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while history exists, and closes the activity only after
        // that.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chrome client's file-chooser and permission request codes are handled here;
        // other codes go to the superclass.
        if (requestCode == WebViewChromeClient.INPUT_FILE_REQUEST_CODE) {
            webViewChromeClient.handleActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WebViewChromeClient.PERMISSIONS_REQUEST) {
            webViewChromeClient.handlePermissionsResult(grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
