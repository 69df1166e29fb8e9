/*
 * Clears FileUtils' shared popup reference on dismissal, so showPopupBelow can open another.
 */
package com.torletro.filemanager.Util;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	@Override
	public void onDismiss() {
		if (FileUtils.popupWindow != null) {
			FileUtils.popupWindow = null;
		}
	}
}
