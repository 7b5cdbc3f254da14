/*
 * Each test goes from home through the tab's openUrl message to the in-app browser, fires its
 * download listener for a PDF, and starts the loading activity from the intent it records. The
 * three tests cover three outcomes: with a viewer installed the file is offered through a content
 * URI, with none a dialog appears, and on a 404 the screen closes without starting anything. The
 * server is started fresh on a free port before each test and stopped after it.
 */
package nl.symevan.oce.enterprise.file;

import static nl.symevan.oce.enterprise.Flows.fragment;
import static nl.symevan.oce.enterprise.Flows.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.symevan.oce.enterprise.Flows;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.Screens;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.tabs.MyProductsFragment;
import stubservers.ContentServer;

/** PDF links in the in-app browser: downloaded without auth from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    private final ContentServer server = new ContentServer(null);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URLs below are built from baseUrl().
        server.start(0);
        // Clears the cached provider roots so that the content URI points into this test's files
        // dir.
        Flows.forgetFileProviderRoots();
        // Makes startActivity throw when no app handles the intent, so the no-viewer case behaves
        // as it would on a device.
        shadowOf(app).checkActivities(true);
        // The dialog title assertion expects the English text, so the stored language is set to
        // "en".
        ServiceProvider.getSettings().setString("language", "en", app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A PDF link followed in WebViewActivity (page opened from a tab) starts LoadPDFActivity. */
    private Activity download(String path) throws InterruptedException {
        Activity home = Flows.home();
        post(fragment(home, MyProductsFragment.class), "openUrl", server.baseUrl() + "/bills");
        Activity page = Screens.start(shadowOf(home).getNextStartedActivity());
        // Reports a PDF download to the browser's web view, as the WebView would, with a content
        // length of 0.
        shadowOf((WebView) page.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart(server.baseUrl() + path, "agent", "attachment", "application/pdf", 0);
        Intent load = shadowOf(page).getNextStartedActivity();
        // The default passed here is true, so the check passes only if the extra is explicitly
        // false.
        assertFalse(load.getBooleanExtra(LoadPDFActivity.ADD_AUTH_HEADERS, true));
        Activity loading = Screens.start(load);
        // await polls up to 500 times at 10 ms, about 5 s, and returns quietly on timeout, so the
        // asserts that follow are what report a hang.
        Flows.await(() -> loading.isFinishing() || Flows.dialog() != null);
        Flows.await(() -> !server.requests().isEmpty()); // the stand-in logs a hit after answering it
        return loading;
    }

    @Test
    public void downloadedPdfIsOfferedToViewer() throws Exception {
        ComponentName viewer = Flows.installPdfViewer();

        Activity loading = download("/bills/2024-01.pdf");
        assertTrue(loading.isFinishing());
        assertEquals(200, server.requests().get(0).status());
        assertNull(server.requests().get(0).authorization());
        // The viewer intent is read from the application's record of started activities.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("content://nl.symevan.oce.enterprise.provider/files/temp_file_viewer.pdf", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must hold exactly the bytes the server sends for that path.
        assertArrayEquals(ContentServer.pdf("Document /bills/2024-01.pdf"),
                Files.readAllBytes(new File(app.getFilesDir(), "temp_file_viewer.pdf").toPath()));
    }

    @Test
    public void missingViewerShowsDialog() throws Exception {
        Activity loading = download("/bills/2024-02.pdf");
        Dialog dialog = Flows.dialog();
        assertEquals("No PDF viewer", ((TextView) dialog.findViewById(R.id.dialog_error_title)).getText().toString());
        // The dialog keeps the loading screen open until its positive button is clicked.
        assertFalse(loading.isFinishing());
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void failedDownloadClosesScreen() throws Exception {
        assertTrue(download("/bills/missing").isFinishing());
        assertEquals(404, server.requests().get(0).status());
        // After a 404, no viewer intent may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
