/*
 * Runs once after install, putting the ride steps in the user's language. Its one button marks the
 * first run as done and swaps this screen for the home screen.
 */
package com.fennovel.app.modules.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * First-run guide, opened by SplashActivity while the just-installed flag is set: shows how to
 * ride; its start button clears the flag and enters the home screen.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @ViewInject(R.id.guide_title)
    private TextView mTitle;
    @ViewInject(R.id.guide_step_scan)
    private TextView mStepScan;
    @ViewInject(R.id.guide_step_ride)
    private TextView mStepRide;
    @ViewInject(R.id.guide_step_lock)
    private TextView mStepLock;
    @ViewInject(R.id.guide_start)
    private TextView mStart;

    /**
     * Left empty, so this screen sets up no navigation bar.
     */
    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off so that a swipe cannot close the guide.
        setSwipeBackEnable(false);
        LanguageUtil vLanguage = LanguageUtil.getInstance();
        // Each text comes from LanguageUtil by key, so it follows the chosen app language rather
        // than the layout's fixed strings.
        mTitle.setText(vLanguage.getString("guide_title"));
        mStepScan.setText(vLanguage.getString("guide_step_scan"));
        mStepRide.setText(vLanguage.getString("guide_step_ride"));
        mStepLock.setText(vLanguage.getString("guide_step_lock"));
        mStart.setText(vLanguage.getString("guide_start"));
    }

    @OnClick({R.id.guide_start})
    public void onClick(View pView) {
        // The flag is cleared before the home screen opens, so a later launch skips the guide.
        SharedPre.getInstance(this).saveJustInstall(false);
        MainActivity.launch(this);
        // Finishing removes the guide from the back stack, so Back on the home screen does not
        // come back here.
        finish();
        overridePendingTransition(R.anim.app_main_fragment_slide_right_enter, R.anim.app_main_fragment_slide_left_exit);
    }
}
