/*
 * Runnable posted to the checker's handler so that the callback's showDialog runs on the handler's
 * thread rather than the network thread; it only carries the title, message and listener captured
 * at construction.
 */
package com.ralderel.upgrade;

import android.content.DialogInterface;

class ShowDialogTask implements Runnable {
	private final UpgradeChecker owner;
	private final String title;
	private final String message;
	private final DialogInterface.OnClickListener listener;

	ShowDialogTask(UpgradeChecker owner, String title, String message,
			DialogInterface.OnClickListener listener) {
		this.owner = owner;
		this.title = title;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void run() {
		owner.callback.showDialog(title, message, listener);
	}

}
