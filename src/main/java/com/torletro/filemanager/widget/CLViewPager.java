/*
 * Adds an optional slide-in to ViewPager. The setters store a duration, an offset that also
 * switches sliding on, and an end callback. Every later addView then starts a horizontal
 * TranslateAnimation on the new child. clearAppearingAnimation switches sliding off but keeps the
 * stored values, so a later setAppearingOffset slides again with the old duration and callback.
 */
package com.torletro.filemanager.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Pager of the list mode's folder pages. While an appearing offset is set, every page added as a
 * child slides in from that offset to its place, and the end callback runs when the slide ends.
 */
public class CLViewPager extends ViewPager {
    /**
     * Starts at 0. With no duration set, a slide has no visible length but still runs the end
     * callback.
     */
    private int appearingDuration = 0;
    private float appearingOffset = 0;
    private boolean appearing = false;
    private Runnable appearingEndCallBack = null;

    public CLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppearingDuration(int ms) {
        appearingDuration = ms;
    }

    /**
     * Pages added from now on slide in from px to the right of their place.
     */
    public void setAppearingOffset(float px) {
        appearingOffset = px;
        appearing = true;
    }

    public void setAppearingEndCallBack(Runnable callBack) {
        appearingEndCallBack = callBack;
    }

    /**
     * Pages added from now on appear at once, and the end callback does not run for them.
     */
    public void clearAppearingAnimation() {
        appearing = false;
    }

    public void setCurrentPage(int index, boolean smoothScroll) {
        setCurrentItem(index, smoothScroll);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup routes addView(child, index) to this overload, so pages added by
        // BrowserPagerAdapter.instantiateItem pass through here.
        super.addView(child, index, params);
        if (appearing) {
            // Moves from appearingOffset px on x to 0; an offset of 300 starts the page 300 px to
            // the right of its place.
            Animation slideIn = new TranslateAnimation(appearingOffset, 0, 0, 0);
            slideIn.setDuration(appearingDuration);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The field is read when the slide ends, so a callback set during the slide is
                    // the one that runs.
                    if (appearingEndCallBack != null) {
                        appearingEndCallBack.run();
                    }
                }
            });
            child.startAnimation(slideIn);
        }
    }
}
