/*
 * Waits for the browse view to be attached, then queues a list refresh on that view. The refresh
 * runs from the view's message queue, and detaching does nothing.
 */
package com.torletro.filemanager.browser;

import android.view.View;

/**
 * Posts a {@link ListRefreshRunnable} to the view once it is attached to a window.
 */
class BrowseViewAttachListener implements View.OnAttachStateChangeListener
{
    BrowseViewAttachListener(FileBrowser parent){
        owner = parent;
    }

    @Override
    public void onViewAttachedToWindow(View view)
    {
        // Posting defers the refresh to the view's message queue, so it runs after attachment
        // completes.
        view.post(new ListRefreshRunnable(this));
    }

    @Override
    public void onViewDetachedFromWindow(View view)
    {
    }
    /**
     * ListRefreshRunnable reaches the browser through this field of the listener it is given.
     */
    final FileBrowser owner;
}
