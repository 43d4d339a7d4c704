/*
 * Drives the Map wrapper over a Baidu MapView under Robolectric; time passes only when the main
 * looper is idled. setUp initialises the module, puts a view in a bare activity, binds a Map to it
 * and waits for both the ready and the loaded callbacks. Tests then work in screen pixels through
 * getProjection and send touch events straight to the view, so marker taps, drags and camera moves
 * run through the map's own handling.
 */
package com.fennovel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map module on the Baidu stand-in, as the home map and the trip details use it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Activity mActivity;
    private MapView mView;
    private Map mMap;
    private boolean mLoaded;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Map.init(mActivity);
        mView = new MapView(mActivity);
        mActivity.setContentView(mView);
        mMap = new Map();
        mMap.getMap(mActivity, mView, null);
        final boolean[] ready = {false};
        mMap.setOnMapReadyCallback(() -> ready[0] = true);
        mMap.setOnMapLoadedCallback(() -> mLoaded = true);
        // The ready callback fires as soon as it is set, before any idling, while the loaded
        // callback needs the looper to run.
        assertTrue(ready[0]);
        idle(0);
        assertTrue(mLoaded);
    }

    @Test
    public void tappedMarkerGivesItsNumberAndTheWindowSitsAboveIt() {
        MyLatLng bike = new MyLatLng(39.9452, 116.4042);
        mMap.location(bike);
        MyMarker marker = mMap.addMarker(new MyMarkerOptions().position(bike).icon(new MyBitmapDescriptor(R.drawable.mobile)));
        Bundle extra = new Bundle();
        extra.putString("bikeNumber", "1000000001");
        marker.setExtraInfo(extra);
        final TextView popup = new TextView(mActivity);
        mMap.setOnMarkerClickListener(pMarker -> {
            popup.setText(pMarker.getExtraInfo().getString("bikeNumber"));
            mMap.showWindowInfo(pMarker.mMyLatLng, popup, -20);
            return false;
        });
        Point p = mMap.getProjection().toScreenLocation(bike);
        // Taps 5 px above the marker's point, a spot that must still hit the marker.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y - 5);
        touch(MotionEvent.ACTION_UP, p.x, p.y - 5);
        idle(0);
        assertEquals("1000000001", popup.getText().toString());
        // The window's bottom edge sits 20 px above the point, as the offset -20 asks, and the
        // window is centred on the point within a pixel.
        assertEquals(p.y - 20, popup.getBottom());
        assertEquals(p.x, (popup.getLeft() + popup.getRight()) / 2, 1);
        mMap.getMainMap().clear();
        touch(MotionEvent.ACTION_DOWN, p.x, p.y - 5);
        touch(MotionEvent.ACTION_UP, p.x, p.y - 5);
        // Clearing the map removes the marker, so the same tap no longer adds the window.
        assertEquals(null, popup.getParent());
    }

    @Test
    public void boundsShowEveryPointAndPanningEndsOnce() {
        List<MyLatLng> points = Arrays.asList(new MyLatLng(39.9452, 116.4042), new MyLatLng(39.9610, 116.4031),
                new MyLatLng(39.9438, 116.4258));
        // as MapUtil.setLatLngBounds does it (corners in either order), then mySetMapStatus
        mMap.animateCamera(new MyCameraUpdate().newLatLngBounds(new MyLatLngBounds(
                new MyLatLng(39.9438, 116.4258), new MyLatLng(39.9610, 116.4031))));
        // 400 ms of idling lets the camera animation finish.
        idle(400);
        float fitted = mMap.getMainMap().getMapStatus().zoom;
        // Degrees per pixel at this zoom, used as the tolerance for the round trip; at zoom 15 it
        // is 360 / (256 × 32768) ≈ 0.000043.
        double pixel = 360 / (256 * Math.pow(2, fitted));
        int edge = 0;
        for (MyLatLng point : points) {
            Point p = mMap.getProjection().toScreenLocation(point);
            assertTrue(p.x >= 0 && p.x <= mView.getWidth() && p.y >= 0 && p.y <= mView.getHeight());
            // Distance from the centre as a percentage of half the width or height: in a view 1000
            // px wide, x = 995 gives |1990 − 1000| × 100 / 1000 = 99.
            edge = Math.max(edge, Math.max(Math.abs(2 * p.x - mView.getWidth()) * 100 / mView.getWidth(),
                    Math.abs(2 * p.y - mView.getHeight()) * 100 / mView.getHeight()));
            MyLatLng back = mMap.getProjection().fromScreenLocation(p);
            assertEquals(point.latitude, back.latitude, pixel);
            assertEquals(point.longitude, back.longitude, pixel);
        }
        // At least one point sits at 98% or more, so the fit is tight, not merely enclosing.
        assertTrue("a point touches the edge", edge >= 98);
        mMap.mySetMapStatus();
        idle(400);
        // mySetMapStatus zooms out by exactly one level from the fitted zoom.
        assertEquals(fitted - 1, mMap.getMainMap().getMapStatus().zoom, 1e-4);

        final List<MapStatus> finished = new ArrayList<>();
        mMap.getMainMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }

            public void onMapStatusChange(MapStatus status) {
            }

            public void onMapStatusChangeFinish(MapStatus status) {
                finished.add(status);
            }
        });
        MyLatLng centre = mMap.getProjection().fromScreenLocation(new Point(mView.getWidth() / 2, mView.getHeight() / 2));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        // Moves alone end no status change.
        assertTrue(finished.isEmpty());
        touch(MotionEvent.ACTION_UP, 200, 100);
        // Lifting the finger ends the drag with exactly one finish event.
        assertEquals(1, finished.size());
        // dragged 100 px east: the old centre is now 100 px right of the middle
        Point old = mMap.getProjection().toScreenLocation(centre);
        assertEquals(mView.getWidth() / 2 + 100, old.x, 1);
        assertFalse(finished.get(0).target.longitude == centre.longitude);
    }

    @Test
    public void locationGivesOneBaiduFixFromTheDevice() {
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<MyLatLng> fixes = new ArrayList<>();
        // Until a device fix arrives, the location request reports nothing.
        new MyLocation(mActivity, false, (pMyLatLng, pAddress) -> fixes.add(pMyLatLng)).onLocation();
        idle(1000);
        assertTrue(fixes.isEmpty());
        shadowOf(manager).simulateLocation(fix(39.9385, 116.3975));
        // Two fixes are simulated but only one callback is expected, so the request reports once.
        shadowOf(manager).simulateLocation(fix(39.9500, 116.4100));
        idle(2000);
        assertEquals(1, fixes.size());
        // GPS (WGS-84) to BD-09 moves a point in Beijing about 0.0075 north and 0.0125 east
        assertEquals(39.9385 + 0.0075, fixes.get(0).latitude, 0.001);
        assertEquals(116.3975 + 0.0125, fixes.get(0).longitude, 0.001);
        assertNotNull(fixes.get(0).mLatLng);
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void touch(int action, int x, int y) {
        // Down time and event time are both now, and the event is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // idleFor runs the tasks due within the span, and the second idle runs the ones posted at
        // its end.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
