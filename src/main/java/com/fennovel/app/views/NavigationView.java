/*
 * Provides a reusable top bar: a title button, a left slot holding either a menu button or a back
 * text, an optional right button, and three containers for caller-supplied views. The constructor
 * inflates the bar into itself and then injects the annotated fields. Any use of those fields must
 * come after that injection. Clicks on the menu and back controls go through one handler, which
 * matches on the view id and forwards to whichever listener is stored. The show and hide methods
 * keep the two left controls mutually exclusive, except that setHiddenSysLeftButton hides both.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NavigationView extends FrameLayout implements View.OnClickListener {
    @ViewInject(R.id.views_nav_layout)
    private RelativeLayout mLayout;
    @ViewInject(R.id.views_nav_background)
    private ImageView mBackground;
    @ViewInject(R.id.views_nav_left_bar)
    private LinearLayout mLeftBars;
    @ViewInject(R.id.views_nav_center_bar)
    private LinearLayout mCenterBars;
    @ViewInject(R.id.views_nav_right_bar)
    private LinearLayout mRightBars;
    @ViewInject(R.id.views_nav_menu_btn)
    private ImageButton mMenuBtn;
    @ViewInject(R.id.views_nav_back_btn)
    private TextView mBackTxt;
    @ViewInject(R.id.views_nav_title)
    private Button mNavTitle;
    @ViewInject(R.id.views_nav_right_btn)
    private ImageButton mRightBtn;
    /**
     * Forwarded clicks from the back text; null means the click is ignored.
     */
    private OnClickListener mBackClick;
    private OnClickListener mMenuClick;
    @ViewInject(R.id.bottom_deliver)
    View deliverView;

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavigationView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.views_navigation_bar, this);
        // Fills every @ViewInject field from the views just inflated into this layout, matching by
        // id.
        ViewUtils.inject(this);

        mMenuBtn.setOnClickListener(this);
        // The right button gets no click handling here; callers reach it through getRightButton.
        mBackTxt.setOnClickListener(this);

        // The back label comes from the localized string key common_back, not from the layout.
        mBackTxt.setText(LanguageUtil.getInstance().getString("common_back"));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so only the two registered controls reach a listener.
        switch (v.getId()) {
        case R.id.views_nav_menu_btn: {
            if (mMenuClick != null) {
                mMenuClick.onClick(v);
            }
            break;
        }
        case R.id.views_nav_back_btn: {
            if (mBackClick != null)
                mBackClick.onClick(v);
            break;
        }
        default: {
            break;
        }
        }
    }

    public void setOnMenuClickListener(OnClickListener listener) {
        mMenuClick = listener;
    }

    /**
     * Tells callers whether the menu button currently forwards clicks.
     */
    public boolean checkMenuClickListenerIsNull() {
        return mMenuClick == null;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // Sets the menu listener too, so both left controls act as back. Calling
        // setOnMenuClickListener afterwards gives the menu button its own listener.
        mBackClick = listener;
        mMenuClick = listener;
    }

    public boolean checkBackClickListenerIsNull() {
        return mBackClick == null;
    }

    public Button getNavTitleView() {
        return mNavTitle;
    }

    public void setNavTitle(String title) {
        mNavTitle.setText(title);
    }

    public void setNavTitle(int resId) {
        mNavTitle.setText(resId);
    }

    public void addLeftBar(View view) {
        mLeftBars.addView(view);
    }

    public void addCenterBar(View view) {
        mCenterBars.addView(view);
    }

    public void addRightBar(View view) {
        mRightBars.addView(view);
    }

    public void clearLeftBar() {
        mLeftBars.removeAllViews();
    }

    public void clearCenterBar() {
        mCenterBars.removeAllViews();
    }

    public void clearRightBar() {
        mRightBars.removeAllViews();
    }

    public void setNavBackgroundColorRes(int resid) {
        // Does the same as setNavBackgroundImageRes; both replace the background drawable.
        mBackground.setBackgroundResource(resid);
    }

    public void setNavBackgroundColor(int color) {
        mBackground.setBackgroundColor(color);
    }

    public void setNavBackgroundImageRes(int resid) {
        mBackground.setBackgroundResource(resid);
    }

    public void setNavBackgroundImage(Bitmap bmp) {
        // Sets the image content, which is drawn over any background set by the other setters.
        mBackground.setImageBitmap(bmp);
    }

    public void setShowMenuButton(boolean f) {
        if (f) {
            // Showing the menu hides the back text, so only one left control is visible.
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        }
        else {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.VISIBLE);
        }
    }

    public void setShowBackButton(boolean f) {
        if (f) {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.VISIBLE);
        }
        else {
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        }
    }
    
    //隐藏左侧全部按钮
    public void setHiddenSysLeftButton() {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.GONE);
    }

    public void setShowRightButton(boolean f) {
        if (f)
            mRightBtn.setVisibility(View.VISIBLE);
        else
            mRightBtn.setVisibility(View.GONE);
    }

    public ImageButton getRightButton() {
        return mRightBtn;
    }

    public ImageView getLeftMenu() {
        // The menu button is an ImageButton, returned here as its ImageView supertype.
        return mMenuBtn;
    }
    public void hideDeliverView(boolean isHide) {
    	if (isHide) {
    		// Hides or shows the divider view injected from bottom_deliver.
    		deliverView.setVisibility(View.GONE);
		}else {
			deliverView.setVisibility(View.VISIBLE);
		}

    }
}
