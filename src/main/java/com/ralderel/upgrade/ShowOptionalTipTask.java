/*
 * Forwards a tip text and the manual flag to the callback's showOptionalTip once the checker's
 * handler runs it; used for network and server errors.
 */
package com.ralderel.upgrade;

class ShowOptionalTipTask implements Runnable {
	private final UpgradeChecker owner;
	private final String text;
	private final boolean manual;

	ShowOptionalTipTask(UpgradeChecker owner, String text, boolean manual) {
		this.owner = owner;
		this.text = text;
		this.manual = manual;
	}

	@Override
	public void run() {
		this.owner.callback.showOptionalTip(text, manual);
	}

}
