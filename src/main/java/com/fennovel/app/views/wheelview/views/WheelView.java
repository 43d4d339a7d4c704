/*
 * A drag-driven picker built as a LinearLayout of adapter rows. rebuild lays out visibleItems + 2
 * rows around mCurrentItem, and the view scrolls itself down one item height so the extra rows sit
 * outside its bounds until a drag reveals them. onTouchEvent adds each move's distance to
 * mDragOffset and turns every half item height passed into a one-step setCurrentItem. That call
 * rebuilds the rows and tells the changing listeners, and the remainder stays as a scroll of at
 * most half an item. The setters rebuild at once; without an adapter, rebuild does nothing.
 */
package com.fennovel.app.views.wheelview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing visibleItems items of its adapter around the current one (in the middle row).
 * Dragging moves the current item one step per item height passed (wrapping round when cyclic)
 * and tells the changing listeners; the scrolling listeners hear when a drag starts and ends.
 */
public class WheelView extends LinearLayout {
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private AbstractWheelTextAdapter mAdapter;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private int mCurrentItem;
    /**
     * Starts at 40 dp and is replaced by the measured height of the first row in onMeasure. Steps,
     * scroll and view height all depend on it.
     */
    private int mItemHeight;
    private final List<View> mRows = new ArrayList<View>();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private float mLastY;
    /**
     * Pixels dragged but not yet turned into steps. A positive value means the finger moved down,
     * towards earlier items.
     */
    private float mDragOffset;
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mItemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        rebuild();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mAdapter = viewAdapter;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Out of range, the index wraps round on a cyclic wheel and is ignored on another. */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int vCount = mAdapter.getItemsCount();
        if (index < 0 || index >= vCount) {
            if (!mCyclic) {
                return;
            }
            // Wraps negative indexes too. With 5 items, -1 becomes (-1 % 5 + 5) % 5 = 4, and 7
            // becomes 2.
            index = ((index % vCount) + vCount) % vCount;
        }
        // Setting the same index again neither rebuilds nor calls listeners.
        if (index != mCurrentItem) {
            int vOld = mCurrentItem;
            mCurrentItem = index;
            rebuild();
            // Iterates a copy, so a listener that adds listeners cannot cause a
            // ConcurrentModificationException.
            for (OnWheelChangedListener vListener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                vListener.onChanged(this, vOld, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    /** Fills the rows: one above and one below the visible ones, shown while dragging. */
    private void rebuild() {
        if (mAdapter == null) {
            return;
        }
        int vCount = mAdapter.getItemsCount();
        // One extra row above and one below the visible ones.
        int vRows = mVisibleItems + 2;
        while (mRows.size() > vRows) {
            removeView(mRows.remove(mRows.size() - 1));
        }
        for (int vRow = 0; vRow < vRows; vRow++) {
            // Row 0 holds the item visibleItems / 2 + 1 before the current one. With 5 visible and
            // current item 10, rows 0 to 6 hold items 7 to 13, and item 10 lands in row 3, the
            // middle of visible rows 1 to 5.
            int vIndex = mCurrentItem - mVisibleItems / 2 - 1 + vRow;
            if (mCyclic && vCount > 0) {
                vIndex = ((vIndex % vCount) + vCount) % vCount;
            }
            // On a wheel that is not cyclic, an out-of-range row is still filled from item 0 but
            // made invisible. It keeps its height, so the row positions never shift.
            boolean vShown = vIndex >= 0 && vIndex < vCount;
            View vCached = vRow < mRows.size() ? mRows.get(vRow) : null;
            // With no items the adapter would give null, so existing rows are kept and hidden as
            // they are.
            View vView = vCount == 0 ? vCached : mAdapter.getItem(vShown ? vIndex : 0, vCached, this);
            if (vView == null) {
                continue;
            }
            vView.setVisibility(vShown ? VISIBLE : INVISIBLE);
            // The adapter reuses the cached view it is given, so usually only new rows are added.
            // A different view replaces the old one at the same index.
            if (vView != vCached) {
                if (vCached != null) {
                    removeView(vCached);
                    mRows.set(vRow, vView);
                } else {
                    mRows.add(vView);
                }
                addView(vView, vRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Scrolling one item height hides row 0 above the top edge. The drag offset scrolls back
        // towards it, or towards the bottom row.
        scrollTo(0, mItemHeight - (int) mDragOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are measured with unspecified height, so each one reports its natural height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (getChildCount() > 0 && getChildAt(0).getMeasuredHeight() > 0) {
            mItemHeight = getChildAt(0).getMeasuredHeight();
        }
        // The wheel asks for visibleItems rows, limited by the parent's spec through resolveSize.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
        scrollTo(0, mItemHeight - (int) mDragOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops enclosing views from taking over the gesture once the wheel has the
                    // press.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling) {
                    mScrolling = true;
                    for (OnWheelScrollListener vListener : mScrollingListeners) {
                        vListener.onScrollingStarted(this);
                    }
                }
                mDragOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // With 80 px rows, an offset of +100 passes +40, so the wheel steps to the
                // previous item and the offset becomes +20. A fast move may step several times.
                while (mDragOffset > mItemHeight / 2f && canMove(-1)) {
                    mDragOffset -= mItemHeight;
                    setCurrentItem(mCurrentItem - 1);
                }
                while (mDragOffset < -mItemHeight / 2f && canMove(1)) {
                    mDragOffset += mItemHeight;
                    setCurrentItem(mCurrentItem + 1);
                }
                // At an end of a wheel that is not cyclic no step is possible, so the offset stops
                // at half an item and the wheel cannot be dragged further.
                mDragOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mDragOffset));
                scrollTo(0, mItemHeight - (int) mDragOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the leftover offset is dropped and the wheel jumps back to rest
                // without animation; the current item stays where the last step left it.
                mDragOffset = 0;
                scrollTo(0, mItemHeight);
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener vListener : mScrollingListeners) {
                        vListener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * A cyclic wheel can always move; any other wheel moves only if the next index exists.
     */
    private boolean canMove(int step) {
        int vNext = mCurrentItem + step;
        return mCyclic || (vNext >= 0 && vNext < mAdapter.getItemsCount());
    }
}
