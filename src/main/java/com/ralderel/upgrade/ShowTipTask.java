/*
 * Forwards a tip and the manual flag to the callback's showTip on the handler's thread; the
 * checker uses it when no update is needed.
 */
package com.ralderel.upgrade;

class ShowTipTask implements Runnable {
	private final UpgradeChecker owner;
	private final String text;
	private final boolean manual;

	ShowTipTask(UpgradeChecker owner, String text, boolean manual) {
		this.owner = owner;
		this.text = text;
		this.manual = manual;
	}

	@Override
	public void run() {
		this.owner.callback.showTip(text, manual);
	}

}
