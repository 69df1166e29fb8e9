/*
 * A bar that slides in when shown, vanishes at once when hidden and draws the child being pressed
 * above its siblings. Once laid out, each SingleLineTextView child gets a BottombarTouchListener
 * that writes touchedViewId; getChildDrawingOrder then moves that child to the end of the drawing
 * order. The visible flag gates show, hide and touch delivery.
 */
package com.torletro.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torletro.android.widget.SingleLineTextView;
import com.torletro.filemanager.HPF130219_01.R;

public class BrowserBottombar extends LinearLayout {
    private Animation showAnimation, hideAnimation;

    int touchedViewId = View.NO_ID;
    private boolean visible = false;

    public BrowserBottombar(Context context) {
        super(context);
        init(context);
    }

    public BrowserBottombar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserBottombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor the listener and animations are skipped.
        if (isInEditMode())
            return;

        getViewTreeObserver().addOnGlobalLayoutListener(new BottombarLayoutListener(this));
        // Without this the framework never asks getChildDrawingOrder, and the pressed child would
        // not be raised.
        setChildrenDrawingOrderEnabled(true);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_show_from_bottom);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_hide_to_bottom);
    }

    final void attachTouchListeners() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof SingleLineTextView) {
                child.setOnTouchListener(new BottombarTouchListener(this));
            }
        }
    }

    public void show() {
        // The visible flag makes show and hide idempotent: a repeated call does nothing and
        // restarts no animation.
        synchronized (this) {
            if (!visible) {
                visible = true;
                startAnimation(showAnimation);
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        synchronized (this) {
            if (visible) {
                visible = false;
                // Hiding drops any running show animation and removes the bar from layout at once.
                clearAnimation();
                setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowing() {
        return visible;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While hidden, no touch reaches any child.
        if (!visible) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Draws the pressed child last and shifts later ones down by one. With 4 children and the
     * pressed one at index 1, i = 0, 1, 2, 3 gives 0, 2, 3, 1. The search only looks at indices up
     * to i, so for i below the pressed index the order is unchanged; if the pressed child is
     * already last, nothing moves.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (touchedViewId != View.NO_ID) {
            int touchedViewIndex = -1;
            for (int j = 0; j <= i; ++j) {
                if (this.getChildAt(j).getId() == touchedViewId) {
                    touchedViewIndex = j;
                }
            }
            if (touchedViewIndex != -1 && touchedViewIndex != childCount - 1) {
                if (i == childCount - 1) {
                    i = touchedViewIndex;
                } else if (i >= touchedViewIndex) {
                    ++i;
                }
            }
        }
        return i;
    }
}
