/*
 * Receiver for DownloadManager completions that reacts only to the one download id it was built
 * with: it unregisters first, then asks DownloadManager for the file's content URI and opens an
 * install screen with read access granted.
 */
package com.ralderel.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the package installer when its own download completes, then unregisters itself.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
	private final long downloadId;

	DownloadCompleteReceiver(long downloadId) {
		this.downloadId = downloadId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Completions of other downloads, and intents with no id extra (read as -1), return early
		// without unregistering, so the receiver keeps waiting.
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
				|| intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
			return;
		// Unregistered before the URI check below, so a failed download also ends the listening.
		context.unregisterReceiver(this);
		DownloadManager mgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// null when the download failed
		Uri uri = mgr.getUriForDownloadedFile(downloadId);
		if (uri == null)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required because a receiver's context is not an activity; the read grant
		// lets the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
