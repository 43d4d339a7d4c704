/*
 * Shows a spinning image and an opening percentage while a lock opens. onCreate asks the server
 * through ServiceApi to open the lock named by the "serial" extra, then starts a 20-second
 * timeout. Progress arrives as BluetoothProgress events on the main thread: positive values update
 * the text, and 100 or -1 close the screen. If the timeout fires first, it shows a toast, posts -2
 * so the Bluetooth service stops, and closes.
 */
package com.fennovel.app.modules.bike;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_open_lock)
public class OpenLockActivity extends BaseActivity {

    @ViewInject(R.id.lock_opening_image)
    ImageView mLockOpening;

    @ViewInject(R.id.open_lock_progress)
    TextView mLockOpenPrograss;

    private CountDownTimer mTimer;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setSwipeBackEnable(false);
        initview();
        String vSerial = getIntent().getStringExtra("serial");
        ServiceApi.getInstance().sendIns(vSerial, "openLock", SharedPre.getInstance(this).getUserToken());

        // The one-second ticks do nothing; only the finish at 20 seconds acts.
        mTimer = new CountDownTimer(20000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showToast(LanguageUtil.getInstance().getString("open_lock_timeout"));
                BluetoothProgress vProgress = new BluetoothProgress();
                vProgress.setProgress(-2);
                EventBus.getDefault().post(vProgress);
                finish();
            }
        };

        mTimer.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen resets the text to 20% until the next
        // progress event.
        mLockOpenPrograss.setText(LanguageUtil.getInstance().getString("opening_lock") + "...20%");


    }

    /* ProgressBar Animation */
    private void initview() {
        Animation vAnimationDrawable = AnimationUtils.loadAnimation(this, R.anim.view_wait_progress_dialog);
        LinearInterpolator lin = new LinearInterpolator();
        vAnimationDrawable.setInterpolator(lin);
        mLockOpening.startAnimation(vAnimationDrawable);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("opening_lock"));
    }


    public void onEventMainThread(BluetoothProgress pProgress) {
        int vProgress = pProgress.getProgress();
        Log.e("yzy", "onEventMainThread:--------- " + vProgress);
        // Zero and negative values other than -1 leave the screen as it is.
        if (vProgress > 0) {
            mLockOpenPrograss.setText(LanguageUtil.getInstance().getString("opening_lock") + "..." + vProgress + "%");
            if (vProgress == 100) {
                finish();
            }
        } else if (vProgress == -1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelled so a timer outliving the screen cannot post -2 and stop the service after the
        // screen has closed.
        mTimer.cancel();
        super.onDestroy();
    }
}
