/*
 * Drives two presentations of the same file list: a horizontal grid, and a pager that stacks one
 * list page per opened browser. viewType decides which one the query methods (checked items,
 * children, item lookup) read from, while selection changes are written to both. addNewBrowser and
 * addView push a new list page and removeBrowser and removeView pop the last one; helper listeners
 * built with this instance share the busy and listAnimating flags and the current page fields.
 * setFileBrowser rebuilds the pager from scratch, and listeners set through setOnItemClickListener
 * reach each list page created afterwards.
 */
package com.torletro.filemanager.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.android.widget.HorizontalGridView;
import com.torletro.android.widget.OnItemClickListener;
import com.torletro.android.widget.OnItemLongClickListener;
import com.torletro.filemanager.HPF130219_01.R;
import com.torletro.filemanager.browse.StorageBrowser;
import com.torletro.filemanager.browse.FileItem;
import com.torletro.filemanager.browse.StorageType;
import com.torletro.filemanager.widget.BrowserPagerAdapter;
import com.torletro.filemanager.widget.CLViewPager;

/**
 * Layout and relationships of the ListView and the GridView
 */
public class BrowserView {
    /**
     * Package-private so the helper listeners, such as BackPressListener, can reach the activity.
     */
    Activity activity;
    /**
     * Starts in grid mode and is changed only by toggleListGrid; every query method branches on
     * it.
     */
    ViewMode viewType = ViewMode.Grid;
    // view root
    private ViewGroup parentView;
    /**
     * Holds the pager. It is shown in list mode, and setVisibility never sets it to GONE, only
     * INVISIBLE.
     */
    private ViewGroup pagerViewRoot;
    // grid view
    private HorizontalGridView gridView = null;
    /**
     * One grid adapter is shared by all browsers; setFileList swaps in whichever browser is
     * current.
     */
    FileGridAdapter gridAdapter; //view is in the parent view
    // ListView
    private FileListView listView = null;
    /**
     * Root view of the current page. It carries its FileListView as its tag, which getListViewAt
     * and removeBrowser rely on.
     */
    private ViewGroup listViewRoot;
    // View Pager
    CLViewPager viewPager; //view is in the parent view root
    /**
     * Replaced by a new, empty adapter each time initViewPager runs.
     */
    BrowserPagerAdapter pagerAdapter = null;
    // Layout and events
    private StorageBrowser fileBrowser;
    LayoutInflater inflater = null;
    /**
     * Only one slide-out runs at a time: removeView resets the old animation before it creates a
     * new one, and resetViewPager cancels one still running.
     */
    private Animation slideOutAnim = null;
    /**
     * The last runnable posted by updateArrowPosition.
     */
    Runnable arrowRunnable = null;
    private StorageType loadThumbnailType = StorageType.LOCAL;
    /**
     * Derived in setLoadThumbnailType and pushed to the grid adapter.
     */
    boolean placeholdersOnly = true;
    /**
     * True while a newly added list page is sliding in. addView sets it, and addView or
     * refreshLayout clears it.
     */
    Boolean listAnimating = false;
    Integer arrowIndex = 0;
    /**
     * Width used for every 60% measure: page margin, narrow list width and slide distance.
     */
    private int screenWidth = 0;
    /**
     * Cached so that setChoiceMode touches the views only when the mode actually changes.
     */
    int choiceMode = AbsListView.CHOICE_MODE_NONE;
    /**
     * Set true when an animated page add or remove starts; read through isBusy.
     */
    private Boolean busy = false;
    // listeners
    AdapterView.OnItemClickListener itemClickListener = null;
    AdapterView.OnItemLongClickListener itemLongClickListener = null;
    View.OnClickListener maskClickListener = new BackPressListener(this);

    /**
     * One shared row renderer, given to every list page through setRowListener.
     */
    RowViewProvider listViewCallback = new FileRowRenderer(this);
    static final String TAG = BrowserView.class.getSimpleName();

    /**
     * The context must be an Activity or the cast throws. screenWidth is computed before
     * initViewPager because the page margin is derived from it. The grid and list are built while
     * fileBrowser is still null, and setFileBrowser supplies it later.
     */
    public BrowserView(Context context, ViewGroup parentView) {
        Log.d(TAG, "BrowserView create");
        this.activity = (Activity) context;
        this.parentView = parentView;

        inflater = activity.getLayoutInflater();

        // getDimension returns a float and the compound -= narrows the result back to int; e.g. a
        // width of 1080 and a margin of 360 give 720.
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenWidth -= activity.getResources().getDimension(R.dimen.viewpager_reverse_pagemargin);
        this.screenWidth = screenWidth;

        this.initViewPager();
        this.initGridView();
        this.initListView();
    }

    /**
     * called when the device rotates to resize the screen width
     */
    public void refreshLayout() {
        // Portrait uses the full display width, while landscape subtracts the reverse page margin,
        // the same way the constructor does.
        int mOrientation = activity.getResources().getConfiguration().orientation;
        // Drops any pending slide-in and its flag so that the rebuilt pager is not left half
        // animated.
        viewPager.clearAppearingAnimation();
        synchronized (listAnimating) {
            listAnimating = false;
        }
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        } else {
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            screenWidth -= activity.getResources().getDimension(R.dimen.viewpager_reverse_pagemargin);
        }
        if (viewPager != null) {
            // A negative margin makes neighbouring pages overlap; e.g. screenWidth 720 gives a
            // margin of -432.
            viewPager.setPageMargin((int)(-0.6f * screenWidth));
            // Resetting the adapter makes the pager lay its pages out again with the new margin.
            this.refreshViewPager();
        }
    }

    /**
     * Grid mode passes the value straight to the grid; list mode applies it to the pager root,
     * turning GONE into INVISIBLE.
     */
    public void setVisibility(int visibility) {
        Log.d(TAG, "setVisibility " + visibility);
        if (viewType == ViewMode.Grid) {
            gridView.setVisibility(visibility);
        } else {
            if (visibility == View.GONE) {
                visibility = View.INVISIBLE;
            }
            pagerViewRoot.setVisibility(visibility);
        }
    }

    /**
     * Writes to both the grid and the current list so their selections stay in step whichever one
     * is shown.
     */
    public void setItemChecked(int position, boolean value) {
        Log.d(TAG, "setItemChecked " + position + " " + value);
        gridView.setItemChecked(position, value);
        listView.getListView().setItemChecked(position, value);
    }

    public View getChildAt(int position) {
        Log.d(TAG, "getChildAt " + position + " " + (viewType == ViewMode.Grid));
        return (viewType == ViewMode.Grid) ? gridView.getChildAt(position) : listView.getListView().getChildAt(position);
    }

    /**
     * Refreshes the grid, the current list and the page before the last, whose rows may show the
     * same data.
     */
    public void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        if (gridAdapter == null)
			Log.d(TAG, "notifyDataSetChanged: mGridViewAdapter==null");
        gridAdapter.notifyDataSetChanged();
        if (listView == null)
			Log.d(TAG, "notifyDataSetChanged: mCLListView==null");
        listView.getAdapter().notifyDataSetChanged();
        if (viewPager == null)
			Log.d(TAG, "notifyDataSetChanged: mCLViewPager==null");
        // childCount - 2 is the page below the top one; with a single page it is -1, getChildAt
        // returns null and the refresh is skipped.
        FileListView fileListView = getListViewAt(viewPager.getChildCount() - 2);
        if (fileListView != null) fileListView.getAdapter().notifyDataSetChanged();
    }

    public int getCheckedItemCount() {
        Log.d(TAG, "getCheckedItemCount");
        return (viewType == ViewMode.Grid) ?
                gridView.getCheckedItemCount() :
                listView.getListView().getCheckedItemCount();
    }

    public boolean isItemChecked(int position) {
        Log.d(TAG, "isItemChecked " + position + " " + (viewType == ViewMode.Grid));
        return (viewType == ViewMode.Grid) ?
                gridView.isItemChecked(position) :
                listView.getListView().isItemChecked(position);
    }

    public FileItem getItemAtPosition(int position) {
        Log.d(TAG, "getItemAtPosition " + position);
        return (viewType == ViewMode.Grid) ?
                (FileItem) gridView.getItemAtPosition(position) :
                (FileItem) listView.getListView().getItemAtPosition(position);
    }

    public void requestLayout() {
        Log.d(TAG, "requestLayout");
        if (viewType == ViewMode.Grid) {
            gridView.requestLayout();
        } else {
            listView.getListView().requestLayout();
        }
    }

    /**
     * Clears the grid and the current list together, matching setItemChecked.
     */
    public void clearChoices() {
        Log.d(TAG, "clearChoices");
        gridView.clearChoices();
        listView.getListView().clearChoices();
    }

    public void setArrowIndex(int Index) {
        Log.d(TAG, "setArrowIndex " + Index);
        arrowIndex++;
        listView.getListView().setTag(Index);
    }

    public int getChildCount() {
        Log.d(TAG, "getChildCount " + (viewType == ViewMode.Grid));
        return (viewType == ViewMode.Grid) ? gridView.getChildCount() : listView.getListView().getChildCount();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        Log.d(TAG, "getCheckedItemPositions");
        return (viewType == ViewMode.Grid) ? gridView.getCheckedItemPositions() : listView.getListView().getCheckedItemPositions();
    }

    /**
     * Both bounds are inclusive; e.g. (0, 3, 3) is true and (0, 3, 4) is false.
     */
    final boolean isInRange(int min, int max, int value) {
        if (value <= max && value >= min) return true;
        else return false;
    }

    /**
     * multiple narrows the page's list container to 60% of screenWidth (720 gives 432) so the next
     * page can show beside it; otherwise it fills the parent.
     */
    void resizeListViewWidth(View rootView, boolean multiple) {
        Log.d(TAG, "resizeListViewWidth " + multiple);
        RelativeLayout.LayoutParams listViewParentParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.list_view_parent).getLayoutParams();
        if (multiple) {
            listViewParentParams.width = (int) (0.6f * screenWidth);
        } else {
            listViewParentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rootView.findViewById(R.id.list_view_parent).setLayoutParams(listViewParentParams);
    }

    /**
     * Negative indexes are ignored, which lets callers pass count - 3 without checking it. yesno
     * true makes the mask transparent and false makes it opaque white.
     */
    final void setPageMask(int index, boolean yesno) {
        if (index < 0) {
            return;
        }
        Log.d(TAG, "showHidePageAt " + index + " " + yesno);
        ViewGroup view = (ViewGroup) viewPager.getChildAt(index);
        view.findViewById(R.id.list_view_mask).setBackgroundColor((yesno) ? 0x00000000 : 0xFFFFFFFF);
    }

    void setBusy(boolean newbusy) {
        Log.d(TAG, "setBusy " + newbusy);
        synchronized(busy){ busy = newbusy; }
    }

    /**
     * Index 0 has no previous page to take a scroll position from, so only pages from 1 upward get
     * an arrow.
     */
    final void updateArrowPosition(int index) {
        if (index < 1) return;

        Log.d(TAG, "updateArrowPosition");

        View pageView = viewPager.getChildAt(index);
        if (pageView == null) {
            Log.e(TAG, "Cannot get Child At " + index);
            return;
        }
        RelativeLayout nextArrowRoot = (RelativeLayout) pageView.findViewById(R.id.next_page_arrow_root);
        nextArrowRoot.setVisibility(View.VISIBLE);

        RelativeLayout nextArrow = (RelativeLayout) nextArrowRoot.findViewById(R.id.next_page_arrow);
        // The arrow on page index reflects the list of the page before it.
        FileListView previousListView2 = getListViewAt(index - 1);
        if (previousListView2 == null) {
            Log.e(TAG, "Cannot get CLListView At " + (index - 1));
            return;
        }
        ListView previousListView = previousListView2.getListView();

        if (previousListView == null) {
            Log.e(TAG, "previousListView is null");
            return;
        }
        arrowRunnable = new ScrollPositionRestorer(this, previousListView, nextArrow);
        // Posting delays the restorer until the previous list has been laid out, so its scroll
        // position can be read.
        previousListView.post(arrowRunnable);
    }

    /**
     * Returns the FileListView tagged on the pager child, or null when no child exists at that
     * index.
     */
    private FileListView getListViewAt(int index) {
        Log.d(TAG, "getCLListViewAt " + index);

        ViewGroup view = (ViewGroup) viewPager.getChildAt(index);
        return (view == null) ? null : (FileListView) view.getTag();
    }

    private void refreshViewPager() {
        Log.d(TAG, "refreshViewPager");

        if (viewPager == null) {
            Log.d(TAG, "refreshViewPager fail: mCLViewPager is null");
        } else {
            //hack: the view pager only refresh after modifying the adapter
            viewPager.setAdapter(null);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Runs from the constructor and from resetViewPager. Each run installs a new, empty adapter,
     * so existing pages are dropped.
     */
    private void initViewPager() {
        Log.d(TAG, "initViewPager");

        pagerViewRoot = (ViewGroup) parentView.findViewById(R.id.pager_view_root);
        viewPager = (CLViewPager) pagerViewRoot.findViewById(R.id.pager_view);
        pagerAdapter = new BrowserPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);
        // Avoid destroying after page changes
        viewPager.setOffscreenPageLimit(100);
        // Uses the screenWidth already computed by the caller; see the worked margin in
        // refreshLayout.
        viewPager.setPageMargin((int)(-0.6f * screenWidth));
        viewPager.setAppearingDuration(200);
        // Both listeners receive this instance so they can read and update the busy and animation
        // state.
        viewPager.setOnPageChangeListener(new PagerScrollListener(this));
        viewPager.setAppearingEndCallBack(new AppearingEndTask(this));
        viewPager.setFocusable(false);
    }

    private void initGridView() {
        Log.d(TAG, "initGridView");

        gridView = (HorizontalGridView) parentView.findViewById(R.id.grid_view);
        // fileBrowser can still be null here. setFileBrowser and addNewBrowser hand the adapter
        // the real list later.
        gridAdapter = new FileGridAdapter(activity, getFileBrowser());
        gridView.setAdapter(gridAdapter);

        // The scroll listener also receives this instance and shares its state.
        gridView.setOnScrollListener(new GridScrollStateListener(this));
    }

    /**
     * Each call builds a new page root and FileListView and makes them current. The old ones stay
     * reachable only through the pager.
     */
    private void initListView() {
        Log.d(TAG, "initListView");

        // Inflated without attaching, because the pager adds the root later through addView.
        listViewRoot = (ViewGroup) inflater.inflate(R.layout.view_list, null, false);
        listView = new FileListView(activity, listViewRoot, getFileBrowser(), R.id.list_view);
        // The tag lets getListViewAt and removeBrowser get the list back from a pager child.
        listViewRoot.setTag(listView);

        listView.setRowListener(listViewCallback);
        // Uses the stored listeners, which are still null until setOnItemClickListener or
        // setOnItemLongClickListener has run.
        listView.getListView().setOnItemClickListener(itemClickListener);
        listView.getListView().setOnItemLongClickListener(itemLongClickListener);
        listView.getListView().setFocusable(false);

        listView.setThumbnailType(loadThumbnailType);
        // Tapping the mask of a covered page acts as back.
        listViewRoot.findViewById(R.id.list_view_mask).setOnClickListener(maskClickListener);
    }

    /**
     * The listener must also implement AdapterView.OnItemClickListener or the cast throws. Only
     * the current list is updated now; later pages take the stored field.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        Log.d(TAG, "setOnItemClickListener");

        gridView.setOnItemClickListener(listener);
        itemClickListener = (AdapterView.OnItemClickListener) listener;
        listView.getListView().setOnItemClickListener(itemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        Log.d(TAG, "setOnItemLongClickListener");

        gridView.setOnItemLongClickListener(listener);
        itemLongClickListener = (AdapterView.OnItemLongClickListener) listener;
        listView.getListView().setOnItemLongClickListener(itemLongClickListener);
    }

    public void setLoadThumbnailType(StorageType type) {
        Log.d(TAG, "setLoadThumbnailType " + type);

        // Only placeholders are shown for types outside this list. LOCAL or GOOGLE gives false,
        // and any other type gives true.
        placeholdersOnly = (type != StorageType.LOCAL &&
                type != StorageType.SDCARD &&
                type != StorageType.USB &&
                type != StorageType.BOX &&
                type != StorageType.GOOGLE &&
                type != StorageType.SHAREDFOLDER);

        // The grid gets the new type at once, and list pages get it when initListView next runs.
        loadThumbnailType = type;
        gridAdapter.setThumbnailType(loadThumbnailType);
        gridAdapter.setPlaceholdersOnly(placeholdersOnly);
    }

    /**
     * fb must not be null, since the log line calls getCount on it. The grid and the current list
     * switch to it, and the pager is rebuilt empty.
     */
    public void setFileBrowser(StorageBrowser fb) {
        Log.d(TAG, "setFileBrowser " + fb.getCount());

        fileBrowser = fb;
        gridAdapter.setFileList(fileBrowser);
        listView.setBrowser(fileBrowser);
        resetViewPager();
    }

    /**
     * null hides both search bars and restores the empty-directory text. Otherwise the query is
     * shown in the activity bar and in the current page bar, but the activity bar stays visible
     * only in grid mode.
     */
    public void showSearchResult(String result) {
        if (result == null) {
            ((RelativeLayout) activity.findViewById(R.id.layout_topbar_search)).setVisibility(View.GONE);
            listViewRoot.findViewById(R.id.layout_topbar_search).setVisibility(View.GONE);
            showEmptyText(false);
        } else {
            showEmptyText(true);
            ((TextView) activity.findViewById(R.id.textview_search_result)).setText(activity.getResources().getString(R.string.Search_result, result));
            ((TextView) listViewRoot.findViewById(R.id.textview_search_result)).setText(activity.getResources().getString(R.string.Search_result, result));

            if (viewType == ViewMode.Grid) {
                ((RelativeLayout) activity.findViewById(R.id.layout_topbar_search)).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) activity.findViewById(R.id.layout_topbar_search)).setVisibility(View.GONE);
            }
            listViewRoot.findViewById(R.id.layout_topbar_search).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the grid hides the pager as INVISIBLE, while showing the list removes the grid as
     * GONE.
     */
    public void toggleListGrid(boolean isGrid) {
        Log.d(TAG, "toggleListGrid " + isGrid);

        if (isGrid) {
            gridView.setVisibility(View.VISIBLE);
            pagerViewRoot.setVisibility(View.INVISIBLE);
            if (viewType != ViewMode.Grid) {
                viewType = ViewMode.Grid;
            }
        } else {
            gridView.setVisibility(View.GONE);
            pagerViewRoot.setVisibility(View.VISIBLE);
            if (viewType != ViewMode.List) {
                viewType = ViewMode.List;
            }
        }
    }

    /**
     * Cancels a running slide-out first so its end listener does not act on pages of the pager
     * being rebuilt.
     */
    public void resetViewPager() {
        Log.d(TAG, "resetViewPager");

        if (slideOutAnim != null && !slideOutAnim.hasEnded()) {
            Log.d(TAG, "cancel SlideOutAnim");
            slideOutAnim.cancel();
        }
        initViewPager();
    }

    public void setChoiceMode(int choiceMode) {
        if (this.choiceMode != choiceMode){
            Log.d(TAG, "setChoiceMode " + choiceMode);
            this.choiceMode = choiceMode;
            gridView.setChoiceMode(choiceMode);
            gridAdapter.setCheckMode(choiceMode);
            listView.getListView().setChoiceMode(choiceMode);
        }
    }

    /**
     * The page two below the removed one becomes current, clamped at 0; e.g. removing page 3
     * selects page 1, and removing page 1 selects page 0.
     */
    public void removeView(int pageIndex, boolean closePage) {
        Log.d(TAG, "removeView " + pageIndex + " " + closePage);
        int nextIndex;
        if (pageIndex - 2 < 0) {
            nextIndex = 0;
        } else {
            nextIndex = pageIndex - 2;
        }
        // A closing page in list mode slides right by 60% of the width and is removed by
        // AnimationEndListener when it ends; otherwise it is removed at once.
        if (closePage && viewType == ViewMode.List) {
            if (slideOutAnim != null) slideOutAnim.reset();
            slideOutAnim = new TranslateAnimation(0, 0.6f * screenWidth, 0, 0);
            slideOutAnim.setAnimationListener(new AnimationEndListener(this, pageIndex, nextIndex));
            // Marks the view busy until the end listener finishes the removal.
            setBusy(true);
            slideOutAnim.setDuration(200);
            slideOutAnim.setRepeatCount(0);
            viewPager.getChildAt(pageIndex).setAnimation(slideOutAnim);
            slideOutAnim.startNow();//Starts the animation immediately.
        } else {
            if (viewType == ViewMode.List) {
                // The page switch is animated only in list mode, where the pager is visible.
                viewPager.setCurrentPage(nextIndex, true);
            } else {
                viewPager.setCurrentPage(nextIndex, false);
            }
            pagerAdapter.removeView(this.viewPager, pageIndex);
        }
    }

    /**
     * Makes fb current: the old page is disabled and masked in grid mode, a new page is pushed,
     * and the grid shows fb.
     */
    public void addNewBrowser(StorageBrowser fb) {
        Log.d(TAG, "addNewBrowser");

        fileBrowser = fb;
        listView.getListView().setEnabled(false);
        if (viewType != ViewMode.List) {
            listViewRoot.findViewById(R.id.list_view_mask).setVisibility(View.VISIBLE);
        }
        // The old root is widened back to full width before initListView replaces the listViewRoot
        // field.
        if (pagerAdapter.getPageCount() >= 1) //resize
        {
            resizeListViewWidth(listViewRoot, false);
        }
        initListView();
        // A page already exists, so the new one is added as a slide-in overlapping it.
        if (pagerAdapter.getPageCount() >= 1) {
            addView(listViewRoot, true);
        } else {
            addView(listViewRoot, false);
        }
        gridAdapter.setFileList(fileBrowser);
    }

    /**
     * Only the empty text of the mode being shown changes: the grid text lives in the activity
     * layout and the list text in the current page.
     */
    public void showEmptyText(boolean isSearch) {
        Log.d(TAG, "showEmptyText " + isSearch);
        if (isSearch) {
            if (viewType == ViewMode.Grid) {
                ((TextView) activity.findViewById(R.id.layout_gridview_nofile)).setText(R.string.No_search_result);
            } else {
                ((TextView) listViewRoot.findViewById(R.id.layout_listview_nofile)).setText(R.string.No_search_result);
            }
        } else if (viewType == ViewMode.Grid) {
            ((TextView) activity.findViewById(R.id.layout_gridview_nofile)).setText(R.string.Directory_is_empty);
        } else {
            ((TextView) listViewRoot.findViewById(R.id.layout_listview_nofile)).setText(R.string.Directory_is_empty);
        }
    }

    /**
     * Both empty texts change together, whichever mode is active.
     */
    public void showHideEmptyText(boolean show) {
        Log.d(TAG, "showHideEmptyText " + show);
        if (show) {
            activity.findViewById(R.id.layout_gridview_nofile).setVisibility(View.VISIBLE);
            listViewRoot.findViewById(R.id.layout_listview_nofile).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.layout_gridview_nofile).setVisibility(View.GONE);
            listViewRoot.findViewById(R.id.layout_listview_nofile).setVisibility(View.GONE);
        }
    }

    /**
     * In list mode, an added page that is not the first slides in from 60% of the width and marks
     * the view busy; every other add clears the appearing animation.
     */
    public void addView(View childView, boolean isMultiple) {
        Log.d(TAG, "addView " + isMultiple);
        if (isMultiple && viewType == ViewMode.List) {
            setBusy(true);
            viewPager.setAppearingOffset(0.6f * screenWidth); //set appearing animation
            synchronized(listAnimating) { listAnimating = true; }
        } else {
            viewPager.clearAppearingAnimation();
            synchronized(listAnimating) { listAnimating = false; }
        }
        // The attach listener is added only when a page already exists, so the first page gets
        // none.
        if (pagerAdapter.getPageCount() > 0) {
            childView.addOnAttachStateChangeListener(new PageAttachListener(this));
        }

        int index = pagerAdapter.addView(childView);
        if (viewType != ViewMode.List) {
            // In grid mode the pager is hidden, so the task runs after the new page is laid out,
            // using the index returned by the adapter.
            childView.post(new ScrollToPreviousTask(this, index));
        }
    }

    public ViewMode getViewType() {
        return viewType;
    }

    public boolean isBusy() {
        Log.d(TAG, "isBusy " + busy);
        synchronized(busy){ return busy; }
    }

    /**
     * Pops the top browser. With at least two pages, the page below becomes current again with its
     * list enabled, its mask hidden and its browser restored, and the grid follows.
     */
    public void removeBrowser() {
        Log.d(TAG, "removeBrowser");
        int pageIndex = pagerAdapter.getPageCount() - 1;
        // Unmasks the page two below the top; e.g. with 4 pages that is page 1, and with fewer
        // than 3 the index is negative and ignored.
        setPageMask(pagerAdapter.getPageCount() - 3, true);
        if (pageIndex >= 1) {
            // The top page is hidden at once, before its slide-out starts.
            pagerAdapter.getView(pageIndex).setVisibility(View.GONE);
            listViewRoot = (ViewGroup) pagerAdapter.getView(pageIndex - 1);
            listView = (FileListView) listViewRoot.getTag();
            listView.getListView().setEnabled(true);
            listViewRoot.findViewById(R.id.list_view_mask).setVisibility(View.GONE);
            fileBrowser = listView.getBrowser();
        }
        // The top page is always removed with the closing path, which is animated in list mode.
        removeView(pageIndex, true);
        gridAdapter.setFileList(fileBrowser);
    }

    public StorageBrowser getFileBrowser() {
        Log.d(TAG, "getFileBrowser");
        return fileBrowser;
    }

    /**
     * Returns the browser of the page below the top one, or null when there are fewer than two
     * pages.
     */
    public StorageBrowser getPreviousFileBrowser() {
        Log.d(TAG, "getPreviousFileBrowser");
        FileListView fileListView = getListViewAt(viewPager.getChildCount() - 2);
        return (fileListView != null) ? fileListView.getBrowser() : null;
    }
}
