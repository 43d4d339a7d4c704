/*
 * Robolectric tests of a ride, from the scan button to the fault report, run against the app's
 * server through ServiceApi and plain requests. Most tests log the demo account in and open the
 * app with openApp(), then move between screens by tapping views and passing results on with
 * handBack(). The lock is a Lock object that answers the GATT connection BluetoothLeService opens
 * once lockService() has started it. BluetoothProgress values collect in mProgress and server
 * replies in mReplies, and tests that open a trip end with settle() to leave the demo account as
 * found.
 */
package com.fennovel.app.modules.bike;

import static com.fennovel.app.Screens.lang;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.modules.user.ReportActivity;
import com.fennovel.app.modules.user.TripDetailsActivity;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyPolyline;
import com.google.gson.Gson;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppDriver;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.Screens;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.fennovel.app.modules.pay.alipay.UnPaidDialogActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.service.MonitorService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ning.app.zxing.MipcaActivityCapture;
import com.ning.app.zxing.camera.CameraManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The scan button's checks, scanner, keypad, unlock with the lock, riding, trip details, fault report. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Starts with 1300000000, so Screens.login uses the fixed code and no SMS is needed.
     */
    static final String DEMO = "13000000000";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppDriver mDriver = new AppDriver();
    /**
     * Each BluetoothProgress value posted on the main thread; the tests look for 100 after an
     * unlock, -1 after a refused number, -2 after the timeout and -3 after one lock reply.
     */
    private final List<Integer> mProgress = new ArrayList<>();
    private Screens.Replies mReplies;

    @Before
    public void setUp() {
        // BLE support, an enabled adapter and the connect permission are set up front, so the scan
        // button's checks pass unless a test turns one off.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Static and shared across tests; reset so the app starts as not yet started.
        MainActivity.hasStarted = false;
        mReplies = new Screens.Replies();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mReplies.unregister();
        // Closes the screens the driver opened, so none carries into the next test.
        mDriver.closeAll();
    }

    public void onEventMainThread(BluetoothProgress progress) {
        mProgress.add(progress.getProgress());
    }

    @Test
    public void scanButtonChecksNetworkBleLoginDepositArrearsAndOpenTripInThisOrder() {
        MainActivity home = openApp(DEMO);
        String token = SharedPre.getInstance(mApp).getUserToken();
        // Every check is made to fail first; each tap stops at the first failing one, and each
        // later step repairs one condition, which proves the order.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity.hasArrearage = true;
        SharedPre.getInstance(mApp).saveUserToken("");
        setNetwork(false);
        assertNull(tapScan(home));
        assertEquals(lang("check_no_network"), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assert cannot pass on the previous toast.
        ShadowToast.reset();
        // Null info for the mobile type must still read as no network.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertNull("a device without a mobile radio", tapScan(home));
        assertEquals(lang("check_no_network"), ShadowToast.getTextOfLatestToast());
        setNetwork(true);
        assertNull(tapScan(home));
        assertEquals(lang("ble_not_supported"), ShadowToast.getTextOfLatestToast());
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The saved token is empty, so login comes next.
        assertEquals(LoginActivity.class.getName(), tapScan(home));
        SharedPre.getInstance(mApp).saveUserToken(token);
        MainActivity.hasDeposit = false;
        // Token restored but no deposit: the deposit page.
        assertEquals(DpositPayActivity.class.getName(), tapScan(home));
        MainActivity.hasDeposit = true;
        // Deposit paid, but hasArrearage is still true from the start.
        assertEquals(UnPaidDialogActivity.class.getName(), tapScan(home));
        MainActivity.hasArrearage = false;
        MainActivity.hasNotEndTrips = true;
        // With an open trip nothing is started; the caller tag of the getTrips reply names the
        // home screen's lookup.
        assertNull("an open trip is looked up instead", tapScan(home));
        assertEquals("MainActivity.getTripsInMainActivity", mReplies.await("getTrips").caller);
        MainActivity.hasNotEndTrips = false;
        assertEquals(MipcaActivityCapture.class.getName(), tapScan(home));
    }

    @Test
    public void scannerReadsTheCodeAndTheHomeScreenUnlocksTheNumberInTheLink() {
        MainActivity home = openApp(DEMO);
        MipcaActivityCapture scanner = openScanner(home);
        assertEquals(lang("scan_to_unlock"), text(scanner, R.id.textview_title));
        // The camera the preview opened in openScanner; the light button toggles its flash mode
        // between torch and off.
        Camera camera = CameraManager.get().getCamera();
        scanner.findViewById(R.id.tv_open_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.tv_open_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // A frame of plain gray must not end the scanner.
        showToCamera(null);
        assertFalse("a frame without a code is not a result", scanner.isFinishing());
        showToCamera("http://mibike.example/bike?number=1000000002");
        // A readable code ends the scanner at once.
        assertTrue(scanner.isDestroyed());
        // Home gets the scanner's result and opens the unlock screen with the link's number
        // parameter as serial.
        handBack(scanner, home);
        assertTrue(mDriver.current() instanceof OpenLockActivity);
        assertEquals("1000000002", mDriver.current().getIntent().getStringExtra("serial"));
        // The unlock screen's sendIns request for that number succeeds at the server.
        assertEquals(0, mReplies.await("sendIns").getCode());

        // a link without its number: nothing to unlock
        shadowOf(home).receiveResult(scanner.getIntent(), Activity.RESULT_OK, new Intent().putExtra("result", "http://mibike.example/bike?number="));
        mDriver.rest(1000);
        assertTrue("refused", mReplies.await("sendIns").getCode() != 0);
    }

    @Test
    public void keypadFromTheScannerReturnsTheTypedNumber() {
        MainActivity home = openApp(DEMO);
        MipcaActivityCapture scanner = openScanner(home);
        // The keypad button ends the scanner with a result; handBack gives it to home, which opens
        // ManualUnlockActivity.
        scanner.findViewById(R.id.tv_input_number).performClick();
        mDriver.rest(500);
        handBack(scanner, home);
        Activity keypad = mDriver.current();
        assertTrue(keypad instanceof ManualUnlockActivity);
        assertEquals(lang("unlock_by_hand"), keypad.getIntent().getStringExtra("title"));
        GridView keys = keypad.findViewById(R.id.grid_view);
        // a cell handed back for reuse is labelled for its new place
        assertEquals("1", ((TextView) keys.getAdapter().getView(0, keys.getChildAt(4), keys)).getText().toString());
        // Relabels child 4 for its own position 4, undoing the previous call.
        keys.getAdapter().getView(4, keys.getChildAt(4), keys);
        // 1 2 3 4 5 6 7 8 9 (blank) 0 (delete)
        for (int key : new int[]{0, 10, 10, 10, 10, 10, 10, 10, 4, 11, 9, 1}) {
            keys.performItemClick(keys.getChildAt(key), key, key);
        }
        // Trace: 1, seven 0s, 5, delete, blank, 2 gives 100000002, nine digits, which commit
        // refuses; one more 0 makes 1000000020.
        keypad.findViewById(R.id.commit_number).performClick();
        assertEquals(lang("please_input_correct_number"), ShadowToast.getTextOfLatestToast());
        keys.performItemClick(keys.getChildAt(10), 10, 10);
        keypad.findViewById(R.id.commit_number).performClick();
        // The typed number comes back in the result extra.
        assertEquals("1000000020", shadowOf(keypad).getResultIntent().getStringExtra("result"));
        mDriver.rest(500);
        handBack(keypad, home);
        assertEquals("the home screen asks to unlock it: no such bike", 3002, mReplies.await("sendIns").getCode());
        mDriver.rest(500);
        // The refused number posts progress -1, and the app is back on home.
        assertTrue(mProgress.contains(-1));
        assertTrue(mDriver.current() instanceof MainActivity);
    }

    @Test
    public void unlockTalksToTheLockAndTheRideEndsWhenTheLockCloses() {
        MainActivity home = openApp(DEMO);
        // Here the QR code holds the bare number, not a link.
        handBack(openScanner(home), home, "1000000001");
        // The scan makes the app ask for BluetoothLeService; lockService starts it with that
        // intent.
        ServiceController<BluetoothLeService> service = lockService();
        // Answers the connection the service opened to this address.
        Lock lock = new Lock("C8:FD:19:00:00:01");
        assertArrayEquals("handshake", new byte[]{0x03}, lock.written());
        lock.reply("425452040A0B0C0D0E0F");
        assertArrayEquals("the unlock, which the crypt (refusing) leaves empty", new byte[0], lock.written());
        lock.reply("4254520302");
        assertTrue("the trip is polled until it opens", shows(BikeTrackActivity.class));
        assertEquals("1000000001", mDriver.current().getIntent().getStringExtra("bikeNumber"));
        // Progress reached 100 during the unlock; cleared so the next check sees only what
        // follows.
        assertTrue(mProgress.contains(100));
        mProgress.clear();
        lock.reply("4254520300");
        // This reply must leave -3 as the latest progress.
        assertEquals(Integer.valueOf(-3), mProgress.get(mProgress.size() - 1));
        lock.reply("42545203011A2B");
        assertTrue("closed: the riding screen gives way to the unpaid order", shows(UnPaidDialogActivity.class));
        // After the close the service stops itself; up to 8 s are allowed.
        assertTrue(AppDriver.until(() -> shadowOf(service.get()).isStoppedBySelf(), 8000));
        // Runs the service's onDestroy, after which hasStarted must be false.
        service.destroy();
        assertFalse(MainActivity.hasStarted);
        settle("1000000001");
    }

    @Test
    public void unlockReconnectsALockThatDropsAndGivesUpAfterTwentySeconds() {
        MainActivity home = openApp(DEMO);
        handBack(openScanner(home), home, "1000000002");
        ServiceController<BluetoothLeService> service = lockService();
        Lock lock = new Lock("C8:FD:19:00:00:02");
        assertArrayEquals(new byte[]{0x03}, lock.written());
        // Reports a disconnect on the current connection; the app must close it and connect to the
        // same address again.
        lock.drop();
        assertTrue("the dropped connection is closed", shadowOf(lock.mGatt).isClosed());
        // Takes the newest connection to the address, the one the app reopened.
        Lock again = new Lock("C8:FD:19:00:00:02");
        assertTrue("the handshake goes on on the new connection",
                AppDriver.until(() -> Arrays.equals(new byte[]{0x03}, again.written()), 8000));
        Activity opening = mDriver.current();
        // Moves the main looper's clock 20 s ahead and runs what falls due, with no further lock
        // reply, so the unlock times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(opening.isFinishing());
        assertEquals(lang("open_lock_timeout"), ShadowToast.getTextOfLatestToast());
        assertTrue(mProgress.contains(-2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void ridingScreenTracesTheOpenTripUntilItEnds() throws Exception {
        // The trip is opened at the server before the app starts, through ServiceApi with the demo
        // token.
        String token = Screens.login(mReplies, DEMO).getToken();
        ServiceApi.getInstance().syncLockStatus("1000000003", "openLock", "", "", token);
        assertEquals(0, mReplies.await("syncLockStatus").getCode());
        // openApp returns null here, since the start routes to the riding screen instead of
        // staying on home.
        openApp(DEMO);
        assertTrue(mDriver.current() instanceof BikeTrackActivity);
        BikeTrackActivity ride = (BikeTrackActivity) mDriver.current();
        assertEquals(lang("bike_number") + "1000000003", text(ride, R.id.track_bike_number));
        // The timer starts near zero: the text must begin with 00:00:0, under ten seconds.
        assertTrue(text(ride, R.id.track_riding_time).toString().startsWith(lang("riding_time") + "00:00:0"));
        assertEquals(lang("unit_Price") + "1.0" + lang("yuan"), text(ride, R.id.track_price));
        assertTrue(((MainApplication) mApp).getBikeIsRunningStatus());
        // MonitorService's static state must be checking, with the bike number as its entity name.
        assertTrue(MonitorService.isCheck);
        assertEquals("1000000003", MonitorService.mEntityname);

        // Screen off makes the ride hold its wake lock; screen on releases it.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mDriver.rest(100);
        assertTrue(ride.wakeLock.isHeld());
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        mDriver.rest(100);
        assertFalse(ride.wakeLock.isHeld());

        ServiceApi.getInstance().syncLockStatus("1000000003", "closeLock", "", "", token);
        assertEquals(0, mReplies.await("syncLockStatus").getCode());
        // the server tells the phone by a push message
        PushAgent.getInstance(mApp).getMessageHandler().handleMessage(mApp, new UMessage(new JSONObject(
                "{\"msg_id\":\"1\",\"display_type\":\"custom\",\"body\":{\"custom\":\"trip ended\"}}")));
        mDriver.rest(1000);
        // After the push the ride screen is gone, the unpaid order shows and the running flags are
        // cleared.
        assertTrue(ride.isDestroyed());
        assertTrue(mDriver.current() instanceof UnPaidDialogActivity);
        assertFalse(((MainApplication) mApp).getBikeIsRunningStatus());
        assertFalse(MonitorService.isCheck);
        assertNull(BikeTrackActivity.mInstance);
        settle("1000000003");
    }

    @Test
    public void tripDetailsDrawTheTrackAndReplayItPointByPoint() throws Exception {
        // The token is put in GlobalData, the only login state this test sets.
        GlobalData.setToken(Screens.login(mReplies, DEMO).getToken());
        // Seconds since the epoch, two hours ago.
        long begin = System.currentTimeMillis() / 1000 - 7200;
        JSONArray points = new JSONArray(); // ending where bike 1000000004 stands
        // Five points a minute apart; latitude rises by 0.0005 each, and longitude is 116.439
        // minus 0.0003·(4−i)², so i=2 gives 116.439−0.0012 = 116.4378, checked below.
        for (int i = 0; i < 5; i++) {
            points.put(new JSONObject().put("entity_name", "1000000004").put("loc_time", begin + 60 * i)
                    .put("latitude", 39.966 + 0.0005 * i).put("longitude", 116.439 - 0.0003 * (4 - i) * (4 - i)));
        }
        // The points are posted form-encoded, with service_id 0, to the track service's addpoints
        // path outside the app.
        Screens.request("POST", "http://yingyan.baidu.com/api/v3/track/addpoints",
                ("service_id=0&point_list=" + URLEncoder.encode(points.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Gson reads this lenient JSON with single quotes; the times are formatted from
        // milliseconds, and the trip spans 300 s with totalTime 5.
        Trip trip = new Gson().fromJson("{serial:'1000000004',totalTime:5,orderStatus:0,beginTime:'" + DateToStringUtils.timeStamp2Date(begin * 1000, null)
                + "',endTime:'" + DateToStringUtils.timeStamp2Date((begin + 300) * 1000, null) + "'}", Trip.class);
        Bundle extras = new Bundle();
        extras.putSerializable("trip", trip);
        TripDetailsActivity details = (TripDetailsActivity) mDriver.launch(new Intent(mApp, TripDetailsActivity.class).putExtras(extras));
        // The track is drawn after an asynchronous query, so the activity's private polyline field
        // is polled until set.
        assertTrue(AppDriver.until(() -> ReflectionHelpers.getField(details, "mMyPolylineTrack") != null, 10000));
        MyPolyline line = ReflectionHelpers.getField(details, "mMyPolylineTrack");
        // The map Polyline held inside MyPolyline carries the drawn points.
        List<LatLng> drawn = ((Polyline) ReflectionHelpers.getField(line, "mPolyline")).getPoints();
        assertEquals(5, drawn.size());
        assertEquals(116.4378, drawn.get(2).longitude, 1e-9);
        assertEquals(lang("bike_number") + "1000000004", text(details, R.id.bike_number));
        assertEquals("5" + lang("common_minute"), text(details, R.id.time_count_text));
        // The distance is filled in later, so it is awaited before 0.48km is compared.
        assertTrue(AppDriver.until(() -> text(details, R.id.distance_count_text).length() > 0, 10000));
        assertEquals("0.48km", text(details, R.id.distance_count_text).toString());

        // Two taps on the speed button select the top speed the later assert relies on.
        details.findViewById(R.id.play_speed).performClick();
        details.findViewById(R.id.play_speed).performClick();
        CheckBox play = details.findViewById(R.id.trip_play);
        // On, off, on: the pause and the second play must leave a single replay thread.
        play.performClick();
        play.performClick();
        play.performClick();
        assertEquals("paused and played again at once: one replay", 1, replays());
        // The replay unchecks play when it ends; 15 s allow for its 10 s.
        assertTrue("the whole replay takes 10 s at the top speed", AppDriver.until(() -> !play.isChecked(), 15000));
        List<MyLatLng> replay = ReflectionHelpers.getField(details, "mPointList");
        SeekBar seek = details.findViewById(R.id.sb_seek);
        // The seek bar has one step per replay point.
        assertEquals(seek.getMax(), replay.size());
        for (int i = 1; i < replay.size(); i++) {
            MyLatLng a = replay.get(i - 1), b = replay.get(i);
            // Neighbouring replay points are at most 1e-5 degrees apart, and each step moves on by
            // at most one track point.
            assertTrue("even steps", Math.hypot(b.latitude - a.latitude, b.longitude - a.longitude) <= 0.0000100001);
            assertTrue(b.mTrackIndex - a.mTrackIndex == 0 || b.mTrackIndex - a.mTrackIndex == 1);
        }
        // The replay ends exactly on the last drawn point, track index 4.
        assertEquals(drawn.get(4).latitude, replay.get(replay.size() - 1).latitude, 1e-12);
        assertEquals(4, replay.get(replay.size() - 1).mTrackIndex);

        // A share target is made to resolve for a text/plain send to its package, so the share
        // dialog can reach it.
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "ShareActivity";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq"), qq);
        details.findViewById(R.id.ib_share).performClick();
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // Item 2 of the share grid sends to that package; the text of the started intent holds the
        // link.
        platforms.performItemClick(null, 2, 2);
        String shared = shadowOf(mApp).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Running the looper lets the success toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lang("share_succ"), ShadowToast.getTextOfLatestToast());
        // The link in the shared text is fetched; the page must name the bike and the distance.
        String page = Screens.get(shared.substring(shared.indexOf("http://")));
        assertTrue(page, page.contains("bike 1000000004") && page.contains("0.48 km"));
        // Cuts past points=" (eight characters) to the SVG points list; up to the closing quote
        // there must be five space-separated points, one per track point.
        String svg = page.substring(page.indexOf("points=\"") + 8);
        assertEquals("the track's points", 5, svg.substring(0, svg.indexOf('"')).split(" ").length);

        // The shared text must not carry the user's token.
        assertTrue(shared, !shared.contains(GlobalData.getToken()));

        details.findViewById(R.id.report_button).performClick();
        mDriver.rest(1000);
        assertTrue(mDriver.current() instanceof ReportActivity);
        mDriver.closeAll();
        // Closing all screens must stop the replay thread within 5 s.
        assertTrue("the replay ends with its screen", AppDriver.until(() -> replays() == 0, 5000));
    }

    /** The threads replaying a trip. */
    private static long replays() {
        // Counts live threads whose stack, at the moment it is sampled, holds a frame of a class
        // nested in TripDetailsActivity, whose name follows a $.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(TripDetailsActivity.class.getName() + "$"))).count();
    }

    @Test
    public void faultReportWithAPhotoReachesTheServer() throws Exception {
        MainActivity home = openApp(DEMO);
        // 1.1 s of main looper time passes before the tap, as in tapScan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The navigation bar's right button opens the report screen.
        home.getNavigation().getRightButton().performClick();
        mDriver.rest(1000);
        ReportActivity report = (ReportActivity) mDriver.current();
        // Submitting with nothing filled in asks for the bike number first; with a number but no
        // fault it asks for a choice.
        report.findViewById(R.id.report_submit).performClick();
        assertEquals(lang("no_bike_num"), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.report_bike_number)).setText("1000000001");
        report.findViewById(R.id.report_submit).performClick();
        assertEquals(lang("please_select_or_input"), ShadowToast.getTextOfLatestToast());
        ViewGroup faults = report.findViewById(R.id.report_faults);
        assertEquals(lang("lock_broken_text"), ((CheckBox) faults.getChildAt(0)).getText());
        ((CheckBox) faults.getChildAt(0)).setChecked(true);
        ((CheckBox) faults.getChildAt(2)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_detail)).setText("chain off");
        // The photo button opens an album screen with flag headImg.
        report.findViewById(R.id.report_photo).performClick();
        mDriver.rest(1000);
        Activity album = mDriver.current();
        assertEquals("headImg", album.getIntent().getStringExtra("flag"));
        // An 8×8 PNG in the cache directory serves as the chosen photo; its path goes back in the
        // images extra.
        File photo = new File(mApp.getCacheDir(), "fault.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        album.setResult(Activity.RESULT_OK, new Intent().putExtra("images", photo.getPath()));
        album.finish();
        handBack(album, report);

        report.findViewById(R.id.report_submit).performClick();
        // The report is sent by sendTipOff; code 0 means the server took it.
        assertEquals(0, mReplies.await("sendTipOff").getCode());
        mDriver.rest(500);
        assertEquals(lang("report_sent"), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isDestroyed());
        // The newest line of the server's log must list the bike, the fault keys of the first and
        // third boxes joined by a comma, the detail and the uploaded photo's link.
        List<String> log = Files.readAllLines(Paths.get("target/stub-server.log"));
        String line = log.get(log.size() - 1);
        assertTrue(line, line.matches("report \\d+ by " + DEMO + " on bike 1000000001: lock_broken_text,tyre_broken / chain off / http://static.example/" + DEMO + "_report_\\d+"));
        // Screens.get maps each byte to a Latin-1 char, so the PNG signature's first byte 0x89
        // reads as the char U+0089 before PNG.
        assertTrue(Screens.get(line.substring(line.indexOf("http://"))).startsWith("\u0089PNG"));
    }

    /** The lock, played through Robolectric's Bluetooth shadows: its service, connection and replies. */
    private class Lock {
        /**
         * The connection the service opened; drop() and reply() go through its callback.
         */
        final BluetoothGatt mGatt;
        /**
         * The notifying characteristic the app reads; reply() sets its value before each
         * notification.
         */
        final BluetoothGattCharacteristic mRead = new BluetoothGattCharacteristic(SampleGattAttributes.LOCK_READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

        final BluetoothDevice mDevice;

        /** Answers the service's latest connection. */
        Lock(String mac) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            List<BluetoothGatt> connections = shadowOf(mDevice).getBluetoothGatts();
            // The newest connection to the address is taken, so after a reconnect a new Lock
            // answers the new one.
            mGatt = connections.get(connections.size() - 1);
            // The service is built with the lock's UUIDs and added as discoverable, so the app's
            // service discovery finds it.
            BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.LOCK_SERVICE_UUID, 0);
            // The notification config descriptor lets the app enable notifications on the read
            // characteristic.
            mRead.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.NOTIFICATION_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(mRead);
            service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.LOCK_WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(mGatt).addDiscoverableService(service);
            // Reports the connection as made and gives the app 1.5 s to react.
            shadowOf(mDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            mDriver.rest(1500);
        }

        void drop() {
            // Calls the app's callback directly with a disconnected state.
            shadowOf(mGatt).getGattCallback().onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            mDriver.rest(500);
        }

        byte[] written() {
            // Only the latest write is returned, so each check sees the last command the app sent.
            return shadowOf(mGatt).getLatestWrittenBytes();
        }

        void reply(String hex) {
            // Two hex digits per byte: e.g. "0A" becomes 10, and "C8" parses as 200 and is cast to
            // the byte -56.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            mRead.setValue(bytes);
            // Delivered as a change notification on the app's callback; the rest gives the app 1.5
            // s to answer.
            shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mRead);
            mDriver.rest(1500);
        }
    }

    /** Logs the phone in (as LoginActivity leaves it) and opens the app from its launcher. */
    private MainActivity openApp(String phone) {
        // Logs in through ServiceApi and saves the token and account; justInstall false makes the
        // launcher skip the guide.
        SharedPre.getInstance(mApp).saveUserToken(Screens.login(mReplies, phone).getToken());
        SharedPre.getInstance(mApp).saveAccount(phone);
        SharedPre.getInstance(mApp).saveJustInstall(false);
        mDriver.launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        // The app refreshes its token on start; its reply is awaited before the tests tap the home
        // screen.
        mReplies.await("refreshToken");
        mDriver.rest(1500);
        // Null when the start routed elsewhere, e.g. to the riding screen for an open trip.
        return mDriver.current() instanceof MainActivity ? (MainActivity) mDriver.current() : null;
    }

    /** Runs the app until the screen shows (15 s at most). */
    private boolean shows(Class<? extends Activity> screen) {
        return AppDriver.until(() -> {
            // Each poll runs the app for 100 ms, so the screen can change between checks.
            mDriver.rest(100);
            return screen.isInstance(mDriver.current());
        }, 15000);
    }

    private static CharSequence text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }

    /** Taps the scan button (a second after the last tap); the screen it opens, not followed. */
    private String tapScan(MainActivity home) {
        // Moving the main looper's clock 1.1 s forward runs due tasks and puts the tap more than a
        // second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        home.findViewById(R.id.scan_rq_code).performClick();
        // Runs what the click posted, so a started activity is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next queued start is taken and it is not launched, so home stays on top for the
        // next tap.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private MipcaActivityCapture openScanner(MainActivity home) {
        home.findViewById(R.id.scan_rq_code).performClick();
        mDriver.rest(1000);
        MipcaActivityCapture scanner = (MipcaActivityCapture) mDriver.current();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // The preview surface's callbacks get surfaceCreated, as when a surface appears; iterating
        // over a copy keeps it intact if a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scanner;
    }

    /** The scanner reads the code, and its result goes back to the home screen. */
    private void handBack(MipcaActivityCapture scanner, MainActivity home, String code) {
        showToCamera(code);
        handBack(scanner, home);
    }

    /** Hands the finished screen's result to the one that asked for it, as the system does. */
    private void handBack(Activity finished, Activity asking) {
        shadowOf(asking).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        mDriver.rest(1000);
    }

    /** One preview frame (NV21) showing the text as a QR code, or nothing. */
    private void showToCamera(String text) {
        Camera camera = CameraManager.get().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane and then a half-size chroma plane, 3/2 bytes per
        // pixel; e.g. 640×480 gives 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 200, a light gray frame.
        Arrays.fill(frame, (byte) 200);
        if (text != null) {
            try {
                // The QR code is a square half the preview height, e.g. 240 for a height of 480.
                BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
                for (int y = 0; y < code.getHeight(); y++) {
                    for (int x = 0; x < code.getWidth(); x++) {
                        // Written into the luma plane only, offset by a quarter of the height and
                        // width, e.g. from row 120 and column 160 for 640×480; dark modules get
                        // 20.
                        frame[(y + size.height / 4) * size.width + x + size.width / 4] = (byte) (code.get(x, y) ? 20 : 200);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The frame goes to the preview callback the scanner set, followed by 1.5 s for decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        mDriver.rest(1500);
    }

    /** Starts the service that the app asked for, as the system would. */
    private ServiceController<BluetoothLeService> lockService() {
        Intent intent;
        do {
            // Waits for any started service and takes it off the queue; intents for other services
            // are dropped until BluetoothLeService's appears.
            assertTrue(AppDriver.until(() -> shadowOf(mApp).peekNextStartedService() != null, 10000));
            intent = shadowOf(mApp).getNextStartedService();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(BluetoothLeService.class.getName()));
        // Runs create and then startCommand with flags 0 and start id 1, as the system would.
        return Robolectric.buildService(BluetoothLeService.class, intent).create().startCommand(0, 1);
    }

    private void setNetwork(boolean on) {
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Wi-Fi and mobile both get the state: connected when on, disconnected when off,
            // available either way.
            shadowOf(mApp.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
        }
    }

    /** The demo's trip on the bike is settled, so that the account is left as it was found. */
    private void settle(String serial) {
        // remotedegis for the serial must succeed at the server.
        ServiceApi.getInstance().remotedegis(serial);
        assertEquals(0, mReplies.await("remotedegis").getCode());
    }
}
