/*
 * Replays a finished bike trip on a map. onCreate reads the Trip extra, then asks the trace
 * service for the trip's history points and its distance, and both answers arrive through one
 * shared OnTrackListener. The history answer fills mLocations, and drawLine draws the route and
 * then enables the controls. Pressing play densifies the points with addPoints and hands them to a
 * background thread that moves a bike marker one point per step. That thread shares mPlayIndex,
 * mIsRunStarus and mSpeed with the seek bar, the play toggle and the speed button. Sharing posts a
 * link built from the serial and trip times through ShareSDK, whose callbacks reach toasts through
 * a Handler.
 */
package com.fennovel.app.modules.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;
import com.baidu.trace.model.TransportMode;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.views.ShareDialog;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view fields below are filled from R.layout.activity_trip_details by these xUtils annotations
 * rather than by findViewById calls.
 */
@ContentView(R.layout.activity_trip_details)
public class TripDetailsActivity extends BaseActivity implements
		OnMapReadyCallback, PlatformActionListener {

	@ViewInject(R.id.open_menu_button)
	private ImageButton mBack;
	@ViewInject(R.id.report_button)
	private ImageButton mReport;
	@ViewInject(R.id.trip_play)
	private CheckBox mPlay;
	@ViewInject(R.id.play_speed)
	private ImageButton mQuick;
	@ViewInject(R.id.ib_share)
	private ImageButton mShare;
	@ViewInject(R.id.sb_seek)
	private SeekBar mSeekBar;
	@ViewInject(R.id.bike_number)
	private TextView mTvBikeNumber;
	@ViewInject(R.id.time_count_text)
	private TextView mTvTime;
	@ViewInject(R.id.distance_count_text)
	private TextView mTvDistance;

	/**
	 * Trip passed in the "trip" extra; its serial names the trace entity, and its begin and end
	 * times bound both service queries.
	 */
	private Trip mTrip = null;
	/**
	 * One listener answers both the history query and the distance query; the two are told apart
	 * by callback method, not by tag.
	 */
	private OnTrackListener trackListener = null;
	private String mEntityname;
	private ShareDialog shareDialog;
	/**
	 * History points of the trip; the history callback replaces the contents, and the play toggle
	 * passes this same list to showRealtimeTrack.
	 */
	private List<TraceLocation> mLocations;
	public static String getIMEI(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = telephonyManager.getDeviceId();

		return imei;
	}

	public MainApplication mApp;
	/**
	 * Roughly the seconds a whole replay takes, because each point sleeps mSpeed*1000/count
	 * milliseconds.
	 */
	private int mSpeed = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setSwipeBackEnable(false);

		// Only a missing Trip is handled here; the extras bundle itself is expected to be present.
		mTrip = (Trip) getIntent().getExtras().getSerializable("trip");
		if (mTrip == null) {
			showToast(LanguageUtil.getInstance().getString("no_trace_info"));
			finish();
			return;
		}
		mEntityname = mTrip.getSerial();
		mTvBikeNumber.setText(LanguageUtil.getInstance().getString("bike_number") + mEntityname);
		mTvTime.setText(mTrip.getTotalTime() + LanguageUtil.getInstance().getString("common_minute"));
		mMap = new Map();
		mMap.getMap(this, findViewById(R.id.trip_map_view), savedInstanceState);
		mMap.setOnMapReadyCallback(this);

		mApp = (MainApplication) this.getApplication();

		// The listener has to exist before queryHistoryTrack and queryDistance run, since both
		// pass it to the client.
		if (trackListener == null) {
			initOnTrackListener();
		}

		// Created before the queries so the history callback has a list to clear and fill.
		mLocations = new ArrayList<TraceLocation>();
		queryHistoryTrack();
		queryDistance();

		// Play, speed, seek and share stay disabled until drawLine has drawn the route.
		setViewEnabledStatus(false);
		// 播放的监听
		mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mIsRunStarus = true;
					// Play after the end restarts from the first point; play after a pause keeps
					// mPlayIndex and continues.
					if (mIsOver) {
						mSeekBar.setProgress(0);
						mPlayIndex = 0;
						mIsOver = false;
					}
					// 调用播放方法，传入地址集合
					showRealtimeTrack(mLocations);

				} else {
					// 暂停
					mIsRunStarus = false;
				}
			}
		});
		// 监听滚动条的改变：
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging picks the next point the replay thread shows; seek range and thread
				// index match because showRealtimeTrack sets max to the point count.
				mPlayIndex = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The thread's last setProgress is max-1, so that value ends the run: unchecking
				// play clears mIsRunStarus through the play listener, and mIsOver makes the next
				// play restart. Example: 500 points, max 500, progress 499 triggers it.
				if (mSeekBar.getProgress() >= mSeekBar.getMax() - 1) {
					mPlay.setChecked(false);
					mIsOver = true;
				}

			}
		});

		// 快进
		mQuick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycle of values: 110 becomes 60, then 10, then the check resets to 110 and
				// subtracts to 60 again, so after the first press it alternates between 60 and 10.
				if (mSpeed <= 10) {
					mSpeed = 110;
				}
				mSpeed = mSpeed - 50;
			}
		});

		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShareWindow();
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ReportActivity.class);
			}
		});
	}

	/**
	 * Draws the route as a red polyline, places start and end markers, enables the controls and
	 * fits the camera to the route; any exception is only logged.
	 */
	public void drawLine(List<TraceLocation> locations) {
		try {

			List<MyLatLng> tempLinePoints = new ArrayList<MyLatLng>();
			for (int i = 0; i < locations.size(); i++) {

				MyLatLng latLng = new MyLatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
				// WGS84 points are converted to Baidu's coordinate system so they line up with the
				// map; other points are drawn as given.
				if (CoordType.wgs84 == locations.get(i).getCoordType()) {
					// Convert the GPS coordinates to Baidu coordinates
					LatLng sourceLatLng = new LatLng(latLng.latitude, latLng.longitude);
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(sourceLatLng);
					LatLng converLatlng = converter.convert();
					latLng = new MyLatLng(converLatlng.latitude, converLatlng.longitude);
				}
				tempLinePoints.add(latLng);

			}
			// A polyline needs at least two points; with one point only the markers are placed.
			if (tempLinePoints.size() > 1) {// 绘制轨迹

				// A later history answer reuses the existing polyline instead of adding a second
				// one.
				if (mMyPolylineTrack == null) {
					MyPolylineOptions ooPolyline = new MyPolylineOptions()
							.width(4.0f)
							.color(0xFFFF0000)
							.addAll(tempLinePoints);
					mMyPolylineTrack = mMap.addPolyline(ooPolyline);
				} else {
					mMyPolylineTrack.setPoints(tempLinePoints);
				}

			}
			// 起点图标
			MyBitmapDescriptor mStart = new MyBitmapDescriptor(R.drawable.start_track);
			// An empty list throws here; the catch below logs it and the controls stay disabled.
			MyMarkerOptions ooA = new MyMarkerOptions().position(new MyLatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude())).icon(mStart);
			mMarkerStart = mMap.addMarker(ooA);
			// 终点图标
			MyBitmapDescriptor mEnd = new MyBitmapDescriptor(R.drawable.end_track);
			MyMarkerOptions ooAEnd = new MyMarkerOptions().position(
					new MyLatLng(locations.get(locations.size() - 1).getLatitude(),
							locations.get(locations.size() - 1).getLongitude())).icon(mEnd);
			mMap.addMarker(ooAEnd);
			// Posted to the main looper so the views are enabled on the UI thread whatever thread
			// delivered the callback.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					setViewEnabledStatus(true);
				}
			});
			// Fits the camera to the converted route points.
			MapUtil.setLatLngBounds(tempLinePoints, mMap);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * 设置地图上控件的可用状态
	 *
	 * @param status
	 */
	private void setViewEnabledStatus(boolean status) {
		try {
			mPlay.setEnabled(status);
			mQuick.setEnabled(status);
			mSeekBar.setEnabled(status);
			mShare.setEnabled(status);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * Query history on the track
	 */
	private void queryHistoryTrack() {
		// Seconds since the epoch; the log below multiplies endTime by 1000 to get milliseconds.
		int startTime = DateToStringUtils.date2TimeINT(mTrip.getBeginTime(), null);
		int endTime = DateToStringUtils.date2TimeINT(mTrip.getEndTime(), null);
		// Integer hours, so a 30-hour trip (30 > 24) ends at start+86400, while 24 h 59 min gives
		// 24 and is left unchanged.
		if ((endTime - startTime) / 3600 > 24) { // 大于24小时
			endTime = startTime + (24 * 3600);
		}

		LogUtil.e("lun-TripDetailsActivity", "^^^^^^^^ startTime ^^^^^^^^: " + mTrip.getBeginTime());
		LogUtil.e("lun-TripDetailsActivity", "^^^^^^^^ endTime ^^^^^^^^: " + DateToStringUtils.timeStamp2Date((long) endTime * 1000, "yyyy-MM-dd HH:mm:ss"));
		// Tag 1 marks the history request; only page 1 with up to 5000 points is fetched.
		HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(
				1, mApp.getServiceId(), mEntityname);
		historyTrackRequest.setStartTime(startTime);
		historyTrackRequest.setEndTime(endTime);

		historyTrackRequest.setPageIndex(1);
		historyTrackRequest.setPageSize(5000);
		// 设置需要纠偏
		historyTrackRequest.setProcessed(true);

		// Denoising, thinning, a 100-metre radius threshold and driving mode are applied to the
		// points before they are returned.
		ProcessOption processOption = new ProcessOption();
		processOption.setNeedDenoise(true);
		processOption.setNeedVacuate(true);
		processOption.setRadiusThreshold(100);
		processOption.setTransportMode(TransportMode.driving);
		historyTrackRequest.setProcessOption(processOption);

		mApp.getClient().queryHistoryTrack(historyTrackRequest, trackListener);
	}

	/**
	 * 骑行距离
	 */
	private void queryDistance() {
		int startTime = DateToStringUtils.date2TimeINT(mTrip.getBeginTime(), null);
		int endTime = DateToStringUtils.date2TimeINT(mTrip.getEndTime(), null);

		// Tag 2 marks the distance request; it uses the full trip window without the 24-hour limit
		// applied to history.
		DistanceRequest distanceRequest = new DistanceRequest(2, mApp.getServiceId(), mEntityname);
		distanceRequest.setStartTime(startTime);
		distanceRequest.setEndTime(endTime);

		// 设置需要纠偏
		distanceRequest.setProcessed(true);

		ProcessOption processOption = new ProcessOption();
		processOption.setNeedDenoise(true);
		processOption.setNeedVacuate(true);
		processOption.setRadiusThreshold(100);
		processOption.setTransportMode(TransportMode.driving);
		distanceRequest.setProcessOption(processOption);

		mApp.getClient().queryDistance(distanceRequest, trackListener);

	}


	/**
	 * Metres summed over every successful distance callback.
	 */
	private double mDistance;

	/**
	 * Initialize track listener
	 */
	private void initOnTrackListener() {
		trackListener = new OnTrackListener() {

			@Override
			public void onHistoryTrackCallback(HistoryTrackResponse response) {
				int total = response.getTotal();
				// A nonzero status is only logged; a zero total shows a toast and leaves
				// mLocations unchanged.
				if (response.getStatus() != 0) {
					LogUtil.e(response.getMessage());
				} else {
					if (total == 0) {
						showToast("未查询到轨迹");
					} else {
						List<TrackPoint> points = response.getTrackPoints();
						if (null != points) {
							List<TraceLocation> locations = new ArrayList<TraceLocation>();
							// Copies time, direction, height, speed and position of each
							// TrackPoint into a TraceLocation, the type drawLine and addPoints
							// read.
							for (TrackPoint trackPoint : points) {
								TraceLocation entityLocation = new TraceLocation();
								entityLocation.setTime(trackPoint.getLocTime() + "");
								entityLocation.setDirection(trackPoint.getDirection());
								entityLocation.setAltitude((int) trackPoint.getHeight());
								entityLocation.setSpeed((float) trackPoint.getSpeed());
								entityLocation.setLongitude(trackPoint.getLocation().longitude);
								entityLocation.setLatitude(trackPoint.getLocation().latitude);
								locations.add(entityLocation);
							}
							// Clearing and refilling keeps the same list object that the play
							// listener passes on.
							mLocations.clear();
							mLocations.addAll(locations);
							drawLine(mLocations);
						}
					}
				}
			}

			@Override
			public void onDistanceCallback(DistanceResponse distanceResponse) {
				if (distanceResponse.getStatus() != 0) {
					LogUtil.e(distanceResponse.getMessage());
				} else {
					try {
						double distance = distanceResponse.getDistance();
						// Example: 12340 m becomes 12.34 after division and rounding, shown as
						// "12.34km"; 12000 m gives 12.0, shown as "12km".
						mDistance += distance;
						double temp = mDistance / 1000;
						BigDecimal b = new BigDecimal(temp);
						temp = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						String strDistance;
						if (temp % 1.0 == 0) {
							strDistance = String.valueOf((int) temp);
						} else {
							strDistance = String.valueOf(temp);
						}
						mTvDistance.setText(strDistance + "km");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}




	/**
	 * 显示实时轨迹
	 */
	protected void showRealtimeTrack(List<TraceLocation> locations) {
		// Hit when play is pressed before history has arrived or when no points were found.
		if (null == locations || locations.size() <= 0) {
			showToast(LanguageUtil.getInstance().getString("trail"));
			return;
		}

		// The seek range covers the densified points, not the raw locations.
		ArrayList<MyLatLng> points = addPoints(locations);
		mSeekBar.setMax(points.size());
		mSeekBar.setProgress(0);
		moverThread(points);

	}

	/**
	 * Every point updateTrack has shown, in order.
	 */
	private List<MyLatLng> mPointList = new ArrayList<MyLatLng>();
	/**
	 * Step passed to MoveSpeed.calcContinuityPoint for the points between two locations.
	 */
	private final double DISTANCE = 0.00001;
	/**
	 * Last replay thread started; moverThread checks it so at most one is running.
	 */
	private Thread mThread;
	/**
	 * Next point to show; written by the replay thread, the seek bar and the play toggle.
	 */
	private int mPlayIndex = 0;
	/**
	 * 在后台线程中按进度逐点移动小车，暂停时等待
	 * @param pPoints 补偿后的轨迹点
	 */
	private void moverThread(final ArrayList<MyLatLng> pPoints) {

		try {
			// The thread iterates over its own copy, so later changes to the passed list do not
			// shift its indices.
			// A replay thread still alive (paused, or waiting at the end) is woken instead of
			// starting a second one that would advance the same index.
			if (mThread != null && mThread.isAlive()) {
				synchronized (TripDetailsActivity.this) {
					TripDetailsActivity.this.notifyAll();
				}
				return;
			}
			final ArrayList<MyLatLng> points = (ArrayList<MyLatLng>) pPoints.clone();
			mThread = new Thread(new Runnable() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				public void run() {
					// Ends when the activity is destroyed, the index passes the end, or a sleep is
					// interrupted.
					while (!isDestroyed()) {
						if (mIsRunStarus) {
							synchronized (this) {
								notify();
							}
							try {
								// Past the end the thread returns, so the next play finds it dead
								// and starts a new one.
								if (!isDestroyed() && mPlayIndex < points.size()) {
									mSeekBar.setProgress(mPlayIndex);
									updateTrack(points.get(mPlayIndex));
									// Example: mSpeed 110 and 2200 points give 110000/2200 = 50 ms
									// per point; integer division makes it 0 when there are more
									// than mSpeed*1000 points.
									Thread.sleep(mSpeed * 1000 / points.size());
									mPlayIndex++;
								} else {
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						} else {
							try {
								// Paused: waits until play or onDestroy wakes it.
								synchronized (TripDetailsActivity.this) {
									// Re-checked under the lock, so a play press that set the flag
									// before the lock was taken is seen and the thread does not
									// wait for a notify it already missed.
									if (!mIsRunStarus && !isDestroyed()) {
										TripDetailsActivity.this.wait();
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								Looper.prepare();
								showToast(LanguageUtil.getInstance().getString("trail_run_fail"));
								Looper.loop();
							}
						}
					}

				}
			});
			mThread.start();

		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}
	/**
	 * 是否正在播放
	 */
	private volatile boolean mIsRunStarus = false;
	/**
	 * 是否已播放到末尾
	 */
	private boolean mIsOver = false;
	/**
	 * 将经纬度点实时动态的赋给小车
	 *
	 * @param pLatLng
	 */
	public void updateTrack(MyLatLng pLatLng) {
		// Called from the replay thread for each point it reaches.
		mPointList.add(pLatLng);

		// The bike marker is created on the first point and moved afterwards.
		if (null == mMarkerBike) {
			MyBitmapDescriptor bikeDec = new MyBitmapDescriptor(R.drawable.mibike_marker);
			MyMarkerOptions ooAStart = new MyMarkerOptions()
					.position(pLatLng)
					.icon(bikeDec);
			mMarkerBike = mMap.addMarker(ooAStart);
		} else {
			mMarkerBike.setPosition(pLatLng);
		}

		// The off-screen check is skipped until the map has a projection.
		if (mMap.getProjection().mProjection != null) {
			Point vPoint = mMap.getProjection().toScreenLocation(pLatLng);
			if (isOutScreen(vPoint)) {
				// Recentres only when the bike leaves the visible area, not on every step.
				mMap.animateCamera(new MyCameraUpdate().newLatLng(pLatLng));
			}
		}

	}

	/**
	 * True when the pixel point lies outside the map view's width and height.
	 */
	private boolean isOutScreen(Point pPoint) {
		View vView = mMap.mMapView;
		return pPoint.x < 0
				|| pPoint.y < 0
				|| pPoint.x > vView.getWidth()
				|| pPoint.y > vView.getHeight();
	}

	/**
	 * Example: three locations give the points MoveSpeed returns for segments 0 and 1, then the
	 * last location tagged with index 2; one location gives just that tagged point.
	 */
	private ArrayList<MyLatLng> addPoints(List<TraceLocation> locations) {
		ArrayList<MyLatLng> vChildPoints = new ArrayList<MyLatLng>();
		MyLatLng start, end;
		for (int i = 0; i < locations.size() - 1; i++) {
			TraceLocation vTrack = locations.get(i);
			TraceLocation vTrack2 = locations.get(i + 1);
			start = new MyLatLng(vTrack.getLatitude(), vTrack.getLongitude());
			end = new MyLatLng(vTrack2.getLatitude(), vTrack2.getLongitude());
			vChildPoints.addAll(MoveSpeed.calcContinuityPoint(start, end, DISTANCE, i));
		}
		TraceLocation vTrack = locations.get(locations.size() - 1);
		MyLatLng vLatLng1 = new MyLatLng(vTrack.getLatitude(), vTrack.getLongitude());
		vChildPoints.add(vLatLng1.setTrackIndex(locations.size() - 1));
		return vChildPoints;
	}


	@Override
	public void initNavigationBar() {
	}

	private Map mMap;
	private MyMarker mMarkerBike;
	private MyMarker mMarkerStart;
	private MyPolyline mMyPolylineTrack;

	@Override
	protected void onResume() {
		super.onResume();
		// Map view lifecycle follows the activity's; mMap is null when onCreate finished early.
		if(mMap != null) mMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMap != null) mMap.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing the flag stops the playback thread from advancing further points; woken, a
		// paused thread ends.
		mIsRunStarus = false;
		// Same monitor the paused replay thread waits on, so this wakes it to see the destroyed
		// activity and end.
		synchronized (this) {
			notifyAll();
		}
		mMyPolylineTrack = null;
		if (mMap != null) {
			mMap.onDestroy();
		}
	}

	@Override
	public void onMapReady() {
		// Zoom controls are hidden only when the map view exists.
		if (!mMap.isNull())
			mMap.hideZoomControls();

		new MyLocation(this, new OnLocationListener() {

			@Override
			public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
				// The current location is stored globally and the map is centred on it.
				GlobalData.setLatLng(pMyLatLng);
				GlobalData.getLatLng().address = pAddress;
				if (!mMap.isNull()) mMap.location(GlobalData.getLatLng());
			}

		}).onLocation();
	}

	/**
	 * 收到消息
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {

		// Only shareLine results are handled; success with code 0 does nothing further here.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("shareLine"))) {
			if (pEventBusModel.getCode() == 0) {

			}

		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("shareLine"))) {
			LogUtil.e("lun", "=== Failure ==: ");
		}
	}


	private void openShareWindow() {
		shareDialog = new ShareDialog(this);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ServiceApi api = ServiceApi.getInstance();
				// The shared link carries the serial and the begin and end times as epoch-second
				// strings. It is posted publicly, so it carries no session token.
				String url = api.shareLine(mEntityname,
						"" + DateToStringUtils.date2TimeINT(mTrip.getBeginTime(), null),
						"" + DateToStringUtils.date2TimeINT(mTrip.getEndTime(), null),
						"");
				LogUtil.e("===== 分享 ======");

				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(LanguageUtil.getInstance().getString("share_title"));
				sp.setText(LanguageUtil.getInstance().getString("share_text"));
				sp.setUrl(url);
				sp.setTitleUrl(url);
				// Icon file used as the image of the shared post.
				String vPath = Functions.getIconPath(TripDetailsActivity.this, "shareIcon.png");
				sp.setImagePath(vPath);
				sp.setShareType(4);
				Platform vPlatform = null;
				// The platform is chosen by matching the item's label to localized names; "wechat"
				// and "friend" both pick WechatMoments, and an unmatched label shows a toast and
				// closes the dialog.
				if (item.get("ItemText").equals(LanguageUtil.getInstance().getString("wechat"))) {
					vPlatform = ShareSDK
							.getPlatform(WechatMoments.NAME);
				} else if (item.get("ItemText").equals(LanguageUtil.getInstance().getString("friend"))) {
					vPlatform = ShareSDK
							.getPlatform(WechatMoments.NAME);
				} else if (item.get("ItemText").equals("QQ")) {
					vPlatform = ShareSDK.getPlatform(QQ.NAME);
				} else if (item.get("ItemText").equals(LanguageUtil.getInstance().getString("weibo"))) {
					vPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
				}
				if (vPlatform == null) {
					showToast("分享vPlatform类为空");
					shareDialog.dismiss();
				} else {
					// The activity receives onComplete, onCancel and onError for this share.
					vPlatform.setPlatformActionListener(TripDetailsActivity.this); // 设置分享事件回调
					// 执行分享
					vPlatform.share(sp);
					shareDialog.dismiss();
				}

			}
		});

	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		if (platform.getName().equals(SinaWeibo.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (platform.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		// The throwable's message rides in msg.obj; the handler reacts to code 6 with the
		// "share_fail" toast.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = throwable.getMessage();
		handler.sendMessage(msg);
	}

	/**
	 * Created as the activity is constructed on the main thread, so ShareSDK callbacks from other
	 * threads reach toasts through it; codes 2, 3 and 4 show success, 6 shows failure, and others
	 * show nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					showToast(LanguageUtil.getInstance().getString("share_succ"));
					break;
				case 3:
					showToast(LanguageUtil.getInstance().getString("share_succ"));
					break;
				case 4:
					showToast(LanguageUtil.getInstance().getString("share_succ"));
					break;
				case 6:
					showToast(LanguageUtil.getInstance().getString("share_fail"));
					break;

				default:
					break;
			}
		}
	};
}
