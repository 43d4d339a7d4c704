/*
 * Registers each screen with MainApplication on create, marks it as the resumed one on resume and
 * removes it on destroy. The view binding lives in onContentChanged, so it runs for any
 * setContentView, here or in the subclass. The class also owns at most one wait dialog at a time
 * and offers shortcuts for starting screens and showing toasts.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.message.PushAgent;

/**
 * Base of the app's screens. Sets the layout of @ContentView and, once the content is set (here or
 * by the subclass), binds its @ViewInject fields and @OnClick methods, finds the title bar
 * (NavigationView), whose back control closes the screen, and calls initNavigationBar().
 * A swipe from the left edge to the right closes the screen unless setSwipeBackEnable(false).
 */
public abstract class BaseActivity extends Activity {
    private NavigationView mNavigation;
    private WaitProgressDialog mProgressDialog;
    private boolean mSwipeBackEnable = true;
    private float mSwipeStartX = -1;

    public abstract void initNavigationBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        ContentView vContentView = getClass().getAnnotation(ContentView.class);
        if (vContentView != null) {
            // Without the annotation nothing is set here, and the binding waits until the subclass
            // calls setContentView itself.
            setContentView(vContentView.value());
        }
    }

    /**
     * Runs after every setContentView, so a screen that sets its content twice is bound again and
     * gets initNavigationBar again.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View vRoot = getWindow().getDecorView();
        ViewUtils.inject(this, vRoot);
        // Searches the whole window and takes the first one found; with none, getNavigation()
        // returns null.
        mNavigation = findNavigation(vRoot);
        if (mNavigation != null) {
            mNavigation.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initNavigationBar();
    }

    /**
     * Package-visible so that BaseFragment can search its own view; checks a view before its
     * children, depth first, and returns null when there is no NavigationView.
     */
    static NavigationView findNavigation(View pView) {
        if (pView instanceof NavigationView) {
            return (NavigationView) pView;
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                NavigationView vFound = findNavigation(((ViewGroup) pView).getChildAt(i));
                if (vFound != null) {
                    return vFound;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getInstance().setmResumeActivity(this);
    }

    @Override
    protected void onDestroy() {
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            // The edge zone is 24 dp wide, e.g. 72 px at density 3.
            float vEdge = 24 * getResources().getDisplayMetrics().density;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // -1 marks a touch that began outside the edge zone, so its lift is ignored.
                mSwipeStartX = ev.getX() <= vEdge ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && mSwipeStartX >= 0) {
                // A swipe counts only past a third of the screen width, e.g. over 360 px on a 1080
                // px screen; only the lift's X is compared, not the path.
                boolean vFar = ev.getX() - mSwipeStartX > getResources().getDisplayMetrics().widthPixels / 3f;
                mSwipeStartX = -1;
                if (vFar) {
                    finish();
                    // Consumes the lift so that the views below never receive it.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean pEnable) {
        mSwipeBackEnable = pEnable;
    }

    public NavigationView getNavigation() {
        return mNavigation;
    }

    public PushAgent getPushAgent() {
        return PushAgent.getInstance(this);
    }

    public View getLayout(int pLayoutId) {
        return LayoutInflater.from(this).inflate(pLayoutId, null);
    }

    public void showToast(String pMsg) {
        ToastUtil.showToast(this, pMsg);
    }

    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    public void showProgressDialog(String pMsg, boolean pCancelable) {
        // Only one dialog is kept: one still showing is dismissed before the field is replaced.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, pMsg, pCancelable);
    }

    public void closeProgressDialog() {
        // The checks cover a dialog never created, one already closed, or one without its inner
        // dialog.
        if (mProgressDialog != null && mProgressDialog.getPd() != null && mProgressDialog.isShow()) {
            mProgressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void startActivity(Class<?> pClass, Bundle pBundle) {
        Intent vIntent = new Intent(this, pClass);
        vIntent.putExtras(pBundle);
        startActivity(vIntent);
    }
}
