package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A scrollable view T with a header above it and a footer below it. When T is at its start,
 * pulling down shows the header; at its end, pulling up shows the footer. Released past the
 * trigger height, the indicator stays and the OnRefreshListener is called (isHeaderShown() tells
 * which end) until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;
    private final TextView mHeader;
    private final TextView mFooter;
    private final T mRefreshableView;
    private final int mTriggerHeight;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private float mDownY;
    /** The indicator being pulled (mHeader or mFooter), or null. */
    private TextView mPulled;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTriggerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first item at the top, so that a pull down is a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when T shows its last item at the bottom, so that a pull up asks for more. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isHeaderShown() {
        return mHeader.getLayoutParams().height > 0;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulled = null;
        setIndicatorHeight(mHeader, 0);
        setIndicatorHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulled = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulled == null && !startPull(ev.getY())) {
                    return true;
                }
                float vDistance = (ev.getY() - mDownY) / FRICTION;
                int vHeight = (int) Math.max(0, mPulled == mHeader ? vDistance : -vDistance);
                setIndicatorHeight(mPulled, vHeight);
                mPulled.setText(vHeight >= mTriggerHeight ? R.string.pull_to_refresh_release
                        : mPulled == mHeader ? R.string.pull_to_refresh_pull_down : R.string.pull_to_refresh_pull_up);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulled != null && mPulled.getLayoutParams().height >= mTriggerHeight) {
                    mRefreshing = true;
                    setIndicatorHeight(mPulled, mTriggerHeight);
                    mPulled.setText(R.string.pull_to_refresh_refreshing);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }

    /** Begins a pull when the move from the press goes past the slop toward an end T is at. */
    private boolean startPull(float y) {
        float vDy = y - mDownY;
        if (vDy > mTouchSlop && mMode.canPullStart() && isReadyForPullStart()) {
            mPulled = mHeader;
        } else if (vDy < -mTouchSlop && mMode.canPullEnd() && isReadyForPullEnd()) {
            mPulled = mFooter;
        } else {
            return false;
        }
        mDownY = y;
        return true;
    }

    private static TextView createIndicator(Context context) {
        TextView vText = new TextView(context);
        vText.setGravity(Gravity.CENTER);
        return vText;
    }

    private static void setIndicatorHeight(TextView indicator, int height) {
        LayoutParams vParams = (LayoutParams) indicator.getLayoutParams();
        vParams.height = height;
        indicator.setLayoutParams(vParams);
    }
}
