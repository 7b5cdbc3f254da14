/*
 * Starts asynchronous file downloads and subscribes a receiver to their outcome broadcasts.
 */
package nl.symevan.oce.enterprise.file;

import android.content.BroadcastReceiver;

public interface FileDownloader {
	boolean downloadFile(String urlToFile, boolean addAuthHeaders);
	void registerForFileCompletion(BroadcastReceiver receiver);
	void unRegisterForFileCompletion(BroadcastReceiver receiver);
}
