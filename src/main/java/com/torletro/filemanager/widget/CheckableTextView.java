/*
 * A TextView with its own checked flag, exposed as the platform's state_checked drawable state, so
 * state-list text colors and backgrounds follow setChecked and toggle.
 */
package com.torletro.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CheckableTextView extends TextView implements Checkable {
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private boolean checked = false;

    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot asked for here is where mergeDrawableStates puts state_checked when
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Makes the view call onCreateDrawableState again, so the new flag shows immediately, even
        // if the value did not change.
        this.refreshDrawableState();
    }

    @Override
    public void toggle() {
        this.setChecked(!this.isChecked());
    }
}
