/*
 * Keeps at most one pending file chooser callback and one pending permission request between a
 * WebView call and the activity's answer. onShowFileChooser stores the callback and launches the
 * chooser intent under INPUT_FILE_REQUEST_CODE, and handleActivityResult turns the returned intent
 * into URIs, delivers them and clears the field. onPermissionRequest maps capture resources to
 * runtime permissions and grants at once when none is missing. Otherwise it parks the request and
 * asks under PERMISSIONS_REQUEST until handlePermissionsResult grants or denies it. Both result
 * handlers return early when nothing is pending.
 */
package nl.symevan.oce.enterprise.web;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the file chooser and the camera/microphone requests of the pages in WebViewActivity.
 * The activity hands its results back through handleActivityResult and handlePermissionsResult.
 */
public class WebViewChromeClient extends WebChromeClient {

    /**
     * The two codes differ so the activity can tell a chooser result from a permission result and
     * route each to the matching handler below.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    public static final int PERMISSIONS_REQUEST = 2;

    private final Activity activity;
    /**
     * Non-null only between launching a chooser and delivering its result.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Non-null only while permissions asked for a page wait for the user's answer.
     */
    private PermissionRequest pendingPermissionRequest;

    public WebViewChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still waiting for its result is answered with null first.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), INPUT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // False tells the WebView that the callback will not be called.
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Hands the chosen files to the page, or null when the choice was cancelled.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        // Null is delivered for any non-OK result code, a null intent, or an intent with neither
        // clip data nor a data URI.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multiple selection arrives as ClipData, so three picked files give an array of
            // length 3 in ClipData order.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared after delivery, so a later result with no chooser open stops at the null check
        // above.
        filePathCallback = null;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        // Resources other than video and audio capture need no permission here and are granted
        // with the rest when nothing is missing.
        for (String resource : request.getResources()) {
            String permission = null;
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permission = Manifest.permission.CAMERA;
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permission = Manifest.permission.RECORD_AUDIO;
            }
            // Only permissions not yet held are asked for; a request for video and audio with
            // CAMERA already granted asks only for RECORD_AUDIO.
            if (permission != null && ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            request.grant(request.getResources());
        } else {
            // The request waits for the user's answer in handlePermissionsResult.
            pendingPermissionRequest = request;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    /**
     * Grants the pending request when every asked permission was granted, else denies it.
     */
    public void handlePermissionsResult(int[] grantResults) {
        if (pendingPermissionRequest == null) {
            return;
        }
        // Starts false for an empty result array, so an answer that carries no results denies the
        // request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else {
            pendingPermissionRequest.deny();
        }
        // Cleared so that a later permission result with nothing pending returns early.
        pendingPermissionRequest = null;
    }
}
