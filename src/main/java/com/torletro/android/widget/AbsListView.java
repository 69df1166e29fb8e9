/*
 * Turns the raw touch stream into scrolling, flings, taps and long presses, and keeps the check
 * marks of a choice mode. ACTION_DOWN must open each gesture, because it records downX, resets
 * longPressed and picks motionPosition, which later events and the posted LongPressRunnable read.
 * Every change of offset goes through setScrollOffset, which clamps it and asks the subclass's
 * layoutChildren to place views. Overscroll has two sources: scrollContentBy pulls a glow during a
 * drag, and computeScroll hands a fling's speed to a glow. dispatchDraw then paints both glows
 * over the children.
 */
package com.torletro.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontally scrolling list of adapter items. A drag scrolls the content and a fast release
 * flings it; past either end the edge glows instead. A touch released without scrolling is a tap
 * on the item under it, one held in place is a long press. In single or multiple choice mode the
 * checked positions are kept here and shown by the Checkable children.
 */
public abstract class AbsListView extends AdapterViewBase<ListAdapter>
{
  public static final int CHOICE_MODE_NONE = 0;
  public static final int CHOICE_MODE_SINGLE = 1;
  public static final int CHOICE_MODE_MULTIPLE = 2;

  /**
   * Holds one of the CHOICE_MODE constants; HorizontalGridView reads it to decide whether to
   * refresh check marks after a layout.
   */
  int choiceMode = CHOICE_MODE_NONE;
  // Only checked positions are stored, so its size is the checked count.
  private final SparseBooleanArray checkStates = new SparseBooleanArray();
  // Pixels the content is scrolled left, from 0 to getScrollRange()
  int scrollOffset;
  /**
   * Holds the state last reported; computeScroll only steps the scroller while this is
   * SCROLL_STATE_FLING.
   */
  private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
  private OnScrollListener onScrollListener;
  private final OverScroller scroller;
  /**
   * Obtained on the first event of a gesture and recycled and nulled in endTouch, so each gesture
   * starts with a fresh history.
   */
  private VelocityTracker velocityTracker;
  /**
   * These three come from ViewConfiguration, already scaled to the screen density.
   */
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  private final OverscrollEffect leftEdge;
  private final OverscrollEffect rightEdge;
  /**
   * downX is where the touch went down and is used for the slop test; lastMotionX is the x that
   * has already been turned into scrolling.
   */
  private float downX;
  private float lastMotionX;
  private boolean dragging;
  // Position under the touch that went down, -1 when there is none
  int motionPosition = -1;
  // Set when a long press of the current touch was handled
  boolean longPressed;
  /**
   * Posted on a down over an item; a drag start, an up or a cancel removes it.
   */
  private final LongPressRunnable longPress;
  /**
   * Filled just before showContextMenu, so getContextMenuInfo returns it while the menu for that
   * item is built.
   */
  private ContextMenu.ContextMenuInfo contextMenuInfo;

  public AbsListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.touchSlop = configuration.getScaledTouchSlop();
    this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    this.scroller = new OverScroller(context);
    this.leftEdge = new OverscrollEffect(context);
    this.rightEdge = new OverscrollEffect(context);
    this.longPress = new LongPressRunnable(this);
  }

  /**
   * Places the children for the current scroll offset, binding the views of new positions.
   */
  abstract void layoutChildren();

  /**
   * The largest scroll offset, 0 when all items fit.
   */
  abstract int getScrollRange();

  /**
   * A new adapter starts unscrolled with no checked items.
   */
  @Override
  public void setAdapter(ListAdapter adapter)
  {
    clearChoices();
    // Reset before the base class requests the layout, so the first layout of the new data starts
    // at the left end.
    this.scrollOffset = 0;
    super.setAdapter(adapter);
  }

  public void setChoiceMode(int choiceMode)
  {
    this.choiceMode = choiceMode;
  }

  /**
   * Ignored in mode none and for positions below 0. In single mode checking an item unchecks the
   * others.
   */
  public void setItemChecked(int position, boolean value)
  {
    // Rejecting negative positions keeps the -1 "no item" value out of the stored checks.
    if ((this.choiceMode == CHOICE_MODE_NONE) || (position < 0))
      return;
    // Clears only when checking. Example: with {3} checked, checking 5 leaves {5}, while
    // unchecking 3 leaves nothing checked.
    if ((this.choiceMode == CHOICE_MODE_SINGLE) && (value))
      this.checkStates.clear();
    if (value)
      this.checkStates.put(position, true);
    else
      this.checkStates.delete(position);
    // Visible children show the new state at once; off-screen ones pick it up at their next
    // layout.
    updateCheckedViews();
  }

  public boolean isItemChecked(int position)
  {
    // SparseBooleanArray.get gives false for a key that is absent, so every unstored position
    // reads as unchecked.
    return this.checkStates.get(position);
  }

  public int getCheckedItemCount()
  {
    return this.checkStates.size();
  }

  /**
   * The checked positions, each with the value true; empty, never null, when nothing is checked.
   */
  public SparseBooleanArray getCheckedItemPositions()
  {
    // The field itself is returned, so later checks change what the caller holds.
    return this.checkStates;
  }

  /**
   * In a choice mode the Checkable children show the cleared state after the next layout.
   */
  public void clearChoices()
  {
    this.checkStates.clear();
  }

  void updateCheckedViews()
  {
    // Child i shows position firstPosition + i; with firstPosition 6, child 2 takes the state of
    // position 8.
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (child instanceof Checkable)
        ((Checkable)child).setChecked(this.checkStates.get(this.firstPosition + i));
    }
  }

  /**
   * In multiple choice mode a tap toggles the item's check, in single mode it checks it; the
   * listener then sees the new state.
   */
  @Override
  public boolean performItemClick(View view, int position, long id)
  {
    if (this.choiceMode == CHOICE_MODE_MULTIPLE)
      setItemChecked(position, !isItemChecked(position));
    else if (this.choiceMode == CHOICE_MODE_SINGLE)
      setItemChecked(position, true);
    return super.performItemClick(view, position, id);
  }

  /**
   * A long press that the listener leaves unhandled opens the context menu for the item.
   */
  @Override
  boolean performItemLongClick(View view, int position, long id)
  {
    boolean handled = super.performItemLongClick(view, position, id);
    if (!handled)
    {
      // Stored first because building the menu asks getContextMenuInfo for it.
      this.contextMenuInfo = createContextMenuInfo(view, position, id);
      handled = showContextMenu();
    }
    return handled;
  }

  /**
   * Package-private hook; the default wraps the view, position and id of the long-pressed item.
   */
  ContextMenu.ContextMenuInfo createContextMenuInfo(View view, int position, long id)
  {
    return new AdapterContextMenuInfo(view, position, id);
  }

  @Override
  protected ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    return this.contextMenuInfo;
  }

  public void setOnScrollListener(OnScrollListener listener)
  {
    this.onScrollListener = listener;
    // A new listener gets the current visible range at once, not only after the next scroll.
    invokeOnScroll();
  }

  void invokeOnScroll()
  {
    if (this.onScrollListener != null)
      this.onScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
  }

  void reportScrollState(int state)
  {
    // Repeats are dropped, so the listener hears each state only once per change.
    if (state == this.scrollState)
      return;
    this.scrollState = state;
    if (this.onScrollListener != null)
      this.onScrollListener.onScrollStateChanged(this, state);
  }

  /**
   * Clamps the offset to the scroll range and lays the children out again when it moved.
   */
  void setScrollOffset(int offset)
  {
    // Example: with a range of 300, 350 becomes 300 and -20 becomes 0. Children are laid out only
    // when the offset moved, but invalidate always runs so the glows keep animating at an end.
    offset = Math.max(0, Math.min(offset, getScrollRange()));
    if (offset != this.scrollOffset)
    {
      this.scrollOffset = offset;
      layoutChildren();
    }
    invalidate();
  }

  /**
   * Scrolls by dx pixels; the part that would pass an end pulls that end's glow, in view widths.
   */
  void scrollContentBy(int dx)
  {
    // The pull is measured before clamping. Example: offset 10, dx -30 gives -20; with a width of
    // 400 the left glow is pulled by 0.05 and the offset is clamped to 0.
    int offset = this.scrollOffset + dx;
    int range = getScrollRange();
    if (offset < 0)
      this.leftEdge.onPull((float)-offset / getWidth());
    else if (offset > range)
      this.rightEdge.onPull((float)(offset - range) / getWidth());
    setScrollOffset(offset);
  }

  int pointToPosition(int x, int y)
  {
    // Children are searched from last to first, so where two overlap the one drawn on top wins; -1
    // means no child contains the point.
    Rect frame = new Rect();
    for (int i = getChildCount() - 1; i >= 0; i--)
    {
      getChildAt(i).getHitRect(frame);
      if (frame.contains(x, y))
        return this.firstPosition + i;
    }
    return -1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.velocityTracker == null)
      this.velocityTracker = VelocityTracker.obtain();
    this.velocityTracker.addMovement(event);
    float x = event.getX();
    switch (event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      this.downX = x;
      this.lastMotionX = x;
      this.longPressed = false;
      // A touch on a running fling stops it and goes on as a drag.
      this.dragging = !this.scroller.isFinished();
      this.scroller.abortAnimation();
      // A touch that stops a fling leaves motionPosition at -1, so it can never become a tap or a
      // long press.
      if (this.dragging)
      {
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
      }
      else
      {
        this.motionPosition = pointToPosition((int)x, (int)event.getY());
        if (this.motionPosition >= 0)
          postDelayed(this.longPress, ViewConfiguration.getLongPressTimeout());
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // Only horizontal travel counts, and a touch already long-pressed never turns into a drag.
      // lastMotionX is reset so the slop distance itself is not scrolled.
      if ((!this.dragging) && (!this.longPressed) && (Math.abs(x - this.downX) > this.touchSlop))
      {
        this.dragging = true;
        this.lastMotionX = x;
        removeCallbacks(this.longPress);
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
      }
      if (this.dragging)
      {
        // The fraction left over is kept for the next move.
        int dx = (int)(this.lastMotionX - x);
        // Example: lastMotionX 100.0 and x 97.6 give dx 2, content moving left; lastMotionX
        // becomes 98.0, so the 0.4 left over counts toward the next move.
        this.lastMotionX -= dx;
        scrollContentBy(dx);
      }
      break;
    case MotionEvent.ACTION_UP:
      removeCallbacks(this.longPress);
      if (this.dragging)
      {
        // The velocity is in pixels per second, capped at the maximum fling speed. A finger moving
        // left gives a negative value, hence -velocity, so the offset grows just as it does in a
        // drag.
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        int velocity = (int)this.velocityTracker.getXVelocity();
        if (Math.abs(velocity) > this.minFlingVelocity)
        {
          // The fling has no bounds here: computeScroll stops it at the end it runs past.
          this.scroller.fling(this.scrollOffset, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
          reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
        }
        else
        {
          // A slow release ends the scroll at once, without a fling.
          reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
      }
      else if ((!this.longPressed) && (this.motionPosition >= 0) && (!this.dataChanged))
      {
        View child = getChildAt(this.motionPosition - this.firstPosition);
        performItemClick(child, this.motionPosition, getItemIdAtPosition(this.motionPosition));
      }
      // Runs after performItemClick because it resets motionPosition to -1.
      endTouch();
      break;
    case MotionEvent.ACTION_CANCEL:
      removeCallbacks(this.longPress);
      if (this.dragging)
        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
      endTouch();
      break;
    default:
      break;
    }
    // Always true, so the widget keeps receiving the whole gesture.
    return true;
  }

  private void endTouch()
  {
    this.dragging = false;
    this.motionPosition = -1;
    // Releasing the glows lets them fade out once the finger is up.
    this.leftEdge.onRelease();
    this.rightEdge.onRelease();
    this.velocityTracker.recycle();
    this.velocityTracker = null;
    invalidate();
  }

  /**
   * Steps a fling. One that runs past an end stops there and hands its speed to that end's glow.
   */
  @Override
  public void computeScroll()
  {
    // The framework calls this on each draw; setScrollOffset invalidates, which brings the next
    // draw and so the next fling step.
    if (this.scrollState != OnScrollListener.SCROLL_STATE_FLING)
      return;
    if (this.scroller.computeScrollOffset())
    {
      int x = this.scroller.getCurrX();
      // Example: with a range of 500, a currX of 530 feeds the right glow, stops the scroller, and
      // is clamped to 500. The next call finds the scroller finished and reports idle.
      if ((x < 0) || (x > getScrollRange()))
      {
        (x < 0 ? this.leftEdge : this.rightEdge).onAbsorb((int)this.scroller.getCurrVelocity());
        this.scroller.abortAnimation();
      }
      setScrollOffset(x);
    }
    else
    {
      reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }
  }

  /**
   * Draws the glows over the children: the left one as it is, the right one mirrored onto the
   * right end.
   */
  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    // The glows are drawn after the children so they appear on top of them.
    super.dispatchDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    if (!this.leftEdge.isFinished())
    {
      this.leftEdge.setSize(width, height);
      this.leftEdge.setPosition(0, 0);
      if (this.leftEdge.draw(canvas))
        invalidate(this.leftEdge.getEdgeBounds(false));
    }
    if (!this.rightEdge.isFinished())
    {
      // Translating by the width and scaling x by -1 mirrors the canvas about its vertical centre;
      // restoreToCount undoes this so later drawing is not mirrored.
      int saveCount = canvas.save();
      canvas.translate(width, 0.0F);
      canvas.scale(-1.0F, 1.0F);
      this.rightEdge.setSize(width, height);
      this.rightEdge.setPosition(width, 0);
      if (this.rightEdge.draw(canvas))
        invalidate(this.rightEdge.getEdgeBounds(true));
      canvas.restoreToCount(saveCount);
    }
  }
}
