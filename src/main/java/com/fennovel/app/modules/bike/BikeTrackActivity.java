package com.fennovel.app.modules.bike;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.alipay.UnPaidDialogActivity;
import com.fennovel.app.receiver.TrackReceiver;
import com.fennovel.app.service.MonitorService;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * The riding screen of the open trip: bike number, start time, time ridden and price per half
 * hour (extras bikeNumber, startTime and webTime, the server's clock when the trip was read, both
 * "yyyy-MM-dd HH:mm:ss", and price). While it is open the bike's trace is recorded through
 * MainApplication's trace client, watched by MonitorService. TrackReceiver holds the wake lock
 * while the screen is off and stops the screen's updates (stopTrack) until it is on again
 * (startTrack). The lock's closing ("bluetoothlockbike") ends the trip: the trace stops, the
 * unpaid-order dialog opens and this screen closes.
 */
@ContentView(R.layout.activity_bike_track)
public class BikeTrackActivity extends BaseActivity {
    /** The open riding screen, for TrackReceiver. */
    public static BikeTrackActivity mInstance;
    public PowerManager.WakeLock wakeLock;

    @ViewInject(R.id.track_bike_number)
    private TextView mBikeNumber;
    @ViewInject(R.id.track_start_time)
    private TextView mStartTime;
    @ViewInject(R.id.track_riding_time)
    private TextView mRidingTime;
    @ViewInject(R.id.track_price)
    private TextView mPrice;

    private MainApplication mApp;
    private String mEntityName;
    /** The time ridden when the trip was read, and the elapsed-realtime clock then. */
    private long mRiddenMs, mReadAt;
    private final TrackReceiver mTrackReceiver = new TrackReceiver();
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showRidingTime();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
        mInstance = this;
        mApp = (MainApplication) getApplication();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mibike:track");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.baidu.trace.action.GPS_STATUS");
        registerReceiver(mTrackReceiver, filter);
        showTrip(getIntent());
        startTrack();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString(LanguageHelper.USE_BIKE));
    }

    /** MainActivity opens this screen again (single top) each time it reads the open trip. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTrip(intent);
    }

    private void showTrip(Intent intent) {
        String vBikeNumber = intent.getStringExtra("bikeNumber");
        String vStartTime = intent.getStringExtra("startTime");
        int vRidden = DateToStringUtils.date2TimeINT(intent.getStringExtra("webTime"), null)
                - DateToStringUtils.date2TimeINT(vStartTime, null);
        mRiddenMs = Math.max(0, vRidden) * 1000L;
        mReadAt = SystemClock.elapsedRealtime();
        LanguageUtil vLanguage = LanguageUtil.getInstance();
        mBikeNumber.setText(vLanguage.getString(LanguageHelper.BIKE_NUMBER) + vBikeNumber);
        mStartTime.setText(vLanguage.getString(LanguageHelper.START_TIME) + vStartTime);
        mPrice.setText(vLanguage.getString(LanguageHelper.UNIT_PRICE) + intent.getDoubleExtra("price", 0)
                + vLanguage.getString(LanguageHelper.YUAN));
        showRidingTime();
        if (vBikeNumber != null && !vBikeNumber.equals(mEntityName)) {
            if (mEntityName != null) {
                stopTrace();
            }
            mEntityName = vBikeNumber;
            startTrace();
        }
    }

    private void showRidingTime() {
        long vSeconds = (mRiddenMs + SystemClock.elapsedRealtime() - mReadAt) / 1000;
        mRidingTime.setText(LanguageUtil.getInstance().getString(LanguageHelper.RIDING_TIME)
                + String.format(Locale.US, "%02d:%02d:%02d", vSeconds / 3600, vSeconds / 60 % 60, vSeconds % 60));
    }

    /** Records the bike's trace, and has MonitorService restart it should it stop. */
    private void startTrace() {
        mApp.setBikeIsRunningStatus(true);
        mApp.getClient().startTrace(mApp.getTrace(mEntityName), null);
        MonitorService.mEntityname = mEntityName;
        MonitorService.isCheck = true;
        startService(new Intent(this, MonitorService.class));
    }

    private void stopTrace() {
        MonitorService.isCheck = false;
        stopService(new Intent(this, MonitorService.class));
        mApp.getClient().stopTrace(mApp.getTrace(mEntityName), null);
        mApp.setBikeIsRunningStatus(false);
    }

    /** Updates the time ridden every second (while the screen is on). */
    public void startTrack() {
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stopTrack() {
        mHandler.removeCallbacks(mTick);
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (C.message.BLUETOOTH_LOCKBIKE_FLAG.equals(pEventBusModel.flag) && !isFinishing()) {
            startActivity(UnPaidDialogActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mTrackReceiver);
        stopTrack();
        if (mEntityName != null) {
            stopTrace();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }
}
