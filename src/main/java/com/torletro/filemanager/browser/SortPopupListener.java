/*
 * Callbacks that fire before the files are re-sorted and after the sort.
 */
package com.torletro.filemanager.browser;

public interface SortPopupListener {
    public void onSortRefresh(boolean reloadRequired);

    public void onSortApplied();
}
