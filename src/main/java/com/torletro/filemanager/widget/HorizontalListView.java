/*
 * Horizontally scrolling adapter view that creates only the item views covering its width and
 * recycles those scrolled off. currentX is the wanted scroll offset and displayOffset the offset
 * last laid out; each onLayout removes, adds and shifts children by their difference.
 * leftViewIndex and rightViewIndex bracket the adapter positions of attached children, and
 * leftEdge is the x of the first one. Selection is kept by adapter position, with one position at
 * most in the SINGLE modes.
 */
package com.torletro.filemanager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private static String TAG = HorizontalListView.class.getSimpleName();
	boolean dataChanged = false;
	ListAdapter adapter;
	/**
	 * Adapter position just before the first attached child; -1 when that child is position 0.
	 */
	int leftViewIndex = -1;
	/**
	 * Adapter position the next child added on the right will take, one past the last attached.
	 */
	private int rightViewIndex = 0;
	int currentX;
	/**
	 * Largest allowed scroll offset; unbounded until fillToRight measures the last item.
	 */
	private int maxX = Integer.MAX_VALUE;
	private int displayOffset;
	private int leftEdge = 0;// the X location of the left edge of item0
	int currentPosition = 0;// adapter position selected after each layout
	OnItemSelectedListener onItemSelectedListener;
	OnItemClickListener onItemClickListener;
	OnItemLongClickListener onItemLongClickListener;
	ChoiceMode choiceMode = ChoiceMode.SINGLE;
	/**
	 * Detached item views, handed back to adapter.getView as convert views.
	 */
	private Queue<View> recycler = new LinkedList<View>();
	private SparseBooleanArray selectedPositions = new SparseBooleanArray();
	private DataSetObserver dataObserver = new AdapterDataObserver(this);
	private GestureDetector.OnGestureListener gestureListener = new GestureHandler(
			this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	/**
	 * Appends views from rightViewIndex until the right edge, moved by offset, reaches the view's
	 * width or the adapter runs out.
	 */
	private void fillToRight(int left, int offset) {
		// left can be 0 for first time to fill right and left
		if (adapter != null) {
			while ((left + offset) < getWidth()
					&& rightViewIndex < adapter.getCount()) {

				View child = adapter.getView(rightViewIndex, recycler.poll(),
						this);
				addAndMeasure(child, -1);
				// Each child takes its width and the gap of its right padding, as positionItems
				// lays it out.
				left += child.getMeasuredWidth() + child.getPaddingRight();

				if (rightViewIndex == adapter.getCount() - 1) {
					// Example: displayOffset 0, width 480, last item ending at 1200 gives maxX
					// 720; ending at 300 gives -180, clamped to 0 below.
					maxX = displayOffset + left - getWidth();
				}

				if (maxX < 0) {
					maxX = 0;
				}

				rightViewIndex++;
			}
		}
	}

	/**
	 * index -1 appends and 0 prepends; views without layout params get fill-parent ones, and each
	 * is measured at most the list's own size.
	 */
	private void addAndMeasure(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();

		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}

		addViewInLayout(child, index, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.AT_MOST));
	}

	/**
	 * New Scroller and GestureDetector objects mean any running fling is dropped.
	 */
	private synchronized void initState() {
		leftViewIndex = -1;
		rightViewIndex = 0;

		leftEdge = 0;
		displayOffset = 0;
		currentX = 0;
		maxX = Integer.MAX_VALUE;

		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private void fillToLeft(int right, int offset) {
		if (adapter != null) {
			// Stops at position 0, so the adapter is never asked for a negative position.
			while ((right + offset) > 0 && leftViewIndex >= 0) {
				View child = adapter.getView(leftViewIndex, recycler.poll(),
						this);
				addAndMeasure(child, 0);
				right -= child.getMeasuredWidth() + child.getPaddingRight();
				--leftViewIndex;

				// the new first child moves the left edge to the left, by its width and its gap
				this.leftEdge -= child.getMeasuredWidth() + child.getPaddingRight();
			}
		}
	}

	/**
	 * Clears children without laying out and requests a pass that refills them from position 0.
	 */
	final synchronized void reset() {
		initState();
		removeAllViewsInLayout();
		requestLayout();
	}

	private void fillRightAndLeft(int offset) {
		// fill right
		View rightChild = getChildAt(getChildCount() - 1);
		// With no children the edges are 0, so an empty view fills rightward from its left side.
		int rightEd = rightChild == null ? 0 : rightChild.getRight();
		fillToRight(rightEd, offset);

		// fill left
		View leftChild = getChildAt(0);
		int leftEd = leftChild == null ? 0 : leftChild.getLeft();
		fillToLeft(leftEd, offset);

		selectCurrent();
	}

	/**
	 * A child whose right edge, after the shift, is at or left of 0 is recycled and leftEdge moves
	 * past it; on the right, a child starting at or beyond the width is recycled.
	 */
	private void removeOutOfView(int offset) {
		// remove out of view
		View child = getChildAt(0);
		while (child != null && (child.getRight() + offset) <= 0) {
			// change left position, by the child's width and the gap after it
			this.leftEdge += child.getMeasuredWidth() + child.getPaddingRight();
			recycler.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && (child.getLeft() + offset) >= getWidth()) {
			recycler.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Lays children end to end from the shifted leftEdge at their measured size, top at 0,
	 * matching the widths used while filling.
	 */
	private void positionItems(int delta) {
		int childCount = getChildCount();
		if (childCount > 0) {
			this.leftEdge += delta;
			int left = this.leftEdge;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth,
						child.getMeasuredHeight());
				left += childWidth + child.getPaddingRight();
			}
		}
	}

	public View getViewAtPosition(int position) {
		// Example: leftViewIndex 4 and position 7 give child 2; positions not attached give an
		// index getChildAt answers with null.
		int childPosition = position - (leftViewIndex + 1);
		return getChildAt(childPosition);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Called after every fill, so while the view of currentPosition is attached each layout
	 * selects it again and notifies the listener.
	 */
	public void selectCurrent() {
		View current = getViewAtPosition(currentPosition);
		if (current != null) {
			setSelectedView(current, currentPosition, true, true);
		}
	}

	protected void setSelectedView(View view, int position, boolean selected,
			boolean notify) {
		// Only one position is kept in these modes: the old view, if attached, is unselected and
		// the array cleared before the new position is recorded.
		if (choiceMode == ChoiceMode.SINGLE
				|| choiceMode == ChoiceMode.SINGLE_SELECT) {
			if (selectedPositions.size() > 0) {
				int position_old = selectedPositions.keyAt(0);
				View oldView = getViewAtPosition(position_old);
				if (oldView != null) {
					oldView.setSelected(false);
				}
			}
			selectedPositions.clear();
		}

		if (selected) {
			selectedPositions.put(position, Boolean.valueOf(selected));
		} else {
			selectedPositions.delete(position);
		}

		if (view != null) {
			view.setSelected(selected);
		}

		// onItemSelected fires whenever any position stays selected, else onNothingSelected.
		if (notify && onItemSelectedListener != null) {
			if (selectedPositions.size() > 0) {
				onItemSelectedListener.onItemSelected(this, view, position,
						adapter.getItemId(position));
			} else {
				onItemSelectedListener.onNothingSelected(this);
			}

		}
	}

	public boolean isPositionSelected(int position) {
		return selectedPositions.get(position, false);
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first and the gesture detector always sees it too, so drags and
		// flings work over clickable items.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	protected boolean onDown(MotionEvent e) {
		// A touch stops a running fling where it is.
		scroller.forceFinished(true);
		return true;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		synchronized (this) {
			// Velocity is negated: a finger moving left raises currentX and scrolls toward later
			// items, bounded by 0 and maxX.
			scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		// The scroller only computes positions; each layout reads the next one from it.
		requestLayout();
		return true;
	}

	private Scroller scroller;

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r,
			int b) {
		super.onLayout(changed, l, t, r, b);

		if (adapter == null) {
			return;
		}

		// Children are rebuilt from position 0 and then shifted left by the old offset, keeping
		// the scroll position after an adapter change.
		if (dataChanged) {
			int oldCurrentX = displayOffset;
			initState();
			removeAllViewsInLayout();
			currentX = oldCurrentX;
			dataChanged = false;
		}

		if (scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
		}

		// Reaching either bound ends the fling so it does not keep posting passes.
		if (currentX <= 0) {
			currentX = 0;
			scroller.forceFinished(true);
		}
		if (currentX >= maxX) {
			currentX = maxX;
			scroller.forceFinished(true);
		}

		// (+) move empty space to left
		// (-) move empty space to right
		int delta = displayOffset - currentX;

		// Example: displayOffset 100, currentX 130 gives delta -30 and children move 30 px left.
		// Removing first lets the fill reuse the recycled views.
		removeOutOfView(delta);
		fillRightAndLeft(delta);
		positionItems(delta);

		displayOffset = currentX;

		// While the fling runs, another step is posted to keep the animation going.
		if (!scroller.isFinished()) {
			post(new ScrollRunnable(this));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter stops notifying this view; the new one must not be null, as it is
		// registered at once.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		reset();
	}

	public ChoiceMode getChoiceMode() {
		return choiceMode;
	}

	public void setChoiceMode(ChoiceMode choiceMode) {
		this.choiceMode = choiceMode;
	}

	/**
	 * Takes effect at the next layout fill, which calls selectCurrent; no layout is requested
	 * here.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	@Override
	public void setSelection(int i) {

	}

}
