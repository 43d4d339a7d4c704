/*
 * Watches a trace service and restarts it when it disappears. A start command launches a polling
 * thread only when none is alive; while the static isCheck flag is true the thread sleeps five
 * seconds, asks ActivityManager whether a service with the LBSTraceService class name is running,
 * and if not calls startTrace on the application's client with the trace for the static
 * mEntityname. isCheck must already be true when the thread starts, or run ends at once; onDestroy
 * interrupts the thread and clears the flag.
 */
package com.fennovel.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LogUtil;

import java.util.List;

public class MonitorService extends Service {

	private String TAG = "【lun-MonitorService】 ";

	/**
	 * 轨迹服务类名
	 */
	private static final String SERVICE_NAME = "com.baidu.trace.LBSTraceService";

	/**
	 * 工作线程
	 */
	private Thread mThread;

	/**
	 * 是否检测服务运行
	 */
	public static volatile boolean isCheck = false;

	/**
	 * 是否开启了跟踪服务
	 */
	public static boolean isRunning = false;

	/**
	 * 实体名称
	 */
	public static String mEntityname;

	/**
	 * Set in onCreate, so it is in place before onStartCommand starts the thread that uses it.
	 */
	private MainApplication trackApp = null;

	@Override
	public void onCreate() {
		System.out.println("MonitorService onCreate");
		trackApp = (MainApplication) this.getApplication();
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		LogUtil.e(TAG, "=== MonitorService onStartCommand ==");

		// One polling thread serves every start command; a new one is made only when none runs.
		if (mThread != null && mThread.isAlive()) {
			return super.onStartCommand(intent, flags, startId);
		}
		mThread = new Thread() {
			@Override
			public void run() {

				while (isCheck) {

					try {

						Thread.sleep(5000);

					} catch (InterruptedException e) {

						// An interrupt, such as the one from onDestroy, cuts the sleep short but
						// does not end the loop; it ends only once isCheck reads false.
						e.printStackTrace();

						LogUtil.e(TAG, "thread sleep failed");

					}

					if (!isServiceWork(getApplicationContext(), SERVICE_NAME)) {

						// Re-read because checking may have been switched off during the
						// five-second sleep; this keeps a stopped monitor from restarting tracing
						// once more.
						if (isCheck) {

							// Both the client and the trace must exist; otherwise this pass
							// restarts nothing and the next pass tries again.
							if (trackApp.getClient() != null

									&& trackApp.getTrace(mEntityname) != null) {

								LogUtil.e(TAG, "轨迹服务已停止，重启轨迹服务");

								trackApp.getClient().startTrace(trackApp.getTrace(mEntityname), null);

							}

						}

					} else {

						LogUtil.d(TAG, "轨迹服务正在运行");

					}
				}
			}
		};

		mThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Cleanup runs only while isCheck is still true; if it was already cleared, the thread is
		// left to finish its current sleep and exit on its own.
		if (isCheck) {

			if (mThread != null && mThread.isAlive()) {

				mThread.interrupt();
				mThread = null;

			}

			isCheck = false;

		}
		Log.e(TAG, "[MonitorService_onDestroy]");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 判断服务是否开启
	 *
	 * @return
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {

		boolean isWork = false;

		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// At most 80 running services are returned, so a trace service beyond that cap reads as
		// not running.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(80);

		if (myList.size() <= 0) {

			return false;

		}

		for (int i = 0; i < myList.size(); i++) {

			String mName = myList.get(i).service.getClassName();

			// Compares the full class name exactly, so only SERVICE_NAME itself counts as a match.
			if (mName.equals(serviceName)) {

				isWork = true;
				break;

			}

		}

		return isWork;

	}
}
