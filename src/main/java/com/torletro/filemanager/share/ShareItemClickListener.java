/*
 * Forwards a tap on a share-list row to SharePopup.sendTo, using the row position to pick the
 * matching target, then dismisses the popup through FileUtils.
 */
package com.torletro.filemanager.share;

import android.view.View;
import android.widget.AdapterView;

import com.torletro.filemanager.Util.FileUtils;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final SharePopup popup;

	ShareItemClickListener(SharePopup popup) {
		this.popup = popup;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popup.sendTo(popup.targets.get(position).packageName, popup.targets.get(position).className, popup.mimeType, popup.urls);
		FileUtils.dismissPopup();
    }
};
