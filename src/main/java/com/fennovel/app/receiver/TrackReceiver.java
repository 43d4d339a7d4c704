/*
 * Reacts to three broadcasts: on screen-off it acquires the tracking activity's wake lock and
 * stops tracking, on screen-on it releases the lock and restarts tracking, and on the trace GPS
 * status action it only logs the code and message. It reaches the activity through the static
 * BikeTrackActivity.mInstance and skips the activity steps whenever that is null.
 */
package com.fennovel.app.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.modules.bike.BikeTrackActivity;

/**
 * 屏幕状态及GPS状态广播接收器
 */
public class TrackReceiver extends BroadcastReceiver {

	private String TAG = "lun-TrackReceiver";

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			System.out.println("screen off,acquire wake lock!");
			// 申请设备电源锁
			if (BikeTrackActivity.mInstance != null && BikeTrackActivity.mInstance.wakeLock != null) {
				// The isHeld check keeps repeated screen-off events from acquiring the lock more
				// than once.
				if (!BikeTrackActivity.mInstance.wakeLock.isHeld()) {
					BikeTrackActivity.mInstance.wakeLock.acquire();
				}
			}
			if (BikeTrackActivity.mInstance != null) {
				BikeTrackActivity.mInstance.stopTrack();
			}
			LogUtil.e(TAG + " GPS状态码:  ", "屏幕熄灭！");

		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {

			System.out.println("screen on,release wake lock!");
			// 释放设备电源锁
			if (BikeTrackActivity.mInstance != null && BikeTrackActivity.mInstance.wakeLock != null) {
				// Releasing a wake lock that is not held throws, so release runs only while it is
				// held.
				if (BikeTrackActivity.mInstance.wakeLock.isHeld()) {
					BikeTrackActivity.mInstance.wakeLock.release();
				}
			}
			if (BikeTrackActivity.mInstance != null) {
				BikeTrackActivity.mInstance.startTrack();
			}
			LogUtil.e(TAG + " GPS状态码:  ", "屏幕唤醒！");

		} else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {

			// A missing "statusCode" extra reads as 0, and a missing message shows as "null" in
			// the logs.
			int statusCode = intent.getIntExtra("statusCode", 0);

			System.out.println("GPS状态码 : " + statusCode);

			String message = intent.getStringExtra("statusMessage");

			LogUtil.e("GPS状态码:  ", statusCode + message);

			LogUtil.e(TAG + " GPS状态码 : " + statusCode + "/" + message);

		}
	}

}
