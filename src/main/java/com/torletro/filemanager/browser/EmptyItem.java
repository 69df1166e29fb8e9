/*
 * Empty type that FileListView holds as the placeholder for positions without a file item.
 */
package com.torletro.filemanager.browser;

public class EmptyItem {}
