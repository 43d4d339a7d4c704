/*
 * Robolectric test of HomeFragment hosted in a plain Activity. After the strings load it steps the
 * app, finds the start button and the map, and then, for each case, sets the GPS and network
 * providers and checks the toast that a tap on start shows. A case is the GPS state, the network
 * state and the language key of the expected toast.
 */
package com.fennovel.app.modules.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.fennovel.app.AppDriver;
import com.fennovel.app.R;
import com.fennovel.app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The home map page in a host activity: its start button tells which location providers are on. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void startButtonReportsTheLocationProviders() {
        Screens.loadLanguage();
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        // Lets the fragment finish its start before its views are looked up.
        AppDriver.step();
        View start = host.getWindow().getDecorView().findViewById(R.id.start);
        assertNotNull(host.findViewById(R.id.map_view));

        ShadowLocationManager locations = shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
        // GPS and network on gives the GPS key; GPS off with network on gives the network key;
        // both off asks to check both.
        String[][] cases = {{"on", "on", "gps_contraler_enable"}, {"off", "on", "network_contraler_enable"},
                {"off", "off", "check_gps_and_network"}};
        for (String[] c : cases) {
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, c[0].equals("on"));
            locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, c[1].equals("on"));
            start.performClick();
            AppDriver.step();
            assertEquals(Screens.lang(c[2]), ShadowToast.getTextOfLatestToast());
        }
    }
}
