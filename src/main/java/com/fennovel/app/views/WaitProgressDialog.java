/*
 * Shows a modal loading dialog with an animated image and an optional tip text on an Activity.
 * show builds a fresh Dialog from an inflated layout and a custom style, then stores it in the one
 * shared field. dismiss, isShow and the two cancel setters act on that stored dialog. They need
 * show, or setPd, to have set it first.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

/**
 * Wraps a single Dialog reference; each successful show dismisses the previous one and replaces it.
 */
public class WaitProgressDialog {
    private Dialog mDailog;

    public Dialog getPd() {
        return mDailog;
    }

    /**
     * Lets the caller store a ProgressDialog, which the next show dismisses if it is showing and
     * then replaces.
     */
    public void setPd(ProgressDialog pd) {
        this.mDailog = pd;
    }

    public void show(Activity context, CharSequence message,
            boolean Cancelable) {
        // Nothing is built or shown once the Activity is finishing.
        if (!context.isFinishing()) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.views_progress_dialog, null); // 得到加载view
            LinearLayout layout = (LinearLayout) v
                    .findViewById(R.id.views_dialog_view); // 加载布局
            ImageView spaceshipImage = (ImageView) v
                    .findViewById(R.id.views_img);
            TextView tipTextView = (TextView) v.findViewById(R.id.views_tip);// 提示文字
            String msg = message == null ? null : message.toString();
            // A null message is passed on as null; the tip is hidden whenever Functions.isEmpty
            // reports the text empty.
            if (Functions.isEmpty(msg)) {
                tipTextView.setVisibility(View.GONE);
            }
            else {
                tipTextView.setVisibility(View.VISIBLE);
            }

            // 加载动画
            Animation vAnimationDrawable = AnimationUtils.loadAnimation(
                    context, R.anim.view_wait_progress_dialog);
            // The linear interpolator keeps the animation at a constant rate.
            LinearInterpolator lin = new LinearInterpolator();
            vAnimationDrawable.setInterpolator(lin);
            // 显示动画
            spaceshipImage.startAnimation(vAnimationDrawable);

            // tip 提示框
            tipTextView.setText(message);

            // Dismisses the earlier dialog first, so repeated calls never stack loading dialogs.
            if (mDailog != null && mDailog.isShowing()) {
                mDailog.dismiss();
            }
            mDailog = new Dialog(context, R.style.views_loading_dialog);// 创建自定义样式dialog

            mDailog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
            // The flag controls only the back key. Touches outside the dialog never cancel it.
            mDailog.setCancelable(Cancelable);// 是否可以用“返回键”取消
            mDailog.setCanceledOnTouchOutside(false);
            mDailog.show();
        }
    }

    public void dismiss() {
        this.mDailog.dismiss();
    }

    public boolean isShow() {
        return mDailog.isShowing();
    }

    public void setCancelable(boolean isCancelable) {
        mDailog.setCancelable(isCancelable);
    }

    public void setCanceledOnTouchOutside(boolean isCancelable) {
        mDailog.setCanceledOnTouchOutside(isCancelable);
    }
}
