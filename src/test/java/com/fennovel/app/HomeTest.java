/*
 * Robolectric tests of the home screen against the app's server. Each test builds MainActivity
 * through home(), which first tears down any earlier one, and reads the outcome from the map,
 * dialogs, toasts, started activities and EventBus flags. setUp resets the language and preference
 * singletons, loads the strings, registers this class and a Replies collector on the default
 * EventBus, and turns GPS on with a fixed position; tearDown undoes these. Server state a test
 * changes, such as an open lock, is set and restored through api() outside the app, and push
 * messages go straight to the push handler.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.bike.BikeTrackActivity;
import com.fennovel.app.modules.pay.alipay.UnPaidDialogActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The home map, the token refresh at start and its routing, push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The phone's GPS fix (WGS-84), BD-09 39.9450,116.4040: near bike 1000000001, far from 1000000004. */
    private static final double FIX_LAT = 39.93726, FIX_LNG = 116.39139;
    /**
     * Map positions of two bikes, in the coordinates the map's projection takes, which tap() turns
     * into screen points; the first test expects BIKE1 to answer at the fix and BIKE4 after the
     * map is panned to it.
     */
    private static final LatLng BIKE1 = new LatLng(39.94520, 116.40420), BIKE4 = new LatLng(39.96800, 116.43900);
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every home controller built by home(), kept so leave() can pause, stop and destroy it;
     * home() calls leave() first, so the list holds at most one.
     */
    private final List<ActivityController<MainActivity>> mHomes = new ArrayList<>();
    /**
     * Flags of the EventBusModel events seen on the main thread, in arrival order; the push test
     * waits on it and clears it between messages.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Created afresh in setUp, so it holds only the server replies of the current test;
     * unregistered in tearDown.
     */
    private Screens.Replies mReplies;

    @Before
    public void setUp() {
        // Clears the static language data and the SharedPre singleton, so nothing cached by an
        // earlier test carries over.
        StartTest.reset();
        // The texts the assertions compare against come from the loaded language, so the strings
        // must be in before any screen is built; loadLanguage waits up to 15 s.
        Screens.loadLanguage();
        // Registered before the first activity starts, so no flag posted during its start is
        // missed.
        EventBus.getDefault().register(this);
        mReplies = new Screens.Replies();
        // GPS is on by default; gpsOffIsPromptedAndBackTwiceLeaves turns it off again before it
        // builds the home screen.
        gps(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mReplies.unregister();
        leave();
        // hasStarted is static and outlives the destroyed activity; it is set back so the next
        // test's home screen starts from the same state.
        MainActivity.hasStarted = false;
    }

    private void leave() {
        for (ActivityController<MainActivity> home : mHomes) {
            // The order pause, stop, destroy is the reverse of setup() and takes each activity
            // through its full teardown.
            home.pause().stop().destroy();
        }
        mHomes.clear();
    }

    /**
     * EventBus 2 finds this method by its name and calls it on the main thread for every
     * EventBusModel; only the flag is kept.
     */
    public void onEventMainThread(EventBusModel event) {
        mEvents.add(event.flag);
    }

    /**
     * Sets the GPS provider on or off and then delivers one fix at FIX_LAT/FIX_LNG, stamped with
     * the current time so it reads as recent.
     */
    private void gps(boolean on) {
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(FIX_LAT);
        fix.setLongitude(FIX_LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The home screen as the app opens it (the one before it left). */
    private MainActivity home() {
        // Tears the previous home screen down so only one MainActivity is alive; setup() then runs
        // create, start, post-create and resume and makes it visible.
        leave();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        mHomes.add(home);
        return home.get();
    }

    /** Taps the map where the bike is; the number popup's text, null when none shows. */
    private static String tap(MapView view, LatLng bike) {
        // The bike's map position becomes a screen point through the current projection, so the
        // tap follows any pan or zoom done before it.
        Point p = view.getMap().getProjection().toScreenLocation(bike);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and then an UP with the same time stamps form one tap, 5 pixels above the
            // bike's point.
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, p.x, p.y - 5, 0));
        }
        // The first TextView child of the MapView is read as the number popup; with none, null is
        // returned, which makes the caller's until() poll again.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                return ((TextView) view.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void homeShowsNearbyBikesWithTheirNumberReloadsAfterAPanAndRelocates() {
        MainActivity home = home();
        assertNull("GPS is on: no prompt", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, home.findViewById(R.id.map_parent_layout).getVisibility());
        assertEquals("Scan to unlock", ((TextView) home.findViewById(R.id.scan_rq_code)).getText().toString());
        MapView view = home.findViewById(R.id.map_view);
        BaiduMap map = view.getMap();
        // The bikes arrive asynchronously, so the tap is retried for up to 10 s until the popup
        // reads bike 1's number.
        assertTrue(AppDriver.until(() -> "1000000001".equals(tap(view, BIKE1)), 10000));
        // After centering on the fix the map is expected at zoom 19 exactly.
        assertEquals(19, map.getMapStatus().zoom, 0);

        // Bike 4 is far from the fix, so only a load around the new center can make it answer.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(BIKE4));
        assertTrue(AppDriver.until(() -> "1000000004".equals(tap(view, BIKE4)), 10000));

        // Relocation must bring the center back to the fix in map coordinates, checked to 1e-4
        // degrees, and bike 1 must show again.
        home.findViewById(R.id.iv_relocation).performClick();
        assertEquals(39.9450, map.getMapStatus().target.latitude, 1e-4);
        assertEquals(116.4040, map.getMapStatus().target.longitude, 1e-4);
        assertTrue(AppDriver.until(() -> "1000000001".equals(tap(view, BIKE1)), 10000));
    }

    @Test
    public void gpsOffIsPromptedAndBackTwiceLeaves() {
        // Turned off before home(), so the check made at start sees it.
        gps(false);
        MainActivity home = home();
        assertEquals("Please turn on GPS and the network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, returning true, and only warns with a toast; the
        // activity stays.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press with no time in between finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void tokenRefreshRoutesToTheOpenTripOrTheUnpaidDialogAndARefusedTokenLogsOut() throws Exception {
        // A new random number gives a fresh account, registered through ServiceApi with the code
        // sent by SMS.
        String phone = Screens.newPhone();
        UserInfo user = Screens.login(mReplies, phone);
        SharedPre pre = SharedPre.getInstance(mApp);
        pre.saveAccount(phone);
        pre.saveUserID(user.getId());
        // A token the server refuses: the refresh at start must clear it, which is how the app
        // logs out.
        pre.saveUserToken("refused");
        home();
        assertTrue(AppDriver.until(() -> pre.getUserToken().isEmpty(), 10000));

        String token = user.getToken();
        // Opening bike 4's lock through the API outside the app gives the account an open trip.
        api("syncLockStatus", "serial=1000000004&lockStatus=openLock&token=" + token);
        // The finally block closes the lock even when an assertion fails, so the account is not
        // left riding.
        try {
            pre.saveUserToken(token);
            home();
            // With a valid token and an open trip, the start routes to the riding screen with the
            // bike number in the intent.
            Intent riding = started(BikeTrackActivity.class);
            assertEquals("1000000004", riding.getStringExtra("bikeNumber"));
            assertFalse(MainActivity.hasDeposit);
            assertTrue(MainActivity.hasNotEndTrips);
            // The user id must end up among the push aliases of type mibikeid; registering is
            // asynchronous, so up to 5 s are allowed.
            assertTrue(AppDriver.until(() -> PushAgent.getInstance(mApp).getAliases("mibikeid").contains(pre.getUserID()), 5000));
        } finally {
            // Uses the token now saved in preferences, which the app's refresh at start may have
            // replaced.
            api("syncLockStatus", "serial=1000000004&lockStatus=closeLock&token=" + pre.getUserToken());
        }
        // With the lock closed the trip is over but unpaid, so the next start opens the unpaid
        // dialog and sets hasArrearage.
        home();
        started(UnPaidDialogActivity.class);
        assertTrue(MainActivity.hasArrearage);
    }

    @Test
    public void customMessageNotifiesAndTheNotificationEndsTheTrip() throws Exception {
        home();
        // The controller of the screen home() just built, needed to hand the notification's intent
        // in as a new intent.
        ActivityController<MainActivity> home = mHomes.get(0);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content text must become the notification text, and the bluetoothlockbike flag must
        // be posted.
        push("{\"content\":\"Your trip has ended\"}");
        assertTrue(AppDriver.until(() -> mEvents.contains("bluetoothlockbike"), 5000));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your trip has ended", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("mibike", shown.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of the PendingIntent is what a tap on the notification would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivered to the running home screen through onNewIntent, it must lead to the unpaid
        // dialog.
        home.newIntent(tap);
        started(UnPaidDialogActivity.class);

        // Notifications and flags are cleared so the next message is judged alone.
        manager.cancelAll();
        mEvents.clear();
        // A custom message with a trip field and no content still posts the flag but must show no
        // notification.
        push("{\"trip\":1}");
        assertTrue(AppDriver.until(() -> mEvents.contains("bluetoothlockbike"), 5000));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // a notification message of builder 1 has the app's own look
        push("notification", new JSONObject().put("title", "mibike").put("text", "Hi").put("builder_id", 1));
        // Checked by the layout id of the notification's content view.
        assertEquals(R.layout.notification_view, shadowOf(manager).getAllNotifications().get(0).contentView.getLayoutId());
    }

    /** Delivers a custom message, as the push service does. */
    private void push(String custom) throws Exception {
        // Wraps the text under the key custom for the general push() below.
        push("custom", new JSONObject().put("custom", custom));
    }

    private void push(String type, JSONObject body) throws Exception {
        // Every message uses msg_id m1; display_type and body come from the caller.
        UMessage msg = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", type).put("body", body));
        // The handler is called directly with the application context, without any push
        // connection.
        PushAgent.getInstance(mApp).getMessageHandler().handleMessage(mApp, msg);
    }

    /** Waits for the app to start the activity; its intent. */
    private Intent started(Class<?> activity) {
        // A one-slot array, so the lambda can store the match.
        Intent[] found = {null};
        assertTrue(activity.getSimpleName() + " started", AppDriver.until(() -> {
            // getNextStartedActivity takes each intent off the queue, so starts of other screens
            // are consumed and lost while waiting.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** Calls the app API of the server stand-in outside the app; its reply's code must be 0. */
    private static void api(String method, String query) {
        // The method and its parameters travel in the query string of a POST with no body.
        byte[] reply = Screens.request("POST", "http://app.example/mibike/api?method=" + method + "&" + query, null);
        // The reply is JSON with an integer code; the method name is the assertion message, so a
        // failure names the refused call.
        assertEquals(method, 0, new Gson().fromJson(new String(reply, StandardCharsets.UTF_8), JsonObject.class).get("code").getAsInt());
    }
}
