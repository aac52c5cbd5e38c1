/*
 * Runs a user-started upgrade check on a worker thread; any exception becomes a network-error tip
 * flagged as manual. Unlike UpgradeCheckTask, it never touches the checking flag.
 */
package com.ralderel.upgrade;

class ManualUpgradeCheckTask implements Runnable {
	private final UpgradeChecker owner;

	ManualUpgradeCheckTask(UpgradeChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			this.owner.checkUpgrade(true);
		} catch (Exception e) {
			this.owner
					.showOptionalTip(UpgradeChecker.getNetworkErrorMessage(), true);
			e.printStackTrace();
		}
	}

}
