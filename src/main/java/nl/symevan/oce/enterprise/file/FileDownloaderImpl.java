/*
 * Downloads a file over HTTP into a fixed app-private PDF file, opens it in an external viewer and
 * reports the outcome as app broadcasts. downloadFile queues a DownloadFile runnable on a
 * single-thread executor. That runnable deletes the previous temp file and then either requests
 * directly or first asks the login client for fresh tokens, whose listener queues the request back
 * onto the same executor. retrieveWithRequest sends the call with optional auth headers and
 * WebView cookies, writes the body to disk and launches a viewer through a content URI. The result
 * is FILE_DOWNLOADED on success, FILE_DOWNLOADED_FAILED on an error, or PDF_VIEWER_MISSING when no
 * viewer exists.
 */
package nl.symevan.oce.enterprise.file;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.symevan.oce.enterprise.CustomFileProvider;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.login.sdk.TokenRefreshListener;
import nl.symevan.oce.enterprise.login.sdk.exception.LoginException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloaderImpl implements FileDownloader {
	private final static String LOG_TAG = "FileDownloaderImpl";
	/**
	 * Broadcast actions announcing each download outcome; registerForFileCompletion subscribes a
	 * receiver to all three.
	 */
	static final String FILE_DOWNLOADED = "file_downloaded";
	static final String FILE_DOWNLOADED_FAILED = "file_downloaded_failed";
	static final String PDF_VIEWER_MISSING = "missing_pdf_viewer";
	private static final String APPLICATION_PDF = "application/pdf";
	private static final String TEMP_FILE_NAME = "temp_file_viewer";
	private static final String PERSON = "Person";
	private static final String ID_TOKEN = "id_token";
	private static final String AUTHORIZATION = "Authorization";
	private static final String X_OCE_CUST_TYPE = "X-OCE-CUST-TYPE";
	private static final String COOKIE = "Cookie";
	/**
	 * A single thread runs downloads one at a time in queue order, which matters because every
	 * download writes the same file path.
	 */
	private final ExecutorService mExecutor;
	private final Context mContext;
	private IntentFilter filterDownloaded = new IntentFilter(FILE_DOWNLOADED);
	private IntentFilter filterDownloadedFailed = new IntentFilter(FILE_DOWNLOADED_FAILED);
	private IntentFilter filterMissingPdf = new IntentFilter(PDF_VIEWER_MISSING);

	public FileDownloaderImpl(Context context) {
		// Keeps the application context so the downloader holds no activity; broadcasts, receiver
		// registration and the viewer launch all go through it.
		mContext = context.getApplicationContext();
		mExecutor = getExecutor();
	}

	/**
	 * Package-private factory, like getCall, getOutputStream and getUriForFile, so a subclass in
	 * this package can substitute it.
	 */
	ExecutorService getExecutor() {
		return Executors.newSingleThreadExecutor();
	}

	@Override
	public boolean downloadFile(String urlToFile, boolean addAuthHeaders) {
		mExecutor.execute(new DownloadFile(urlToFile, addAuthHeaders, this));
		return true;
	}

	/**
	 * A 2xx response creates or reuses the file, writes the body into it and returns whether a
	 * viewer was started. Any other status, for example 404, broadcasts failure and returns false.
	 * An IOException propagates to the caller, which broadcasts failure. The response is closed
	 * only after the body has been copied.
	 */
	boolean retrieveWithRequest(String url, File pdfToShow, String accessToken, String idToken) throws IOException {
		try (Response response = performRequest(url, accessToken, idToken)) {
			if (response.isSuccessful()) {
				if (pdfToShow.createNewFile()) {
					Log.d(LOG_TAG, "File created");
				} else {
					Log.d(LOG_TAG, "Using existing file");
				}
				saveInFile(response, pdfToShow);
				return openFile(pdfToShow);
			} else {
				notifyError();
				return false;
			}
		}
	}

	/**
	 * The read-permission flag lets the viewer open the content URI, and NEW_TASK is needed
	 * because the start comes from an application context. A missing viewer is reported to App
	 * Center, broadcast as PDF_VIEWER_MISSING and returned as false, so no success broadcast
	 * follows.
	 */
	boolean openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUriForFile(file, mContext.getPackageName()), APPLICATION_PDF);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Crashes.trackError(e);
			notifyPDFMissing();
			return false;
		}
	}

	private void notifyPDFMissing() {
		Intent intent = new Intent(PDF_VIEWER_MISSING);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The authority is the package name plus ".provider", for example a.b becomes a.b.provider.
	 */
	Uri getUriForFile(File file, String packageName) {
		return CustomFileProvider.getUriForFile(mContext, packageName + ".provider", file);
	}

	/**
	 * A new OkHttpClient is built for each request, and execute blocks, so this runs only on the
	 * executor thread.
	 */
	private Response performRequest(String url, String accessToken, String idToken) throws IOException {
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = generateRequest(url, accessToken, idToken);
		Call call = getCall(okHttpClient, request);
		return call.execute();
	}

	Call getCall(OkHttpClient okHttpClient, Request request) {
		return okHttpClient.newCall(request);
	}

	void notifyError() {
		Intent intent = new Intent(FILE_DOWNLOADED_FAILED);
		mContext.sendBroadcast(intent);
	}

	private void notifySuccess() {
		Intent intent = new Intent(FILE_DOWNLOADED);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void registerForFileCompletion(BroadcastReceiver receiver) {
		// One receiver is registered under three filters; the single unregisterReceiver call in
		// unRegisterForFileCompletion removes all three registrations.
		mContext.registerReceiver(receiver, filterDownloaded);
		mContext.registerReceiver(receiver, filterDownloadedFailed);
		mContext.registerReceiver(receiver, filterMissingPdf);
	}

	@Override
	public void unRegisterForFileCompletion(BroadcastReceiver receiver) {
		mContext.unregisterReceiver(receiver);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; fileSize is not used in the loop.
	 */
	private void readInputStream(final InputStream inputStream, final FileOutputStream fileOutputStream,
								 final long fileSize) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;

		while ((bytesRead = inputStream.read(buffer)) != -1) {
			fileOutputStream.write(buffer, 0, bytesRead);
		}

		fileOutputStream.flush();
	}

	private void saveInFile(Response response, final File pdfFile) throws IOException {
		// The FileOutputStream truncates any existing file, so a reused temp file holds only the
		// new body.
		try (FileOutputStream fileOutputStream = getOutputStream(pdfFile)) {
			readInputStream(response.body().byteStream(),
					fileOutputStream,
					response.body().contentLength());
		}
	}

	FileOutputStream getOutputStream(File pdfFile) throws FileNotFoundException {
		return new FileOutputStream(pdfFile);
	}

	/**
	 * Builds three headers, for example access token "abc" becomes Authorization "Bearer abc",
	 * id_token carries the raw ID token, and X-OCE-CUST-TYPE is always "Person".
	 */
	Map<String, String> getHeaders(String accessToken, String idToken) {
		Map<String, String> headers = new HashMap<>();
		headers.put(ID_TOKEN, idToken);
		headers.put(AUTHORIZATION, "Bearer " + accessToken);
		headers.put(X_OCE_CUST_TYPE, PERSON);
		return headers;
	}

	/**
	 * Takes the cookies that the WebView cookie store holds for the same URL, so a session set up
	 * there carries over to this request.
	 */
	private String getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager != null ? cookieManager.getCookie(url) : null;
	}

	private Request generateRequest(String url, String accessToken, String idToken) {
		Request.Builder builder = new Request.Builder().url(url);
		// Auth headers are added only when both tokens are non-null; the unauthenticated path
		// passes two nulls. header() replaces any earlier value of the same name.
		if (accessToken != null && idToken != null) {
			for (Map.Entry<String, String> entry : getHeaders(accessToken, idToken).entrySet()) {
				builder.header(entry.getKey(), entry.getValue());
			}
		}
		String cookie = getCookie(url);
		if (cookie != null) {
			builder.header(COOKIE, cookie);
		}
		return builder.build();
	}

	private String getFileName() {
		// The name is fixed, so each download replaces the previous file.
		return TEMP_FILE_NAME;
	}

	/**
	 * Links token renewal to one pending download by holding its target file and URL until new
	 * tokens arrive.
	 */
	static class FileDownloadTokenRefreshListener implements TokenRefreshListener {
		private final File mFile;
		private final String mUrl;
		private final FileDownloaderImpl mFileDownloader;

		FileDownloadTokenRefreshListener(File file, String url, FileDownloaderImpl fileDownloader) {
			mFile = file;
			mUrl = url;
			mFileDownloader = fileDownloader;
		}

		@Override
		public void onTokenRefreshed(String accessToken, String idToken) {
			// Moves the network and file work onto the downloader's executor, behind any download
			// queued there.
			mFileDownloader.mExecutor.execute(() -> requestAsync(accessToken, idToken));
		}

		@Override
		public void onTokenRefreshFailed(LoginException t) {
			// A failed renewal is reported the same way as a failed request.
			mFileDownloader.notifyError();
		}

		/**
		 * A false result means a failure or missing-viewer broadcast has already gone out, so it
		 * returns without also sending success.
		 */
		private void requestAsync(String accessToken, String idToken) {
			try {
				if (!mFileDownloader.retrieveWithRequest(mUrl,
						mFile,
						accessToken,
						idToken)) {
					return;
				}
			} catch (IOException e) {
				mFileDownloader.notifyError();
				return;
			}

			mFileDownloader.notifySuccess();
		}
	}

	static class DownloadFile implements Runnable {
		private final String mUrlToFile;
		private FileDownloaderImpl mFileDownloader;
		private boolean mAddAuthHeaders;

		DownloadFile(String urlToFile, boolean addAuthHeaders, FileDownloaderImpl fileDownloader) {
			mUrlToFile = urlToFile;
			mFileDownloader = fileDownloader;
			mAddAuthHeaders = addAuthHeaders;
		}

		@Override
		public void run() {
			// The old file is deleted before the new download. A failed delete is only logged,
			// because the later write truncates the file anyway.
			File pdfToShow = getFile(mFileDownloader.getFileName());
			if (pdfToShow.exists()) {
				if (!pdfToShow.delete()) {
					Log.d(LOG_TAG, "Temp viewer file cannot be deleted");
				}
			}
			// On the auth path, run returns as soon as the listener is handed over; the request
			// itself runs later from onTokenRefreshed.
			if (mAddAuthHeaders) {
				ServiceProvider.getLoginClient().getRenewToken(new FileDownloadTokenRefreshListener(pdfToShow, mUrlToFile, mFileDownloader), mFileDownloader.mContext);
			} else {
				// Same outcome handling as requestAsync, but done inline because no token refresh
				// is needed.
				try {
					if (!mFileDownloader.retrieveWithRequest(mUrlToFile,
							pdfToShow,
							null,
							null
					)) {
						return;
					}

				} catch (IOException e) {
					mFileDownloader.notifyError();
					return;
				}

				mFileDownloader.notifySuccess();
			}

		}

		File getFile(String filename) {
			// Resolves to the app's private files directory, for example
			// files/temp_file_viewer.pdf.
			String fileLocation = mFileDownloader.mContext.getFilesDir() + "/" + filename + ".pdf";
			return new File(fileLocation);

		}
	}


}
