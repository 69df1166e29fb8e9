/*
 * Drives HorizontalGridView under Robolectric in a single test. It lays out ten cells of fixed
 * size and sends raw MotionEvents to check a tap, a long press, multiple-choice checks and a slow
 * drag. Each listener appends one line to events, so the assertions compare the order of calls as
 * one string. Every step works on the same grid and builds on the state the step before it left,
 * so the steps must stay in this order.
 */
package com.torletro.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalGridViewTest
{
  /**
   * The shared log of listener calls. It is cleared before the drag so that step sees only scroll
   * states.
   */
  private final List<String> events = new ArrayList<String>();

  private void touch(View view, int action, long time, float x, float y)
  {
    // Builds a one-pointer event with down time 0 and meta state 0 and dispatches it the way the
    // system would, so the grid's own touch handling runs.
    view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
  }

  /**
   * Ten 100x50 cells in a 250x160 grid: three rows, columns 100 px wide, nine cells on screen.
   */
  @Test
  public void cellsTapsLongPressChoicesAndDrag()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < 10; i++)
      items.add("file" + i);
    HorizontalGridView grid = new HorizontalGridView(activity, null);
    grid.setAdapter(new ArrayAdapter<String>(activity, 0, items)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        // Reuses a recycled cell when the grid hands one back. Every cell is 100 by 50, and the
        // layout numbers below depend on that.
        CheckedTextView cell = convertView != null ? (CheckedTextView)convertView : new CheckedTextView(parent.getContext());
        cell.setWidth(100);
        cell.setHeight(50);
        cell.setText(getItem(position));
        return cell;
      }
    });
    grid.setOnItemClickListener(new OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterViewBase<?> parent, View view, int position, long id)
      {
        // The last part checks that the view passed in is the child at that position. This holds
        // here because nothing has scrolled yet, so child index equals position.
        events.add("click " + position + " " + parent.getItemAtPosition(position) + " " + (view == parent.getChildAt(position)));
      }
    });
    grid.setOnItemLongClickListener(new OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterViewBase<?> parent, View view, int position, long id)
      {
        events.add("long " + position);
        // Returning true consumes the long press, so the up that follows yields no click; the
        // expected log has no click 0.
        return true;
      }
    });
    grid.setOnScrollListener(new OnScrollListener()
    {
      @Override
      public void onScroll(AbsListView view, int first, int visibleCount, int total)
      {
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int state)
      {
        events.add("state " + state);
      }
    });
    activity.setContentView(grid, new ViewGroup.LayoutParams(250, 160));
    shadowOf(Looper.getMainLooper()).idle();
    // Measure and layout are forced with exact sizes, so the cell positions below do not depend on
    // the window's own size.
    grid.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 250, 160);

    // Columns top to bottom: position 4 is the middle cell of the second column.
    assertEquals(9, grid.getChildCount());
    assertEquals("file4", ((CheckedTextView)grid.getChildAt(4)).getText().toString());
    // Columns are 100 px wide and rows 50 px tall. Cell 4 is in column 1 (x 100) and row 1 (y 50),
    // and cell 8 is in column 2, which starts at x 200.
    assertEquals(100, grid.getChildAt(4).getLeft());
    assertEquals(50, grid.getChildAt(4).getTop());
    assertEquals(200, grid.getChildAt(8).getLeft());

    // A tap on the cell at (150, 75), then a press held on the first cell.
    touch(grid, MotionEvent.ACTION_DOWN, 0, 150, 75);
    // The up comes 50 ms after a down at (150, 75). That point is in column 1 (x 100..199) and row
    // 1 (y 50..99), so the position is 1*3 + 1 = 4.
    touch(grid, MotionEvent.ACTION_UP, 50, 150, 75);
    touch(grid, MotionEvent.ACTION_DOWN, 100, 50, 25);
    // Advancing the main looper past the long-press timeout lets the grid's delayed long-press
    // check fire while the finger is still down.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    touch(grid, MotionEvent.ACTION_UP, 1000, 50, 25);
    assertEquals("[click 4 file4 true, long 0]", events.toString());

    // Multiple choice: -1 is ignored, and a tap toggles the tapped item.
    grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    grid.setItemChecked(1, true);
    grid.setItemChecked(7, true);
    // -1 is not a position; the checked count asserted below shows that it added nothing.
    grid.setItemChecked(-1, true);
    assertTrue(((CheckedTextView)grid.getChildAt(7)).isChecked());
    // (220, 75) is column 2, row 1, which is position 2*3 + 1 = 7. That item was checked, so the
    // tap unchecks it and leaves only 1.
    touch(grid, MotionEvent.ACTION_DOWN, 2000, 220, 75);
    touch(grid, MotionEvent.ACTION_UP, 2050, 220, 75);
    assertEquals(1, grid.getCheckedItemCount());
    assertTrue(grid.isItemChecked(1));
    assertFalse(grid.isItemChecked(7));
    // keyAt(0) is the first checked position in the sparse array, which is the only one left.
    assertEquals(1, grid.getCheckedItemPositions().keyAt(0));
    assertTrue(((CheckedTextView)grid.getChildAt(1)).isChecked());
    assertFalse(((CheckedTextView)grid.getChildAt(7)).isChecked());

    // A slow drag of 120 px to the left scrolls one column off: touch scroll, then idle.
    events.clear();
    // The events are spread over two seconds so that the up is slow. The log then shows state 1
    // followed directly by state 0, with nothing in between.
    touch(grid, MotionEvent.ACTION_DOWN, 3000, 200, 75);
    touch(grid, MotionEvent.ACTION_MOVE, 3100, 150, 75);
    touch(grid, MotionEvent.ACTION_MOVE, 4000, 30, 75);
    touch(grid, MotionEvent.ACTION_UP, 5000, 30, 75);
    assertEquals("[state 1, state 0]", events.toString());
    // After a 120 px scroll, column 0 (x 0..99) is gone and column 1 starts at 100 - 120 = -20.
    // The first visible position is therefore 3, and child 0 sits at left -20.
    assertEquals(3, grid.getFirstVisiblePosition());
    assertEquals(-20, grid.getChildAt(0).getLeft());
    assertEquals("file3", ((CheckedTextView)grid.getChildAt(0)).getText().toString());
  }
}
