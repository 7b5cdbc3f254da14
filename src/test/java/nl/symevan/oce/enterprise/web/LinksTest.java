/*
 * Checks that WebViewActivity's chrome client passes file choices and camera permission answers
 * back to the page. A file chooser call starts the chooser under INPUT_FILE_REQUEST_CODE, and the
 * picked Uri reaches the page's callback when the activity result arrives. A video capture request
 * first asks for the CAMERA permission. The page's request is granted only once
 * onRequestPermissionsResult reports PERMISSION_GRANTED under PERMISSIONS_REQUEST.
 */
package nl.symevan.oce.enterprise.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void fileChooserAndPermissionResultsReachThePage() {
        Activity page = Screens.start(new Intent(Flows.home(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL, "https://www.example.org/upload"));
        WebView view = page.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();

        // Single-element arrays let the lambda and anonymous classes store what they receive,
        // since captured locals must be effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = files -> chosen[0] = files;
        // onShowFileChooser must return true, taking over the callback; the chooser intent it
        // starts comes from createIntent.
        assertTrue(chrome.onShowFileChooser(view, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        }));
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WebViewChromeClient.INPUT_FILE_REQUEST_CODE, pick.requestCode);
        Uri file = Uri.parse("content://documents/invoice.pdf");
        // The result returns through the activity, which must pass the data Uri to the stored
        // callback as a one-element array.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, chosen[0]);

        String[][] granted = new String[1][];
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://www.example.org"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { granted[0] = new String[0]; }
        });
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is granted or denied until the runtime permission answer arrives.
        assertNull(granted[0]);
        page.onRequestPermissionsResult(WebViewChromeClient.PERMISSIONS_REQUEST,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant passes back exactly the resource the page asked for.
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);
    }
}
