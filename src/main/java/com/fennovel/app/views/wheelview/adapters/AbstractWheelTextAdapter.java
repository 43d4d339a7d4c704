package com.fennovel.app.views.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Item views of a wheel, inflated from itemResource; the TextView itemTextResource (or the root
 * when 0) shows getItemText(index) followed by the type label. The item at currentItem gets
 * maxsize, the others minsize; getTestViews() lists every text view made, so the caller can
 * resize them when the selection moves.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final int currentIndex;
    private final int maxsize;
    private final int minsize;
    private String type = "";
    private final ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getType() {
        return type;
    }

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    /** The view of item index (null outside 0..count-1), reusing cachedView when given. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View vView = cachedView != null ? cachedView : inflater.inflate(itemResourceId, parent, false);
        TextView vText = (TextView) (itemTextResourceId == 0 ? vView : vView.findViewById(itemTextResourceId));
        if (!textViews.contains(vText)) {
            textViews.add(vText);
        }
        vText.setText(getItemText(index) + type);
        vText.setTextSize(index == currentIndex ? maxsize : minsize);
        return vView;
    }
}
