/*
 * Page listener for API 23 and later that keeps all links inside the WebView and shows the current
 * URL as the action-bar subtitle, holding the views weakly.
 */
package nl.symevan.oce.enterprise.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import java.lang.ref.WeakReference;
import java.util.Objects;

class WebViewClientListener23 extends WebViewClient {
    private final WeakReference<View> mProgress;
    private final WeakReference<ActionBar> mBar;

    WebViewClientListener23(View progress, ActionBar bar) {
        super();
        Objects.requireNonNull(progress);
        Objects.requireNonNull(bar);
        mProgress = new WeakReference<>(progress);
        mBar = new WeakReference<>(bar);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        setSubtitle(url);
    }

    private void setSubtitle(String url) {
        ActionBar bar = mBar.get();
        if (bar != null) {
            bar.setSubtitle(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Set again at finish because redirects can end on a URL other than the one that started.
        setSubtitle(url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // The progress view is hidden once the new page's content is about to be drawn, which is
        // earlier than onPageFinished. Because of this, no redirect flag is needed.
        super.onPageCommitVisible(view, url);
        View progress = mProgress.get();
        if (progress != null) {
            progress.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
