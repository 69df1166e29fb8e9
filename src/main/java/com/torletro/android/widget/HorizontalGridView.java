/*
 * Lays adapter items out column-major in a horizontally scrolling grid: position p sits in column
 * p / rows and row p % rows. onMeasure fixes the cell size from one reference view. layoutChildren
 * turns the scroll offset into the range of positions on screen, keeps the views still in that
 * range, moves the others to scrapViews and binds the missing positions through obtainView, which
 * reuses scrap. After binding it hands a data change to handleDataChanged, refreshes check marks
 * and tells the scroll listener.
 */
package com.torletro.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Grid of equal cells filled top to bottom, column after column, that scrolls horizontally. The
 * number of rows is as many cells as fit the height. Only the columns on screen have child views;
 * views scrolled off are handed back to the adapter as convert views.
 */
public class HorizontalGridView extends AbsListView
{
  // Every cell takes the size of the first visible item's view.
  private int cellWidth = 1;
  private int cellHeight = 1;
  /**
   * Used as a stack of detached views that are offered to the adapter as convert views; layout and
   * measureCell fill it and setAdapter empties it.
   */
  private final ArrayList<View> scrapViews = new ArrayList<View>();

  public HorizontalGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Takes its size from the measure specs, and the cell size from the first visible item's view,
   * measured at its own size within the grid's.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The adapter's count is taken again, as it may have changed without a notice.
    this.itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
    // View's default measuring sets the measured size from the specs before the cell is sized
    // against it.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureCell();
  }

  private void measureCell()
  {
    // With no items the cell keeps its last size.
    if (getCount() == 0)
      return;
    // After a data change child 0 may show stale data, so a freshly bound view is measured
    // instead.
    View reference = this.dataChanged ? null : getChildAt(0);
    if (reference == null)
    {
      // Bound now and kept as a convert view for the layout.
      reference = obtainView(Math.min(this.firstPosition, getCount() - 1));
      this.scrapViews.add(reference);
    }
    int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
    // AT_MOST lets the view be smaller than the padded area but never larger.
    reference.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    // A floor of 1 keeps the divisions by cell size in layout and the scroll range away from zero.
    this.cellWidth = Math.max(1, reference.getMeasuredWidth());
    this.cellHeight = Math.max(1, reference.getMeasuredHeight());
  }

  /**
   * Views of the old adapter are neither kept nor offered to the new one.
   */
  @Override
  public void setAdapter(ListAdapter adapter)
  {
    // Old children are dropped before the base class requests a layout, so none is reused with the
    // new adapter.
    removeAllViewsInLayout();
    this.scrapViews.clear();
    super.setAdapter(adapter);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // The bounds passed in are not used; sizes come from getWidth and getHeight.
    layoutChildren();
  }

  private int getRowCount()
  {
    // Example: height 500 with padding 10 and 10 and a cell height of 120 gives 480 / 120 = 4
    // rows.
    return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / this.cellHeight);
  }

  private int getVisibleWidth()
  {
    return getWidth() - getPaddingLeft() - getPaddingRight();
  }

  @Override
  int getScrollRange()
  {
    int rows = getRowCount();
    // Columns round up. Example: 10 items in 4 rows make 3 columns; with a cell width of 100 and a
    // visible width of 250 the range is 50.
    int columns = (getCount() + rows - 1) / rows;
    return Math.max(0, columns * this.cellWidth - getVisibleWidth());
  }

  /**
   * The adapter's view for the position, reusing a view that went off screen. A view inflated
   * without a parent gets the default params, which a TextView needs once it has been measured.
   */
  private View obtainView(int position)
  {
    // The most recently scrapped view is offered first; with no scrap the adapter gets null.
    View scrap = this.scrapViews.isEmpty() ? null : this.scrapViews.remove(this.scrapViews.size() - 1);
    // Only reached with at least one item, so an adapter is set.
    View view = getAdapter().getView(position, scrap, this);
    if (view.getLayoutParams() == null)
      view.setLayoutParams(generateDefaultLayoutParams());
    return view;
  }

  /**
   * Children are the cells of the columns that overlap the visible width, in position order.
   * Cells still on screen keep their views unless the data changed; the others are bound from
   * the adapter, reusing the views that went off screen.
   */
  @Override
  void layoutChildren()
  {
    // Items that came after the last measure have no cell size yet: it is taken now.
    if (this.cellWidth == 1 && this.cellHeight == 1)
      measureCell();
    int rows = getRowCount();
    // Clamped again because the item count or the size may have changed since the last scroll.
    this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, getScrollRange()));
    // Example: offset 250, cell width 100 and 4 rows give first column 2 and first position 8. End
    // is (250 + 250 + 99) / 100 = 5 columns, so position 20, capped at the count.
    int first = this.scrollOffset / this.cellWidth * rows;
    int end = Math.min(getCount(), (this.scrollOffset + getVisibleWidth() + this.cellWidth - 1) / this.cellWidth * rows);
    int childCount = getChildCount();
    View[] children = new View[childCount];
    for (int i = 0; i < childCount; i++)
      children[i] = getChildAt(i);
    // All children are detached and the kept ones re-attached in position order, so child index
    // equals position - firstPosition again.
    detachAllViewsFromParent();
    SparseArray<View> kept = new SparseArray<View>();
    for (int i = 0; i < childCount; i++)
    {
      int position = this.firstPosition + i;
      if ((!this.dataChanged) && (position >= first) && (position < end))
      {
        kept.put(position, children[i]);
      }
      else
      {
        // Removed without animation and then scrapped, for obtainView to reuse.
        removeDetachedView(children[i], false);
        this.scrapViews.add(children[i]);
      }
    }
    // Updated only after the old index-to-position mapping has been used above.
    this.firstPosition = first;
    int widthSpec = MeasureSpec.makeMeasureSpec(this.cellWidth, MeasureSpec.EXACTLY);
    int heightSpec = MeasureSpec.makeMeasureSpec(this.cellHeight, MeasureSpec.EXACTLY);
    for (int position = first; position < end; position++)
    {
      View child = kept.get(position);
      if (child != null)
      {
        // Re-attaching a kept view does not bind it again or request a new layout.
        attachViewToParent(child, -1, child.getLayoutParams());
      }
      else
      {
        child = obtainView(position);
        // Added inside layout, with the flag that keeps this from requesting another layout.
        addViewInLayout(child, -1, child.getLayoutParams(), true);
      }
      child.measure(widthSpec, heightSpec);
      // Example: position 9 with 4 rows is column 2, row 1; with offset 250 its left is the left
      // padding + 200 - 250, so it is partly off screen.
      int left = getPaddingLeft() + position / rows * this.cellWidth - this.scrollOffset;
      int top = getPaddingTop() + position % rows * this.cellHeight;
      child.layout(left, top, left + this.cellWidth, top + this.cellHeight);
    }
    // Runs after every child has been bound, so the selection it reports refers to the new views.
    if (this.dataChanged)
      handleDataChanged();
    if (this.choiceMode != CHOICE_MODE_NONE)
      updateCheckedViews();
    // Runs after every layout, which includes each scroll step.
    invokeOnScroll();
  }
}
