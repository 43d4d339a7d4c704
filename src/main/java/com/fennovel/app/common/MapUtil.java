/*
 * Static camera and geometry helpers over the app's Map wrapper. They fit the camera to a set of
 * points, switch the map type, centre a marker together with its info window, move to the user's
 * location, step the zoom until a radius fits on screen, convert metres to screen pixels, test
 * whether a point is on screen, and turn a heading in degrees into a localised compass label
 * through LanguageUtil.
 */
package com.fennovel.app.common;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fennovel.app.GlobalData;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLatLngBounds;
import com.fennovel.map.MyProjection;

import java.util.List;

public class MapUtil {

    //移动地图使所有点都在可视范围内
    public static void setLatLngBounds(List<MyLatLng> points, Map pMap)
    {
        // Tracks the points with extreme latitude and longitude. The list must not be empty, since
        // latMax stays null otherwise and building northeast throws.
        MyLatLng latMax = null;
        MyLatLng latMin = null;
        MyLatLng lngMax = null;
        MyLatLng lngMin = null;

        for(int i=0;i<points.size();i++)
        {
            MyLatLng vMyLatLng = points.get(i);
            if(latMax == null)
            {
                latMax = vMyLatLng;
                latMin = vMyLatLng;
                lngMax = vMyLatLng;
                lngMin = vMyLatLng;
            }
            else
            {
                if(vMyLatLng.latitude > latMax.latitude)
                {
                    latMax = vMyLatLng;
                }
                if(vMyLatLng.latitude < latMin.latitude)
                {
                    latMin = vMyLatLng;
                }
                if(vMyLatLng.longitude > lngMax.longitude)
                {
                    lngMax = vMyLatLng;
                }
                if(vMyLatLng.longitude < lngMin.longitude)
                {
                    lngMin = vMyLatLng;
                }
            }
        }

        // The corners pair the maximum latitude with the maximum longitude and the minimum
        // latitude with the minimum longitude; they can come from different points.
        MyLatLng northeast = new MyLatLng(latMax.latitude,lngMax.longitude);
        MyLatLng southwest = new MyLatLng(latMin.latitude,lngMin.longitude);

        MyLatLngBounds vLatLngBounds = new MyLatLngBounds(northeast,southwest);
        MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate();
        pMap.animateCamera(vMyCameraUpdate.newLatLngBounds(vLatLngBounds));
        // mySetMapStatus runs on the main thread one second after the animation is started.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            //定義一個Runnable
            @Override
            public void run() {
                pMap.mySetMapStatus();      //要執行的方法
            }
        }, 1000);
    }
    public static void changeMapType(Map pMap, View pTypeView)
    {
        // Type 2 becomes 1, and every other type, including 1, becomes 2.
        if(pMap.getMapType() == 2)
        {
            pMap.setMapType(1);
        }
        else
        {
            pMap.setMapType(2);
        }
    }

    public static void moveMapWindowCenter(Map pMap, MyLatLng pLatLng, View vWindowView, int pMarkerHeight)
    {
        // An UNSPECIFIED spec lets the window report its natural height even though it is not laid
        // out yet.
        int width = View.MeasureSpec.makeMeasureSpec(0
                ,View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0
                , View.MeasureSpec.UNSPECIFIED);
        vWindowView.measure(width, height);
        int vWindowHeight = vWindowView.getMeasuredHeight();

        Point vLatLngPoint = pMap.getProjection().toScreenLocation(pLatLng);

        // Moves the centre up by half of the window and marker heights, e.g. a 200 px window and a
        // 60 px marker put the centre 130 px above the point, so the whole stack ends up centred.
        Point vCenterPoint = new Point(vLatLngPoint.x, vLatLngPoint.y-(vWindowHeight+pMarkerHeight)/2);

        MyLatLng vCenterLatLng = pMap.getProjection().fromScreenLocation(vCenterPoint);

        pMap.animateCamera(new MyCameraUpdate().newLatLng(vCenterLatLng), 1000);
    }

    public static void location(Map pMap)
    {
        if(GlobalData.getLatLng() == null)
        {
            // With no known location, only the zoom changes, to level 4; with one, the camera
            // moves there at zoom 12.
            MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate().zoomTo(4);
            pMap.animateCamera(vMyCameraUpdate);
        }
        else
        {
            MyCameraUpdate vMyCameraUpdate = new MyCameraUpdate().newLatLngZoom(GlobalData.getLatLng(), 12);
            pMap.animateCamera(vMyCameraUpdate);
        }
    }

    /**
     * If the radius in pixels is over half the screen width, it zooms out; if it is under an
     * eighth, it zooms in. After 200 ms it measures again at the new zoom and repeats until the
     * radius fits, e.g. a 1080 px screen aims for 135 to 540 px. The Handler binds to the calling
     * thread's looper, so the method must be called from a looper thread.
     */
    static public void zoom(final MyLatLng pLatLng, final float pRadius, final Map pMap, final float pMeters)
    {
        Handler vHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops any queued message 0 still pending on this handler before the next step.
                removeMessages(0);
                zoom(pLatLng,metersToEquatorPixels(pMap,pLatLng,pMeters),pMap,pMeters);
            }
        };

        if(pRadius > GlobalData.mScreenWidth/2)
        {
            pMap.moveCamera(new MyCameraUpdate().zoomOut());
            vHandler.sendEmptyMessageDelayed(0,200);
        }
        else if(pRadius < GlobalData.mScreenWidth/8)
        {
            pMap.moveCamera(new MyCameraUpdate().zoomIn());
            vHandler.sendEmptyMessageDelayed(0,200);
        }
    }

    //把以米为单位的距离换算成屏幕上的横向像素
    static public int metersToEquatorPixels(Map pMap, MyLatLng pLatLng, float pMeters)
    {
        if(pLatLng == null)
            return 0;
        Location oneLatAllLocation = new Location("");
        oneLatAllLocation.setLatitude(pLatLng.latitude);
        oneLatAllLocation.setLongitude(pLatLng.longitude);

        Location oneLatOneLonAllLocation = new Location("");
        oneLatOneLonAllLocation.setLatitude(pLatLng.latitude);
        oneLatOneLonAllLocation.setLongitude(pLatLng.longitude+0.5);

        // Gives degrees of longitude per metre at this latitude; at the equator, 0.5° spans about
        // 55,660 m, so this is about 8.98e-6.
        double oneDistance = 0.5/oneLatAllLocation.distanceTo(oneLatOneLonAllLocation);

        // Despite its name, this is a longitude offset in degrees, not pixels.
        double distancePx = pMeters*oneDistance;

        MyProjection proj = pMap.getProjection();

        Point centerPixel = proj.toScreenLocation(pLatLng);

        Point radiusLaPixel = proj.toScreenLocation(new MyLatLng(pLatLng.latitude,pLatLng.longitude+distancePx));
        // Only the horizontal distance counts, since the offset point lies due east of the centre.
        return Math.abs(radiusLaPixel.x - centerPixel.x);
    }

    static public boolean isOutScreen(Point pPoint, View pMapView)
    {
        // Points exactly on the view's edges, such as x equal to its width, count as on screen.
        if(pPoint.x < 0 || pPoint.y < 0
                || pPoint.x > pMapView.getWidth() || pPoint.y > pMapView.getHeight())
            return true;
        return false;
    }

    public static String getDirection(int jiaodu) {
        String str = "";
        // Every int maps to one of eight sectors: values up to 10 or above 350, including
        // negatives and values over 360, give north; e.g. 45 gives east_north and 95 gives east.
        // The result is "" only while LanguageUtil has not loaded.
        if (jiaodu <= 10 || jiaodu > 350) {
            str = LanguageUtil.getInstance().getString("common_north");
        } else if (jiaodu > 10 && jiaodu <= 80) {
            str = LanguageUtil.getInstance().getString("common_east_north");
        } else if (jiaodu > 80 && jiaodu <= 100) {
            str = LanguageUtil.getInstance().getString("common_east");
        } else if (jiaodu > 100 && jiaodu <= 170) {
            str= LanguageUtil.getInstance().getString("common_east_south");
        } else if (jiaodu > 170 && jiaodu <= 190) {
            str = LanguageUtil.getInstance().getString("common_south");
        } else if (jiaodu > 190 && jiaodu <= 260) {
            str = LanguageUtil.getInstance().getString("common_west_south");
        } else if (jiaodu > 260 && jiaodu <= 280) {
            str = LanguageUtil.getInstance().getString("common_west");
        } else if (jiaodu > 280 && jiaodu <= 350) {
            str= LanguageUtil.getInstance().getString("common_west_north");
        }
        return str;
    }
}
