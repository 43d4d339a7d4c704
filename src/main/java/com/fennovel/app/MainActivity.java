/*
 * Runs the home map screen. It shows the user's position and direction, draws bike markers from a
 * tracking-service around-search centred on the map, and checks login, deposit, arrears and
 * unfinished trips before it opens the QR scanner. Server replies arrive as EventBus events in
 * onEventMainThread, which updates the static account flags, stores tokens and reacts to the
 * unlock result. After an unlock reply that carries a lock MAC, mHandler asks for trips every 3
 * seconds until one appears. It then opens BikeTrackActivity and starts BluetoothLeService with
 * the bike serial and MAC. Location fixes from LocationClient and orientation-sensor readings both
 * feed the same MyLocationData shown on the map.
 */
package com.fennovel.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Lock;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TokenModel;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.bike.BikeTrackActivity;
import com.fennovel.app.modules.bike.BluetoothLeService;
import com.fennovel.app.modules.bike.ManualUnlockActivity;
import com.fennovel.app.modules.bike.OpenLockActivity;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.fennovel.app.modules.pay.alipay.UnPaidDialogActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.MineInfoActivity;
import com.fennovel.app.modules.user.ReportActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.utils.AntiShake;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ning.app.zxing.MipcaActivityCapture;
import com.umeng.message.UTrack;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * 地图页面
 */
@ContentView(R.layout.activity_home)
public class MainActivity extends BaseActivity implements OnMapReadyCallback, SensorEventListener, OnMarkerClickListener {
    @ViewInject(R.id.map_parent_layout)
    RelativeLayout map_parent_layout;
    @ViewInject(R.id.scan_rq_code)
    private TextView scan_rq_code;
    @ViewInject(R.id.iv_location)
    private ImageView mLocationImg;

    /**
     * mAddress holds the lock's Bluetooth MAC, taken from the unlock reply or from a running trip.
     * mSerial holds the bike serial, taken from the scan result or from the trip. toStartService
     * passes both to BluetoothLeService as the "mac" and "serial" extras.
     */
    private String mAddress, mToken, mSerial; // 开锁后的返回参数
    /**
     * sendProgress reuses this one progress object for every post instead of creating a new event
     * each time.
     */
    private BluetoothProgress mProgress;
    private Lock mLock;     // 开锁成功后的数据

    private Map mMap;
    private SensorManager mSensorManager;
    private MyLocationData locData;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * These flags are set from the refreshToken reply and read by the scan button. Until that
     * reply arrives they stay false, so a logged-in user who taps scan is sent to the deposit
     * screen. Because they are static, every instance in the process shares them.
     */
    public static boolean hasDeposit = false,
            hasArrearage = false, hasNotEndTrips = false;
    private TextView mPopuView;
    private long mExitTime;
    /**
     * Height in pixels of the bike marker icon. onMarkerClick passes it negated as the popup
     * offset, so the popup is drawn above the icon instead of covering it.
     */
    private int mDistance;

    /**
     * toStartService sets this before starting BluetoothLeService, and while it is true later
     * calls do not start the service again. It is public static, so it is shared across instances.
     */
    public static boolean hasStarted = false;

    /**
     * The scanner and the manual-unlock screen both use this request code, so onActivityResult
     * handles their results the same way.
     */
    private final int SCAN_REQUEST_CODE = 1;
    private SharedPre mSharedPre;
    /**
     * Each click handler acts only when check returns false, which filters out repeated taps.
     */
    AntiShake util = new AntiShake();
    private List<String> bikeNumberList = new ArrayList<>();

    // 定位相关
    private int mCurrentDirection = 0;
    /**
     * Both stay 0.0 until the first location fix arrives. reLocation treats a 0.0 latitude or
     * longitude as having no fix yet.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Only the first fix requests nearby bikes and zooms the camera; later fixes only move the
     * location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Holds the previous sensor reading, used to ignore heading changes of 1 degree or less.
     */
    private Double lastX = 0.0;
    /**
     * Holds the radius of the last fix, so onSensorChanged can rebuild the location data without a
     * new fix.
     */
    private float mCurrentAccracy;

    /**
     * Both navigation buttons read the token again on every tap, so a token cleared by a failed
     * refresh sends the user to login instead.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().getNavTitleView().setText("mibike");
        getNavigation().getNavTitleView().setTextColor(getResources().getColor(R.color.color_303030));
        getNavigation().getLeftMenu().setImageResource(R.drawable.home_page_menu);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setImageResource(R.drawable.report_icon);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (!util.check()) {
                        mToken = mSharedPre.getUserToken();
                        if (mToken == null || mToken.isEmpty()) {
                            startActivity(LoginActivity.class);
                        } else {
                            startActivity(ReportActivity.class);
                        }
                    }
            }
        });

        // 左边按钮进入个人信息
        getNavigation().getLeftMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (!util.check()) {
                    mToken = mSharedPre.getUserToken();
                    if (mToken == null || mToken.isEmpty()) {
                        startActivity(LoginActivity.class);
                    } else {
                        startActivity(MineInfoActivity.class);
                        MainActivity.this.overridePendingTransition(R.anim.app_main_fragment_slide_left_enter, R.anim.no_anim);
                        MainActivity.this.overridePendingTransition(R.anim.app_main_fragment_slide_left_enter, R.anim.no_anim);
                    }
                }
            }
        });
    }

    /**
     * The steps run in this order: register for events, load preferences, refresh the token, check
     * GPS, get the Bluetooth adapter, then build the map and its listeners. Registering with
     * EventBus before refreshToken is called lets the refresh result reach onEventMainThread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);       // 关闭Activity滑动返回

        EventBus.getDefault().register(this);
        scan_rq_code.setText(LanguageUtil.getInstance().getString("scan_to_unlock"));

        mSharedPre = SharedPre.getInstance(this);

        String vAccount = mSharedPre.getAccount();
        String vToken = mSharedPre.getUserToken();

        // This one TextView is reused as the popup for every marker click; only its text changes.
        mPopuView = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopuView.setLayoutParams(layoutParams);
        mPopuView.setBackgroundResource(R.drawable.popu_marker);

        // 刷新令牌
        if (vToken != null && !vToken.isEmpty()) {
            deleteUmengAlias();
            ServiceApi.getInstance().refreshToken(vAccount, vToken);
        }

        // The icon is decoded only to measure its height, then recycled, because only the number
        // is kept.
        Bitmap vBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mibike_marker);
        mDistance = vBitmap.getHeight();   // 矫正导航点
        vBitmap.recycle();

        initGPS();
        // The adapter is kept so toScanActivity can switch Bluetooth on before scanning.
        BluetoothManager vBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = vBluetoothManager.getAdapter();
        mProgress = new BluetoothProgress();

        // 地图相关
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map_view), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.setOnMarkerClickListener(this);
        // map_parent_layout is made visible only after the map reports that it has loaded.
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // 地图加载完后显示
                map_parent_layout.setVisibility(View.VISIBLE);
            }
        });


        //实例化动画
        final Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake_y);
        mMap.getMainMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Each time a pan or zoom ends, the location pin shakes, every overlay on the map is
            // cleared, and bikes are requested again around the new centre. Clearing first keeps
            // markers from earlier searches from building up.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mLocationImg.startAnimation(shake);
                MyLatLng latLng = new MyLatLng(mapStatus.target.latitude,mapStatus.target.longitude);
                if (!mMap.isNull()){
                    mMap.getMainMap().clear();
                    requestEntityName(latLng);
                }
            }
        });
        mMap.getMainMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){

                }
            }
        });
    }

    /**
     * The activity may be brought back with a new intent. The token is read again, and an
     * "endTrip" extra set to true opens the unpaid-bill dialog.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mToken = mSharedPre.getUserToken();
        boolean isEndTrip = intent.getBooleanExtra("endTrip",false);
        if (isEndTrip){
            startActivity(UnPaidDialogActivity.class);
        }
    }

    /**
     * 获取周边自行车信息
     * @param lng
     */
    private void requestEntityName(final MyLatLng lng) {
        java.util.Map<String,String> map = new HashMap<>();
        map.put("url","http://yingyan.baidu.com/api/v3/entity/aroundsearch?ak=YOUR_BAIDU_AK&service_id=YOUR_SERVICE_ID&center="+lng.latitude+","+lng.longitude+"&radius=500&filter=flag:0&page_index=1&page_size=1000");
        ConnectServiceImpl.SingleDynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the whole response body at once; an IOException here skips
                    // drawing.
                    String json = responseBody.string();
                    HashMap<String, TraceLocation> entitieMaps = new HashMap<>();
                    JSONObject dataJson = new JSONObject(json);
                    if(dataJson!=null && dataJson.has("status")) {
                        // Markers are drawn only when status is 0 and size is above 0. Any other
                        // reply leaves the map as the caller left it, which is usually already
                        // cleared.
                        if(dataJson.getInt("status") == 0 && dataJson.has("size") && dataJson.getInt("size") > 0) {
                            JSONArray entities = dataJson.getJSONArray("entities");
                            for (int i = 0; i < entities.length(); i++) {
                                JSONObject entity = entities.getJSONObject(i);
                                // The serial is used as the map key, so two entities with the same
                                // serial keep only the one read last.
                                String entityName = entity.getString("serial");
                                JSONObject lastLocationJSONObject = entity.getJSONObject("latest_location");
                                TraceLocation entityLocation = new TraceLocation();
                                // loc_time is stored as text. The optional fields are copied only
                                // when present, and getInt drops fractions, so a speed of 12.7 is
                                // stored as 12.
                                entityLocation.setTime(String.valueOf(lastLocationJSONObject.getLong("loc_time")));
                                entityLocation.setLongitude(lastLocationJSONObject.getDouble("longitude"));
                                entityLocation.setLatitude(lastLocationJSONObject.getDouble("latitude"));
                                if (lastLocationJSONObject.has("direction")) {
                                    entityLocation.setDirection(lastLocationJSONObject.getInt("direction"));
                                }
                                if (lastLocationJSONObject.has("height")) {
                                    entityLocation.setAltitude(lastLocationJSONObject.getInt("height"));
                                }
                                if (lastLocationJSONObject.has("speed")) {
                                    entityLocation.setSpeed(lastLocationJSONObject.getInt("speed"));
                                }
                                if (lastLocationJSONObject.has("radius")) {
                                    entityLocation.setRadius(lastLocationJSONObject.getInt("radius"));
                                }
                                entitieMaps.put(entityName, entityLocation);
                            }
                            // Drawing starts only after every entity is parsed. A JSONException on
                            // any entity skips drawing for the whole reply.
                            drawDeviceLocationOntheMap(entitieMaps);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 画自行车图标
     * @param pEntitieMaps
     */
    private void drawDeviceLocationOntheMap(HashMap<String, TraceLocation> pEntitieMaps) {
        for(final java.util.Map.Entry<String, TraceLocation> entry:pEntitieMaps.entrySet()) {
            LogUtil.e("lun_MainActivity","entityName = "+ entry.getKey()+", loc_time = "+entry.getValue().getTime());
            TraceLocation location = entry.getValue();
            MyBitmapDescriptor bikeDec = new MyBitmapDescriptor(R.drawable.mibike_marker);
            MyMarkerOptions ooAStart = new MyMarkerOptions()
                    .position(new MyLatLng(location.getLatitude(), location.getLongitude())).icon(bikeDec);
            MyMarker myMarker = mMap.addMarker(ooAStart);
            Bundle bundle = new Bundle();
            bundle.putString("bikeNumber",entry.getKey());
            myMarker.setExtraInfo(bundle);
        }
    }

    // 检查GPS是否开启
    private void initGPS() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isOpen) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(LanguageUtil.getInstance().getString("check_gps_and_network"));
            dialog.setPositiveButton(LanguageUtil.getInstance().getString("go_to_turn_on"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MainActivity.this.startActivityForResult(intent, 0);
                        }
                    });
            dialog.setNeutralButton(LanguageUtil.getInstance().getString("wait_next"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 重新定位
     * @param view
     */
    public void reLocation(View view) {
        if(mCurrentLat == 0.0 || mCurrentLon == 0.0) {
            MyLocation myLocation = new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                    GlobalData.setLatLng(pMyLatLng);
                    GlobalData.getLatLng().address = pAddress;
                    mMap.location(GlobalData.getLatLng());
                    mMap.getMainMap().clear();
                    requestEntityName(pMyLatLng);
                }
            });
            myLocation.onLocation();
        } else {
            MyLatLng myLatLng = new MyLatLng(mCurrentLat, mCurrentLon);
            mMap.location(myLatLng);
            requestEntityName(myLatLng);
        }
    }

    /**
     * Progress -2 is posted and BluetoothLeService is stopped before any check runs, so these
     * happen even when a later check stops the flow. The checks then run in order: network, BLE
     * support, token, deposit, arrears, unfinished trip, and finally the scanner. For example, a
     * logged-in user with a deposit, no arrears and hasNotEndTrips true gets a wait dialog and a
     * trip query instead of the scanner.
     */
    @SuppressLint("NewApi")
    @OnClick({R.id.scan_rq_code})
    public void onClick(View pView) {
        if (!util.check(pView.getId())){
            switch (pView.getId()) {
                case R.id.scan_rq_code:


                    BluetoothProgress vProgress = new BluetoothProgress();
                    vProgress.setProgress(-2);
                    EventBus.getDefault().post(vProgress);

                    stopService(new Intent(MainActivity.this, BluetoothLeService.class));

                    if (Functions.getNetworkState(MainActivity.this) == Functions.NETWORN_NONE) {
                        showToast(LanguageUtil.getInstance().getString("check_no_network"));
                        break;
                    } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        showToast(LanguageUtil.getInstance().getString("ble_not_supported"));
                        break;
                    }else {
                        String vToken = mSharedPre.getUserToken();
                        if(vToken == null || vToken.isEmpty()) {
                            startActivity(LoginActivity.class);
                        } else if (!hasDeposit) {
                            startActivity(DpositPayActivity.class);
                        } else if(hasArrearage) {
                            startActivity(UnPaidDialogActivity.class);
                        } else if (hasNotEndTrips) {
                            showProgressDialog(LanguageUtil.getInstance().getString("common_wait"));
                            getTripsInMainActivity();
                        } else {
                            toScanActivity();        //成功进入,跳转到扫描界面
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查询是否有正在进行的行程
     */
    public void getTripsInMainActivity() {
        ServiceApi.getInstance().getTrips("1", "1", "1", mSharedPre.getUserToken());
    }

    /**
     * Becomes true after a successful unlock reply. While it is true, each reply with no trip,
     * each error code and each failed request schedules another trips query 3 seconds later. It is
     * reset when a trip is found or when the unlock reply has no MAC.
     */
    private boolean mIsWhileRequestTrips = false;

    /**
     * 不停发送订单请求
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201:
                    getTripsInMainActivity();
                    removeMessages(201);
                    break;
            }
        }
    };

    /**
     * Progress -3 restarts polling at once, but only if a poll was already active.
     */
    public void onEventMainThread(BluetoothProgress pProgress) {
        if (pProgress.getProgress() == -3) {
            // 骑行状态中退出此Activity 再返回继续请求订单
            if (mIsWhileRequestTrips) {
                mHandler.sendEmptyMessage(201);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!mMap.isNull()){
            mMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!mMap.isNull()){
            mMap.onPause();
        }
    }

    /**
     * 解析返回消息
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        //查询进行中的行程，跳到骑行固定
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getTrips"))
                && pEventBusModel.caller.equals("MainActivity.getTripsInMainActivity")) {
            closeProgressDialog();

            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Trip>> packageModel = pEventBusModel.getData();
                // Code 0 with no record means the unlocked trip has not been recorded yet, so
                // polling continues while it is active.
                if (packageModel.isNullRecord) {
                    if (mIsWhileRequestTrips) {
                        mHandler.sendEmptyMessageDelayed(201, 3000);
                    }
                    LogUtil.e("没有正在骑行的行程~");
                } else {
                    // A trip was found, so polling stops and only the first trip in the list is
                    // used.
                    mIsWhileRequestTrips = false;
                    mHandler.removeMessages(201);

                    Trip trip = packageModel.getData().get(0);
                    mAddress = trip.getMac();
                    mSerial = trip.getSerial();
                    // 跳转到骑行活动
                    Intent intent = new Intent(this, BikeTrackActivity.class);
                    intent.putExtra("bikeNumber", mSerial);
                    intent.putExtra("startTime", trip.getBeginTime());
                    intent.putExtra("webTime", trip.getSystemTime());
                    intent.putExtra("price", trip.getPrice());
                    // SINGLE_TOP reuses a BikeTrackActivity already on top instead of stacking a
                    // new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // 启动服务
                    sendProgress(100);
                    toStartService();
                }
            } else {
                if (mIsWhileRequestTrips) {
                    mHandler.sendEmptyMessageDelayed(201, 3000);
                }
                LogUtil.e("查询列表失败");
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("getTrips"))
                && pEventBusModel.caller.equals("MainActivity.getTripsInMainActivity")) {
            closeProgressDialog();
            showToast(LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
            LogUtil.e("lun", "=== Failure ==: ");
            if (mIsWhileRequestTrips) {
                mHandler.sendEmptyMessageDelayed(201, 3000);
            }
        }

        // 刷新令牌返回结果
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("refreshToken"))) {
            int vCode = pEventBusModel.getCode();

            if(vCode == 0) {
                PackageModel<TokenModel> packageModel = pEventBusModel.getData();
                TokenModel tokenModel = packageModel.getData();

                // Tokens are saved both in GlobalData and in preferences. Arrears take priority
                // over an unfinished trip: with both flags true, only the unpaid dialog opens.
                GlobalData.depositR = tokenModel.getDepositR();
                String token = tokenModel.getToken();
                String vQiniuToken = tokenModel.getQiniuToken();

                GlobalData.setToken(token);
                Log.e("yzy", "onEventMainThread---token refreshed");
                GlobalData.setQiNiuToken(vQiniuToken);
                mSharedPre.saveUserToken(token);
                mSharedPre.saveQiNiuToken(vQiniuToken);

                Log.e("yzy", "tokenModel.getDeposit()=------------: " + tokenModel.getDeposit());
                // Only a deposit above 0 counts as paid; 0 or a negative value leaves scanning
                // blocked at the deposit screen.
                hasDeposit = tokenModel.getDeposit() > 0;       // 押金状态
                hasArrearage = tokenModel.isHasArrearage();                 // 是否欠费
                hasNotEndTrips = tokenModel.isHasNotEndTrips();

                Log.e("yzy", "onEventMainThread: "+hasNotEndTrips);
                if (hasArrearage){
                    startActivity(UnPaidDialogActivity.class);
                }else if (hasNotEndTrips){
                    showProgressDialog(LanguageUtil.getInstance().getString("common_wait"));
                    getTripsInMainActivity();
                }
            } else {
                // Any non-zero code stores empty tokens, so the next scan or menu tap goes to
                // login.
                GlobalData.setToken("");
                GlobalData.setQiNiuToken("");
                mSharedPre.saveUserToken("");
                mSharedPre.saveQiNiuToken("");
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("refreshToken"))){  // 刷新令牌失败，弹出网络错误提示

            closeProgressDialog();
            showToast(LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }

        // 开锁返回结果
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("sendIns"))) {
            int vCode = pEventBusModel.getCode();

            // Codes 0 and 3001 both take the success path. Polling starts 3 seconds later, before
            // the MAC is checked.
            if (vCode == 0 || vCode == 3001) {   // 开锁成功后停止状态
                mIsWhileRequestTrips = true;
                mHandler.sendEmptyMessageDelayed(201, 3000);

                PackageModel<Lock> vPackageModel = pEventBusModel.getData();
                mLock = vPackageModel.getData();
                mAddress = mLock.getMac();
                Log.e("yzy", "mLock.getMac()------: " + mAddress);

                // The MAC and an "openLock" status are stored in GlobalData before the service
                // starts.
                if (mAddress != null && !mAddress.isEmpty()) {
                    GlobalData.setAddress(mAddress);
                    GlobalData.setLockStatus("openLock");

                    Log.e("yzy", "根据蓝牙开服务--: ");
                    toStartService();
                } else {
                    // No lock to talk to: no trip will start, so the poll ends.
                    mIsWhileRequestTrips = false;
                    mHandler.removeMessages(201);
                    showToast(LanguageUtil.getInstance().getString("open_lock_fail"));
                }
            } else {
                // Only 2002 and 2004 open another screen. Every failure code posts progress -1 and
                // shows the message RetCode gives for that code.
                if (vCode == 2002) {// 用户欠费状态
                    LogUtil.e("5555555555555555555555555");
                    startActivity(UnPaidDialogActivity.class);
                } else if (vCode == 2004) {// 没有交押金跳转到交押金
                    startActivity(DpositPayActivity.class);
                }
                sendProgress(-1);
                showToast(RetCode.getCodeMsg(this, vCode));
            }
        }
    }

    /**
     * 发送进度
     * @param pProgress
     */
    private void sendProgress(int pProgress) {
        mProgress.setProgress(pProgress);
        Log.e("yzy", "sendProgress: -----------" + mProgress.getProgress());
        EventBus.getDefault().post(mProgress);
    }

    /**
     * 启动蓝牙服务
     */
    private void toStartService() {
        boolean isRunning = isServiceWork(this, "com.fennovel.app.modules.bike.BluetoothLeService");
        boolean vEnable = true;
        if (!isRunning && !hasStarted) {  // 启动服务
            hasStarted = true;
            if (vEnable) {
                Intent vIntent = new Intent(this, BluetoothLeService.class);
                vIntent.putExtra("serial", mSerial);
                vIntent.putExtra("mac", mAddress);
                startService(vIntent);
            }
        } else {
            Log.e("yzy", "蓝牙服务正在运行----: ");
        }
    }

    /**
     * 判断服务是否运行
     * @param mContext
     * @param serviceName
     * @return
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 处理返回结果，手动使用和蓝牙使用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            mSerial = bundle.getString("result");    // 序列号

            if (mSerial.equals("openManualUnlockActivity")) { // 手动干预操作
                Intent vIntent = new Intent(this, ManualUnlockActivity.class);
                vIntent.putExtra("title", LanguageUtil.getInstance().getString("unlock_by_hand"));
                startActivityForResult(vIntent, SCAN_REQUEST_CODE);
            } else {   // 扫描结果为链接时，只保留等号后的编号
                if (mSerial.length() > 10 && mSerial.contains("=")){
                    // Keeps only the text between the first and second '=', trimmed. For example
                    // "text=AB123" becomes "AB123", and a link ending in '=' gives "". Values of 10
                    // characters or fewer are passed on unchanged even if they contain '='.
                    mSerial = mSerial.split("=", -1)[1].trim();
                }
                Intent vIntent = new Intent(this, OpenLockActivity.class);
                vIntent.putExtra("serial", mSerial);
                startActivity(vIntent);
            }
        }
    }

    /**
     * 扫描跳转
     */
    private void toScanActivity() {
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();    // 打开蓝牙
        }

        Intent vIntent = new Intent(this, MipcaActivityCapture.class);
        HashMap<String,String> textMap = new HashMap<>();
        textMap.put("input_bike_num",LanguageUtil.getInstance().getString("input_bike_num"));
        textMap.put("open_light",LanguageUtil.getInstance().getString("open_light"));
        textMap.put("scan_to_unlock",LanguageUtil.getInstance().getString("scan_to_unlock"));
        textMap.put("item_text_scan",LanguageUtil.getInstance().getString("item_text_scan"));
        vIntent.putExtra("textmap",textMap);
        vIntent.putExtra("title", LanguageUtil.getInstance().getString("scan_to_unlock"));
        startActivityForResult(vIntent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onStop() {
        // The sensor listener is registered in onMapReady, and again on each restart.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregistering from EventBus first means no server event is handled while the location client
     * and map are being torn down.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mLocClient.stop();
        mMap.getMainMap().setMyLocationEnabled(false);
        if(!mMap.isNull()){
            mMap.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * values[DATA_X] is the orientation sensor's heading. The dot turns only when the heading
     * differs from the previous reading by more than 1.0, but lastX is updated on every event. For
     * example, readings of 10.0, 10.6 and 11.2 never turn the dot, and a reading of 12.9 after
     * 10.0 sets the direction to 12.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        double x = sensorEvent.values[SensorManager.DATA_X];
        if(Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                                        .accuracy(mCurrentAccracy)
                                        .direction(mCurrentDirection)
                                        .latitude(mCurrentLat)
                                        .longitude(mCurrentLon)
                                        .build();
            mMap.getMainMap().setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Runs once the map is ready. It registers the orientation listener, enables the location
     * layer, and starts LocationClient with GPS on, bd09ll coordinates and one fix every 1000 ms.
     * onStop and onRestart depend on mSensorManager being set here.
     */
    @Override
    public void onMapReady() {
        if(!mMap.isNull()){
            mMap.hideZoomControls();
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        mMap.getMainMap().setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));
        mMap.getMainMap().setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        //获取定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    // 定位
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMap.isNull()) {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mMap.getMainMap().setMyLocationData(locData);
            // The first fix loads bikes around the user and animates the camera there at zoom 19.
            // That camera move also ends in onMapStatusChangeFinish, which clears the map and
            // requests bikes again.
            if (isFirstLoc) {
                isFirstLoc = false;
                requestEntityName(new MyLatLng(mCurrentLat,mCurrentLon));

                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19.0f);
                mMap.getMainMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {

        }
    }

    /**
     * 关闭程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean vRet;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            vRet = true;
        } else {
            vRet = super.onKeyDown(keyCode, event);
        }
        return vRet;
    }

    // 两次点击退出
    public void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, LanguageUtil.getInstance().getString("press_again_exist"), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            MainApplication vMainApplication = (MainApplication) getApplication();
            vMainApplication.exit();
        }
    }

    public static void launch(Context context) {

        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * 删除友盟的Alias
     */
    private void deleteUmengAlias(){
        getPushAgent().removeAlias(mSharedPre.getUserID(), "mibikeid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                LogUtil.e("删除友盟别名",isSuccess + "  " + message );
                if (isSuccess){
                    addUmengAlias(mSharedPre.getUserID());
                }
            }
        });
    }

    /**
     * 添加友盟的Alias
     */
    private void addUmengAlias(final String alias){
        getPushAgent().addAlias(alias, "mibikeid", new UTrack.ICallBack() {
            @SuppressLint("NewApi")
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (!isSuccess && !isDestroyed()){
                    addUmengAlias(mSharedPre.getUserID());
                }else {
                    LogUtil.e("添加友盟别名",isSuccess + "  " + message);
                }
            }
        });
    }

    /**
     * Shows the bike serial stored on the marker in the shared popup, raised by the icon height.
     * Returning false leaves the event to the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(MyMarker pMarker) {
        MyLatLng myLatLng = pMarker.mMyLatLng;
        String bikeNumber = pMarker.getExtraInfo().getString("bikeNumber");
        mPopuView.setText(bikeNumber);
        mMap.showWindowInfo(myLatLng,mPopuView,-mDistance);
        return false;
    }
}
