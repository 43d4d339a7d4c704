/*
 * Binds the image file names of one folder to grid cells and builds each full path as folder + "/"
 * + name. In "headImg" mode the check mark is hidden and a tap hands the path to mDelegate.
 * Otherwise a tap toggles the path in checkList, capped at count, and redraws the grid to update
 * the check marks.
 */
package com.fennovel.app.modules.misc.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.modules.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class JMGridAdapter extends JMImageBaseAdapter<String,JMGridAdapter.ViewHolder> {
	public OnSelectImageListener mDelegate;
    private int count = 8;
    /**
     * Full paths of the selected pictures, kept in the order they were tapped.
     */
    private ArrayList<String> checkList = new ArrayList<>();

	private String mDirPath;
    private String mFlag;

	public JMGridAdapter(BaseActivity context, List<String> mDatas,int itemLayoutId,String dirPath, String flag) {
		super(context, mDatas,itemLayoutId);
		mDirPath = dirPath;
        mFlag = flag;
	}

    public void setCount(int pCount) {
        count = pCount;
    }

    /**
     * Returns the live list rather than a copy, so later taps still change what the caller holds.
     */
    public ArrayList<String> getSelectImgs() {
        return checkList;
    }


	@Override
	public ViewHolder createViewHolder(View convert) {
		ViewHolder holder = new ViewHolder();
		holder.mItemImage = (ImageView) convert
				.findViewById(R.id.misc_album_item_image);
		holder.mItemCheck = (ImageView) convert
				.findViewById(R.id.misc_album_item_check);
		return holder;
	}

	@Override
	public void bind(ViewHolder holder,String itemData) {
		// The placeholder and the cleared filter are set before loadImage, so nothing left from an
		// earlier bind on this holder stays visible.
		holder.mItemImage.setImageResource(R.drawable.misc_album_pictures_no);
		holder.mItemImage.setColorFilter(null);
		final String path = mDirPath + "/" + itemData;
        loadImage(holder.mItemImage, path);

        if ("headImg".equals(mFlag)) {
            holder.mItemCheck.setVisibility(View.GONE);
        } else {
            if (checkList.contains(path))
                holder.mItemCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_selected));
            else
                holder.mItemCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_unselecte));
        }

		holder.mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String selImagePath = mDirPath + "/" + itemData;
                // When no delegate is set, a "headImg" tap falls through to the toggle branch.
                if ("headImg".equals(mFlag) && mDelegate != null) {
                    mDelegate.onSelectImage(selImagePath);
                } else {
                    if (checkList.contains(selImagePath)) {
                        checkList.remove(selImagePath);
                    } else {
                        // With count 8, a ninth distinct tap shows the toast and adds nothing,
                        // while removing a selection is still allowed. With count 0 every add is
                        // refused.
                        if (checkList.size() == count) {
                            ToastUtil.showToast(mContext, LanguageUtil.getInstance().getString("no_more_eight"),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        checkList.add(selImagePath);
                    }

                    // Redraws every cell so each check mark matches checkList again.
                    notifyDataSetChanged();
                }

            }
        });
	}

	public static class ViewHolder {
		ImageView mItemImage;
		ImageView mItemCheck;
	}


    public interface OnSelectImageListener {
        void onSelectImage(String path);
    }
}
