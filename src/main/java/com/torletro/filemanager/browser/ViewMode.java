/*
 * Browser layouts; the mode chooses the pager's page-change flag and the thumbnail mode.
 */
package com.torletro.filemanager.browser;

public enum ViewMode {
   Grid,
   List
}
