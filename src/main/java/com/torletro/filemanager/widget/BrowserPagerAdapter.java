/*
 * Keeps the folder pages in one list that drives the pager. addView appends a page and returns its
 * index, removeView takes a page out of both the list and the pager, and the PagerAdapter
 * callbacks read the same list. refresh, pauseThumbnails and resumeThumbnails reach each page's
 * file adapter through the page's tag.
 */
package com.torletro.filemanager.widget;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.filemanager.browser.FileListView;

import java.util.ArrayList;

/**
 * One page per folder level, newest last. Each page is added to the pager as the child at its own
 * index, so child index and page index agree, and its tag is its FileListView.
 */
public class BrowserPagerAdapter extends PagerAdapter {
    private final ArrayList<View> pages = new ArrayList<View>();

    public BrowserPagerAdapter(Activity activity) {
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Index of the newest page, -1 when there is none.
     */
    public int getCurrentIndex() {
        return pages.size() - 1;
    }

    public View getView(int index) {
        return pages.get(index);
    }

    /**
     * Appends the page and returns its index.
     */
    public int addView(View page) {
        pages.add(page);
        notifyDataSetChanged();
        // With two pages already held, the new page gets index 2.
        return pages.size() - 1;
    }

    public void removeView(CLViewPager pager, int index) {
        // remove(int) shifts later pages down by one, so index must be the page's position at the
        // time of the call.
        View page = pages.remove(index);
        // The view is taken off the pager here, rather than left for destroyItem.
        pager.removeView(page);
        notifyDataSetChanged();
    }

    /**
     * The slide-out animation of the page has ended: the page goes now.
     */
    public void onPageAnimationEnd(CLViewPager pager, int index) {
        removeView(pager, index);
    }

    public void refresh() {
        for (View page : pages) {
            ((FileListView) page.getTag()).getAdapter().notifyDataSetChanged();
        }
    }

    public void pauseThumbnails() {
        for (View page : pages) {
            ((FileListView) page.getTag()).getAdapter().pauseThumbnails();
        }
    }

    public void resumeThumbnails() {
        for (View page : pages) {
            ((FileListView) page.getTag()).getAdapter().resumeThumbnails();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page, position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A removed page is gone; every other page keeps its place.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
