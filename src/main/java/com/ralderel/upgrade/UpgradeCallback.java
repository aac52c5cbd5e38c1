/*
 * UI hooks the checker calls, always through its handler, to present results. The manual flag lets
 * an implementation treat user-started and periodic checks differently; showOptionalDialog is used
 * for forced updates and showDialog for optional ones.
 */
package com.ralderel.upgrade;

import android.content.DialogInterface;

public interface UpgradeCallback {
	void showToast(String text);

	void showDialog(String title, String message,
			DialogInterface.OnClickListener listener);

	void showTip(String tip, boolean manual);

	/**
	 * 询问升级
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            文本赘述
	 * @param listener
	 *            接口
	 */
	void showOptionalDialog(String title, String message,
			DialogInterface.OnClickListener listener);

	/**
	 * @param tip
	 *            文本赘述
	 * @param manual
	 *            是否手动检查
	 */
	void showOptionalTip(String tip, boolean manual);
}
