/*
 * Builds the folder picker as a focusable popup over a ListView in the given view. Rows use the
 * album's shared adapter, with a FolderHolder per row. A tap on a row hands that row's folder to
 * whatever listener was set last. The caller supplies the size, the folder list and the inflated
 * content view.
 */
package com.fennovel.app.modules.misc.album;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.List;

/**
 * Popup list of the album's picture folders (cover, name, count). Tapping one reports it to the
 * OnImageDirSelected listener. A touch outside closes it.
 */
public class JMMenuListPopup extends PopupWindow {

    public interface OnImageDirSelected {
        void onSelectedDir(JMImageFloderInfo floder);
    }

    /**
     * May stay null, and taps are then ignored; it can be set or replaced after the popup is
     * built.
     */
    private OnImageDirSelected mImageDirSelected;

    public JMMenuListPopup(Context context, int width, int height, final List<JMImageFloderInfo> datas, View convertView) {
        // The true argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        super(convertView, width, height, true);
        // A transparent background is set because PopupWindow only reacts to outside touches, as
        // setOutsideTouchable asks, when it has a background.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ListView vList = (ListView) convertView.findViewById(R.id.misc_album_folder_list);
        vList.setAdapter(new JMImageBaseAdapter<JMImageFloderInfo, FolderHolder>(context, datas, R.layout.misc_album_folder_item) {
            @Override
            public FolderHolder createViewHolder(View convert) {
                FolderHolder vHolder = new FolderHolder();
                vHolder.mImage = (ImageView) convert.findViewById(R.id.misc_album_folder_image);
                vHolder.mName = (TextView) convert.findViewById(R.id.misc_album_folder_name);
                vHolder.mCount = (TextView) convert.findViewById(R.id.misc_album_folder_count);
                return vHolder;
            }

            @Override
            public void bind(FolderHolder holder, JMImageFloderInfo itemData) {
                // Rows are reused, so the old cover is cleared first and does not show under the
                // new folder's name while the new picture decodes.
                holder.mImage.setImageDrawable(null);
                loadImage(holder.mImage, itemData.getFirstImagePath());
                holder.mName.setText(itemData.getName());
                // The count is made into text first, because setText with an int would be taken as
                // a resource id.
                holder.mCount.setText(String.valueOf(itemData.getCount()));
            }
        });
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    // The adapter shows the same datas list, so the row's position picks the
                    // folder that was tapped.
                    mImageDirSelected.onSelectedDir(datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected pListener) {
        mImageDirSelected = pListener;
    }

    private static class FolderHolder {
        ImageView mImage;
        TextView mName;
        TextView mCount;
    }
}
