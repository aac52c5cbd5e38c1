/*
 * Dialog click handler that, for any button pressed, dismisses the dialog and hands the stored
 * link to the checker's openLink.
 */
package com.ralderel.upgrade;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final UpgradeChecker owner;

	private final String url;

	DownloadConfirmListener(UpgradeChecker owner, String appLink) {
		this.owner = owner;
		this.url = appLink;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.openLink(url);
	}

}
