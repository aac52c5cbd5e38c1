/*
 * Delivers a toast text to the callback's showToast on the checker's handler thread, for example
 * when a download starts.
 */
package com.ralderel.upgrade;

class ShowToastTask implements Runnable {
	private final UpgradeChecker owner;
	private final String text;

	ShowToastTask(UpgradeChecker owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		owner.callback.showToast(text);
	}
}
