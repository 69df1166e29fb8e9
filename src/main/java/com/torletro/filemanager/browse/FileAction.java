/*
 * Operations FileOperationTask can run; NONE matches no case in its execute switch, so nothing
 * runs.
 */
package com.torletro.filemanager.browse;

public enum FileAction {
    NONE(),
    COPY(),
    MOVE(),
    DELETE(),
    CALCULATE_SIZE()
}
