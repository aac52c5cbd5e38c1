/*
 * Handles the optional-update dialog: the positive button dismisses it and opens the link through
 * the checker, the negative button only dismisses, and any other button is ignored without
 * dismissing.
 */
package com.ralderel.upgrade;

import android.content.DialogInterface;

class UpgradeChoiceListener implements DialogInterface.OnClickListener {
	final UpgradeChecker owner;
	final String url;

	UpgradeChoiceListener(UpgradeChecker owner, String appLink) {
		this.owner = owner;
		this.url = appLink;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			owner.openLink(url);
		} else if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.dismiss();
	}
}
