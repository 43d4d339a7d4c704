/*
 * Launch screen that starts a background service and then waits for the language resources to
 * load. After loading, a first-time user goes to GuideActivity and everyone else goes to
 * MainActivity. In the second case the splash stays up for at least one second.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.modules.bike.GuideActivity;

public class SplashActivity extends Activity {

    private SharedPre mSharedPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPre = SharedPre.getInstance(this);
        Intent intentService = new Intent();
        // The implicit action is limited to this package with setPackage, so the service resolves
        // within the app.
        intentService.setAction("com.fennovel.app.service.assistprocess");
        intentService.setPackage(this.getPackageName());
        startService(intentService);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final long start = System.currentTimeMillis();
        // Loading starts in onStart, so it runs again whenever the activity becomes visible before
        // it has finished.
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {

            @Override
            public void onSuccess() {
                if (mSharedPre.getJustInstall()) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {
                    final long end = System.currentTimeMillis();
                    final long difference = end - start;
                    // Pads the wait to one second. For example, loading that took 300 ms sleeps
                    // 700 ms, while loading that took 1200 ms does not sleep at all.
                    if (difference < 1000) {
                        SystemClock.sleep(1000 - difference);
                    }
                    MainActivity.launch(SplashActivity.this);
                }
                // The splash finishes in both branches, so pressing back on the next screen does
                // not return here.
                finish();
                overridePendingTransition(R.anim.app_main_fragment_slide_right_enter, R.anim.app_main_fragment_slide_left_exit);
            }

            @Override
            public void onFail() {
                // On failure only a toast is shown. The splash stays open until loading runs again
                // on a later onStart.
                ToastUtil.showToast(SplashActivity.this, "Network error!");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for a back key press, swallowing it so the splash cannot be backed out of.
        // Every other key event returns false.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}
