/*
 * Click listener that calls the owning BrowserView activity's onBackPressed, attached to each list
 * page's mask.
 */
package com.torletro.filemanager.browser;

import android.view.View;

class BackPressListener implements View.OnClickListener {
    BackPressListener(BrowserView parent) {
        this.browserView = parent;
    }
    @Override
    public void onClick(View view) {
        browserView.activity.onBackPressed();
    }
    final BrowserView browserView;
}
