/*
 * Builds and shows a share sheet pinned to the bottom of the screen. The constructor pairs four
 * drawables with four labels into maps, and a SimpleAdapter binds them to the image and text views
 * of the share_item layout. The dialog is shown before the constructor returns. The setters only
 * attach the caller's listeners, so taps do nothing until they are set.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom dialog, shown at once, with a grid of the share targets (each item a map with
 * "ItemImage" and "ItemText") and a cancel button. What a tap does is set by the caller.
 */
public class ShareDialog {
    private final Dialog mDialog;
    private final GridView mGridView;
    private final Button mCancelButton;

    public ShareDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.share_dialog);
        // The window is given bottom gravity and full width, so the sheet spans the screen at its
        // foot; its height follows the content.
        Window vWindow = mDialog.getWindow();
        vWindow.setGravity(Gravity.BOTTOM);
        vWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // vImages and vTexts are parallel arrays, and index i of one pairs with index i of the
        // other. Reorder them together; the loop takes its length from vImages.
        int[] vImages = {R.drawable.share_wechat, R.drawable.share_friend, R.drawable.share_qq, R.drawable.share_weibo};
        // The labels are what callers compare "ItemText" with (TripDetailsActivity).
        String[] vTexts = {LanguageUtil.getInstance().getString("wechat"), LanguageUtil.getInstance().getString("friend"),
                "QQ", LanguageUtil.getInstance().getString("weibo")};
        ArrayList<HashMap<String, Object>> vItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < vImages.length; i++) {
            HashMap<String, Object> vItem = new HashMap<String, Object>();
            vItem.put("ItemImage", vImages[i]);
            vItem.put("ItemText", vTexts[i]);
            vItems.add(vItem);
        }
        mGridView = (GridView) mDialog.findViewById(R.id.share_grid);
        // The key array and the id array pair up by position. SimpleAdapter treats the Integer
        // under "ItemImage" as an image resource.
        mGridView.setAdapter(new SimpleAdapter(context, vItems, R.layout.share_item,
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.share_item_image, R.id.share_item_text}));
        mCancelButton = (Button) mDialog.findViewById(R.id.share_cancel);
        // Creating the object is enough to display it; listeners attached afterwards still apply
        // to the open dialog.
        mDialog.show();
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    /**
     * The position passed to the listener indexes the arrays above, in their order.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
