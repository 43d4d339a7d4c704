package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. A row view is made by createItemView and its holder VH by
 * createAndBindViewHolder once per row view (kept as the view's tag); bindDataToView fills it for
 * each item shown.
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ImageHelper mImageHelper;
    protected List<T> mData = new ArrayList<T>();

    public BaseViewHolderAdapter(Context ctx, ImageHelper imgHelper) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mImageHelper = imgHelper;
    }

    public abstract View createItemView(LayoutInflater inflater, int position);

    public abstract VH createAndBindViewHolder(View view, int position);

    public abstract void bindDataToView(VH holder, T data, int position);

    /** Replaces the items. */
    public void setData(List<T> pData) {
        mData = new ArrayList<T>();
        addData(pData);
    }

    /** Appends the items. */
    public void addData(List<T> pData) {
        if (pData != null) {
            mData.addAll(pData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vView = convertView;
        VH vHolder;
        if (vView == null) {
            vView = createItemView(mInflater, position);
            vHolder = createAndBindViewHolder(vView, position);
            vView.setTag(vHolder);
        } else {
            vHolder = (VH) vView.getTag();
        }
        bindDataToView(vHolder, getItem(position), position);
        return vView;
    }
}
