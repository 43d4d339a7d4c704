package com.fennovel.app.modules.misc.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennovel.app.common.ImageHelper;

import java.util.List;

/**
 * Adapter of the album's grids and lists: each row view is inflated from itemLayoutId, its holder
 * made once by createViewHolder (kept as the view's tag) and filled by bind.
 */
public abstract class JMImageBaseAdapter<T, VH> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final int mItemLayoutId;
    private final ImageHelper mImageHelper = new ImageHelper();

    public JMImageBaseAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        mContext = context;
        this.mDatas = mDatas;
        mItemLayoutId = itemLayoutId;
    }

    public abstract VH createViewHolder(View convert);

    public abstract void bind(VH holder, T itemData);

    /** Shows the picture file at path in the view, decoded off the main thread. */
    protected void loadImage(ImageView view, String path) {
        mImageHelper.display(view, path);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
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
            vView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            vHolder = createViewHolder(vView);
            vView.setTag(vHolder);
        } else {
            vHolder = (VH) vView.getTag();
        }
        bind(vHolder, getItem(position));
        return vView;
    }
}
