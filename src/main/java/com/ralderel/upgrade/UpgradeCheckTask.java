/*
 * Runs the periodic check started by checkIfDue; errors become a non-manual network tip, and the
 * finally block always clears checking so the next checkIfDue can start again.
 */
package com.ralderel.upgrade;

class UpgradeCheckTask implements Runnable {
	private final UpgradeChecker owner;

	UpgradeCheckTask(UpgradeChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			this.owner.checkUpgrade(false);
		} catch (Exception e) {
			this.owner
					.showOptionalTip(UpgradeChecker.getNetworkErrorMessage(), false);
			e.printStackTrace();
		} finally {
			this.owner.checking = false;
		}
	}
}
