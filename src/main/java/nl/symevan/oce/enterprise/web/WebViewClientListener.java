/*
 * Page listener for devices before API 23 that keeps every link inside the WebView and shows the
 * loading URL as the action-bar subtitle. It shows the progress view when a page starts and hides
 * it when the page finishes, unless a link was just intercepted. Views are held weakly so the
 * listener does not keep them alive.
 */
package nl.symevan.oce.enterprise.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import java.lang.ref.WeakReference;
import java.util.Objects;

final class WebViewClientListener extends WebViewClient {

    private final WeakReference<View> mProgress;
    private final WeakReference<ActionBar> mBar;
    private boolean redirect;

    WebViewClientListener(View progress, ActionBar bar) {
        super();
        Objects.requireNonNull(progress);
        Objects.requireNonNull(bar);

        mProgress = new WeakReference<>(progress);
        mBar = new WeakReference<>(bar);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Marks an intercepted link. If the old page's finish arrives first, the progress view
        // stays up until the new page starts and finishes.
        redirect = true;
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ActionBar bar = mBar.get();
        if (bar != null) {
            bar.setSubtitle(url);
        }
        View progress = mProgress.get();
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // A real page start clears the mark so that this page's own finish can hide the progress
        // view.
        redirect = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        View progress = mProgress.get();
        if (progress != null && !redirect) {
            progress.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        redirect = false;
    }
}
