/*
 * Carries a title, message and listener to the callback's showOptionalDialog when the checker's
 * handler runs it; the checker takes this path for forced updates, whose listener downloads on any
 * button.
 */
package com.ralderel.upgrade;

import android.content.DialogInterface;

class ShowOptionalDialogTask implements Runnable {
	private final UpgradeChecker owner;
	private final String title;
	private final String message;
	private final DialogInterface.OnClickListener listener;

	ShowOptionalDialogTask(UpgradeChecker owner, String title, String message,
			DialogInterface.OnClickListener listener) {
		this.owner = owner;
		this.title = title;
		this.message = message;
		this.listener = listener;
	}

	@Override
	public void run() {
		owner.callback.showOptionalDialog(title, message, listener);
	}

}
