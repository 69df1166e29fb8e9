/*
 * Answers whether the main screen may launch: canLaunch ignores the activity it is given and
 * always returns true.
 */
package com.torletro.filemanager.widget;

import android.app.Activity;

/**
 * Asked by the main screen before it builds its views. Nothing in the program says what would
 * stop a launch, so every launch goes on.
 */
public final class LaunchChecker {
    private LaunchChecker() {
    }

    public static boolean canLaunch(Activity activity) {
        return true;
    }
}
