/*
 * Shows a loading screen while a file downloads. onCreate starts the download from the URL extra.
 * onResume registers a receiver with the downloader, and the receiver closes the screen when the
 * download finishes or fails, or shows a dialog if no PDF viewer is installed. The receiver is
 * registered only while the activity is in the foreground.
 */
package nl.symevan.oce.enterprise.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.errors.ErrorsDialogFragment;

public class LoadPDFActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; a missing auth flag defaults to false.
     */
    public static final String URL = "url";
    public static final String ADD_AUTH_HEADERS = "addAuthHeaders";

    private FileDownloader mFileDownloader;
    private LocalBroadcastReceiver mFileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_pdf);

        String url = getIntent().getStringExtra(URL);
        boolean addAuthHeaders = getIntent().getBooleanExtra(ADD_AUTH_HEADERS, false);
        mFileDownloader = ServiceProvider.getFileDownloader();
        // The download starts here, before the receiver is registered in onResume.
        mFileDownloader.downloadFile(url, addAuthHeaders);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFileListener = new LocalBroadcastReceiver();
        mFileDownloader.registerForFileCompletion(mFileListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFileDownloader.unRegisterForFileCompletion(mFileListener);
        // Leaving the foreground always ends this screen, so it does not stay open waiting for the
        // download.
        finish();
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("file_downloaded".equals(action) || "file_downloaded_failed".equals(action)) {
                finish();
            } else if ("missing_pdf_viewer".equals(action)) {
                ErrorsDialogFragment.showNoPDFViewerDialog(getSupportFragmentManager());
            }
        }
    }
}
