/*
 * Hosts a Cordova web view inside a fragment and takes over the lifecycle work a Cordova activity
 * would do. onCreate reads config.xml for preferences, launch URL and plugin entries, lets a "url"
 * argument replace the launch URL, sets the window's fullscreen flags and builds the
 * CordovaInterfaceImpl. onCreateView then reads the Router argument and, the first time only,
 * builds the web view and its wrapper. Lifecycle, menu, activity result, permission and
 * configuration calls are passed on to the web view or its plugin manager. onCustomStart and
 * onCustomStop load the page and dispatch viewDidAppear and viewDidDisappear to it, and onMessage
 * answers page-id requests and reports load errors.
 */
package nl.symevan.oce.enterprise;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.Locale;

import nl.symevan.oce.enterprise.errors.UrlNotManaged;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.tabs.ViewPagerFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is similar to the Cordova Activity.
 */
public class CordovaFragment extends Fragment implements ViewPagerFragment {

    /**
     * Where to store the router in a bundle
     */
    public static final String ROUTER_KEY = "routerKey";
    /**
     * Null until init runs; most lifecycle and menu methods check it, so calls made before the
     * view exists do nothing.
     */
    private CordovaWebView appView;
    /**
     * This is the FrameLayout that wraps the web view. onCreateView builds views only while it is
     * null, so a later call on the same instance returns this view instead of building a second
     * web view.
     */
    private View contentView;
    /**
     * Passed to handlePause and handleResume. Only loadUrl updates it from the KeepRunning
     * preference, so before the first load it stays true.
     */
    private boolean keepRunning = true;
    // Read from config.xml:
    private CordovaPreferences preferences;
    /**
     * Starts as config.xml's launch URL and is replaced by a non-null "url" argument;
     * onCustomStart loads it when the web view has no URL yet.
     */
    private String launchUrl;
    private ArrayList<PluginEntry> pluginEntries;
    /**
     * Created in onCreate. init, activity and permission results and state saving all use it, so
     * onCreate must run before any of them.
     */
    private CordovaInterfaceImpl cordovaInterface;
    private Router router;

    private static final String TAG = "CordovaFragment";

    public CordovaWebView getAppView() {
        return appView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        // The wrapper, built on the activity's base context, becomes contentView in place of the
        // given view.
        FrameLayout frameLayout = new FrameLayout(requireActivity().getBaseContext());
        frameLayout.addView(contentView);
        this.contentView = frameLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // Without an arguments bundle, getArguments() returns null and the call throws; the
            // catch leaves router null. A bundle lacking the key also yields null.
            router = (Router) getArguments().getSerializable(ROUTER_KEY);
        } catch (NullPointerException e) {
            router = null;
        }

        // Builds the web view only once; later calls return the stored contentView.
        if(contentView == null) {
            init();
        }

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.i(TAG, "Apache Cordova native platform version 8.0.0 is starting");
        LOG.d(TAG, "CordovaActivity.onCreate()");

        // Must come before the URL override below, since loadConfig assigns launchUrl from
        // config.xml and would overwrite a URL set earlier.
        loadConfig();

        String url = null;

        try {
            // With no arguments bundle the exception is ignored, url stays null and the config
            // launch URL is kept.
            url = getArguments().getString("url");
        }
        catch (NullPointerException exception){}

        if (url != null) {
            launchUrl = url;
        }

        Log.d(TAG," launchURL : "+ launchUrl);
        // Either fullscreen preference sets FLAG_FULLSCREEN, with the older SetFullscreen checked
        // first. When both are false, FLAG_FORCE_NOT_FULLSCREEN is set instead.
        if (preferences.getBoolean("SetFullscreen", false)) {
            Log.d(TAG, "The SetFullscreen configuration is deprecated in favor of Fullscreen, and will be removed in a future version.");
            requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if(preferences.getBoolean("Fullscreen", false)) {
            requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requireActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Created before any restore, because restoreInstanceState is called on it and init later
        // needs it for appView.init and onCordovaInit.
        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Initialize webview.
     */
    protected void init() {
        // The order matters: createViews needs appView, and onCordovaInit receives appView's
        // plugin manager, so it runs after appView.init.
        appView = makeWebView();
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Only "media", in any letter case, routes the volume keys to the music stream; an absent
        // preference falls back to the default and changes nothing.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        appView.getView().setVerticalScrollBarEnabled(true);
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(requireActivity());
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(requireActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /**
     * Sets the web view up and shows it as the content view.
     */
    protected void createViews() {
        //Why are we setting a constant as the ID? This should be investigated
        appView.getView().setId(100);
        // MATCH_PARENT both ways makes the web view fill the FrameLayout that setContentView wraps
        // it in next.
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());

        // The color is applied only when the preference is present; otherwise the web view keeps
        // its own background.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }

    /**
     * Construct the default web view object.
     *
     * Override this to customize the webview that is used.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    /**
     *Native Plugin Message Handler
     */
    public String onPluginEventReceived(String event, JSONArray args) {
        // Only getPageId is answered. Every other event returns null, which onMessage passes back
        // as a result that does not stop propagation.
        if (event.equals(Constants.OCE_NAVIGATION_PLUGIN_GET_PAGE_ID)) {
            return getPageId();
        } else {
            return null;
        }
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(requireActivity(), preferences);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        // The anonymous subclass routes messages Cordova posts to the interface into this
        // fragment's onMessage, which subclasses can override.
        return new CordovaInterfaceImpl(requireActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                // Plumb this to CordovaFragment.onMessage
                return CordovaFragment.this.onMessage(id, data);
            }
        };
    }

    /**
     * Load the url into the webview.
     */
    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }

        // Re-read on every load, so pause and resume follow the KeepRunning preference only after
        // a URL has been loaded.
        keepRunning = preferences.getBoolean("KeepRunning", true);

        appView.loadUrlIntoView(url, true);
    }

    public Router getRouter() {
        return router;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the activity.");

        // Before the view exists there is nothing to resume, but super has already run.
        if (appView == null) {
            return;
        }
        // Force window to have focus, so application always
        // receive user input.
        requireActivity().getWindow().getDecorView().requestFocus();

        appView.handleResume(keepRunning);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the activity.");

        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");

        // super runs first, then the web view is destroyed if it was ever built.
        super.onDestroy();

        if (appView != null) {
            appView.handleDestroy();
        }
    }

    /**
     * This hook comes from ViewPagerFragment and does the start work here, because onStart and
     * onStop above only call super.
     */
    @Override
    public void onCustomStart() {
        LOG.d(TAG, "Started the activity.");

        if (appView == null) {
            return;
        }

        appView.handleStart();

        // Load the launch URL if there's not a current URL (ie from a previous onNewIntent)
        if (appView.getUrl() == null) {
            // The launch URL is loaded only when the web view holds no URL yet, so coming back to
            // the page keeps the current one.
            loadUrl(launchUrl);
        }

        // getPageId here returns null, so %s puts the text null into the event detail; an override
        // returning "products" would make the detail "products".
        evalJS(String.format("var event = new CustomEvent('viewDidAppear', { detail: '%s' });" +
                "window.dispatchEvent(event);", getPageId()));
    }

    @Override
    public void onCustomStop() {
        LOG.d(TAG, "Stopped the activity.");

        if (appView == null) {
            return;
        }

        appView.handleStop();

        // Sent after handleStop, mirroring the viewDidAppear event in onCustomStart.
        evalJS(String.format("var event = new CustomEvent('viewDidDisappear', { detail: '%s' });" +
                "window.dispatchEvent(event);", getPageId()));
    }

    /**
     * Run JavaScript in the web view.
     */
    public void evalJS(String js){
        if (appView != null) {
            // Runs the script by loading a javascript: URL; calls made before init are dropped.
            appView.loadUrl("javascript:" + js);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code is recorded on the interface before the activity starts, so the later
        // result can be matched to it.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // super runs first, then the result goes to the Cordova interface.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Report an error to the host application.
     *
     * @param errorCode The error code.
     * @param description A String describing the error.
     * @param failingUrl The url that failed to load.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        final CordovaFragment me = this;

        // If errorUrl specified, then load it
        final String errorUrl = preferences.getString("errorUrl", null);
        if (errorUrl != null && !(failingUrl.equals(errorUrl)) && appView != null) {
            // Load URL on UI thread
            requireActivity().runOnUiThread(new Runnable() {
                public void run() {
                    me.appView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
        // If not, then display error dialog
        else {
            // For a host lookup failure (ERROR_HOST_LOOKUP), exit is false, so the runnable below does nothing
            // and no dialog appears.
            final boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);

            // Any code other than a host lookup failure hides the web view and shows a dialog
            // whose OK button finishes the activity, since exit is true.
            requireActivity().runOnUiThread(() -> {
                if (exit) {
                    me.appView.getView().setVisibility(View.GONE);
                    me.displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
                }
            });
        }
    }

    /**
     * Display an error dialog and optionally exit application.
     */
    public void displayError(final String title, final String message, final String button, final boolean exit) {
        final CordovaFragment me = this;
        // The dialog is built and shown on the UI thread.
        requireActivity().runOnUiThread(() -> {
            try {
                AlertDialog.Builder dlg = new AlertDialog.Builder(me.requireActivity());
                dlg.setMessage(message);
                dlg.setTitle(title);
                // Not cancelable, so the button is the only way to close it; with exit true,
                // pressing it also finishes the activity.
                dlg.setCancelable(false);
                dlg.setPositiveButton(button,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (exit) {
                                requireActivity().finish();
                            }
                        });
                dlg.create();
                dlg.show();
            } catch (Exception e) {
                // Any exception while building or showing the dialog finishes the activity
                // instead.
                requireActivity().finish();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (appView != null) {
            // Menu events go to the plugins through the plugin manager, and only once the web view
            // exists.
            appView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (appView != null) {
            appView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (appView != null) {
            appView.getPluginManager().postMessage("onOptionsItemSelected", item);
        }
        // Returns true whether or not a plugin used the item, so the selection always counts as
        // consumed.
        return true;
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param id            The message id
     * @param data          The message data
     * @return              Object to stop propagation or null
     */
    public Object onMessage(String id, Object data) {
        // Plugin messages must carry a PluginMessage; any other object under this id, or a message
        // with a null event, gives null.
        if (Constants.OCE_PLUGIN_MESSAGE.equals(id)) {
            if (!(data instanceof PluginMessage)) {
                return null;
            }
            PluginMessage ocePluginMessage = (PluginMessage) data;
            if (ocePluginMessage.getEvent() == null) {
                return null;
            }
            return onPluginEventReceived(ocePluginMessage.getEvent(), ocePluginMessage.getArgs());
        } else if ("onReceivedError".equals(id)) {
            // The data must be a JSONObject with errorCode, description and url. A missing key
            // throws before onReceivedError runs, the exception is only printed, and null is
            // returned. UrlNotManaged is tracked only after onReceivedError returns.
            JSONObject d = (JSONObject) data;
            try {
                this.onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
                Crashes.trackError(new UrlNotManaged(d.getString("url")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cordova state is written into outState first; onCreate hands it back to
        // restoreInstanceState on recreation.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView == null) {
            return;
        }
        PluginManager pluginManager = appView.getPluginManager();
        // If the plugin manager is null, the change is not passed on.
        if (pluginManager != null) {
            pluginManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try
        {
            // A JSONException from the permission handling is logged and swallowed, so the app
            // keeps running.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions,
                    grantResults);
        }
        catch (JSONException e)
        {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }

    }

    /**
     * This class has no page id of its own, so getPageId events answer null and the view events
     * carry the text null; an override changes both.
     */
    public String getPageId() {
        return null;
    }
}
