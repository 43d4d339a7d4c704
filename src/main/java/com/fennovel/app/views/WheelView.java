/*
 * A picker built on a ScrollView. setItems fills a vertical LinearLayout with fixed-height rows
 * and pads each end with mOffset blank rows. onMeasure forces the height to exactly 2 * offset + 1
 * rows. Every scroll change recolours the rows. When a touch is lifted or cancelled, a check runs
 * every 50 ms until the scroll position stops changing; settle then snaps and reports. setOffset
 * must come before setItems, because the padding rows are built there.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: offset blank rows above and below, so 2 * offset + 1 rows show and the
 * middle one is the selection. It starts on the first item. When a scroll ends it snaps to the
 * nearest item and reports it to the OnWheelViewListener (not before the user moves it).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int SETTLE_CHECK_MS = 50;
    private final LinearLayout mViews;
    private final int mItemHeight;
    private List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private OnWheelViewListener mListener;
    private int mLastScrollY;
    /**
     * A fling keeps scrolling after the finger lifts. Two equal readings 50 ms apart mark its end.
     * The snap's own smoothScrollTo starts no new check, so settle runs once per release.
     */
    private final Runnable mSettleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != mLastScrollY) {
                mLastScrollY = getScrollY();
                postDelayed(this, SETTLE_CHECK_MS);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        // Row height in pixels: at density 2.0 this is 80. The rows, the measured height and the
        // snap arithmetic all use this one value.
        mItemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    /**
     * This only affects rows built by a later setItems and the height at the next measure.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        // Copied, so later changes to the caller's list cannot put mItems out of step with the
        // rows.
        mItems = new ArrayList<String>(items);
        mViews.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createRow(""));
        }
        for (String vItem : mItems) {
            mViews.addView(createRow(vItem));
        }
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createRow(""));
        }
        // Returns to the first item without calling the listener.
        scrollTo(0, 0);
        highlight();
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored. With offset 1 and 80 px rows, the wheel is exactly
        // 240 px tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean vHandled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Baseline for the first comparison in mSettleCheck.
            mLastScrollY = getScrollY();
            // Removed first, so repeated releases leave only one pending check.
            removeCallbacks(mSettleCheck);
            postDelayed(mSettleCheck, SETTLE_CHECK_MS);
        }
        return vHandled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight();
    }

    /** Snaps to the item nearest the middle row and reports it. */
    private void settle() {
        if (mItems.isEmpty()) {
            return;
        }
        // With offset blank rows above, item k is in the middle when scrollY is k * mItemHeight;
        // adding half a row rounds to the nearest item. With 80 px rows and scrollY 130: (130 +
        // 40) / 80 = 2, so it scrolls to 160. The result is clamped to the item range.
        int vIndex = Math.min(mItems.size() - 1, Math.max(0, (getScrollY() + mItemHeight / 2) / mItemHeight));
        smoothScrollTo(0, vIndex * mItemHeight);
        if (mListener != null) {
            mListener.onSelected(vIndex, mItems.get(vIndex));
        }
    }

    /** The row in the middle is dark, the others grey. */
    private void highlight() {
        // Child index of the middle row: the item index plus mOffset, because the first mOffset
        // children are blank. With scrollY 130, 80 px rows and offset 1, child 3 is dark.
        int vMiddle = (getScrollY() + mItemHeight / 2) / mItemHeight + mOffset;
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == vMiddle ? Color.parseColor("#303030") : Color.parseColor("#bbbbbb"));
        }
    }

    private TextView createRow(String text) {
        TextView vRow = new TextView(getContext());
        // The fixed height must equal mItemHeight, since every scroll calculation assumes it.
        vRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        vRow.setGravity(Gravity.CENTER);
        vRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        vRow.setSingleLine(true);
        vRow.setText(text);
        return vRow;
    }
}
