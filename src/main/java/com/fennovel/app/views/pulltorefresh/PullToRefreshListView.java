/*
 * Fits a ListView into PullToRefreshBase. The base builds the list through createRefreshableView.
 * While a gesture may start a pull, the base asks isReadyForPullStart and isReadyForPullEnd
 * whether the list is at its top or its bottom. setAdapter and setOnItemClickListener only forward
 * to the list.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that reloads on a pull down from its top and asks for more on a pull up from its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The wrapper's XML attributes are passed on, so they also style the inner ListView, which
        // gets the id android.R.id.list.
        ListView vList = new ListView(context, attrs);
        vList.setId(android.R.id.list);
        return vList;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView vList = getRefreshableView();
        // With no adapter or no items there is nothing to scroll, so a pull from either end is
        // allowed.
        if (vList.getAdapter() == null || vList.getAdapter().isEmpty()) {
            return true;
        }
        View vFirst = vList.getChildAt(0);
        // At the top only when position 0 is visible and its view is not pushed above the top
        // padding. A null first child means nothing is laid out yet, which counts as not ready.
        return vList.getFirstVisiblePosition() == 0 && vFirst != null && vFirst.getTop() >= vList.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView vList = getRefreshableView();
        if (vList.getAdapter() == null || vList.getAdapter().isEmpty()) {
            return true;
        }
        View vLast = vList.getChildAt(vList.getChildCount() - 1);
        // At the end only when the last adapter position is visible and the last child's bottom
        // lies within the bottom padding.
        return vList.getLastVisiblePosition() == vList.getCount() - 1 && vLast != null
                && vLast.getBottom() <= vList.getHeight() - vList.getPaddingBottom();
    }
}
