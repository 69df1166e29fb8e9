/*
 * Declares two selection-mode constants with no behaviour of their own.
 */
package com.torletro.filemanager.widget;

/**
 * Selection modes of HorizontalListView. Both keep at most one position selected.
 */
public enum ChoiceMode {
    SINGLE, SINGLE_SELECT
}
