/*
 * Checks the stub trace server in two ways: by plain HTTP to its around-search path, and through
 * the Baidu trace SDK for a ridden track. The ride test feeds device fixes while tracing is on,
 * then queries history and distance with the same time window and processing options. Both queries
 * answer through one OnTrackListener whose callbacks fill atomic references, which the test polls
 * with AppDriver.until.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.fennovel.app.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The trace server stand-in: nearby bikes for the home map, and a ridden track's history and distance. */
@RunWith(RobolectricTestRunner.class)
public class TraceApiTest {
    @Test
    public void aroundSearchFindsTheSeededBikesWithinTheRadius() throws Exception {
        // Around 39.945,116.404, a 100 m radius holds only the first seeded bike, and 500 m holds
        // all three, listed by serial.
        assertEquals("[1000000001]", serials(around(100)));
        assertEquals("[1000000001,1000000002,1000000003]", serials(around(500)));
    }

    @Test
    public void ridesTrackHasItsHistoryAndDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LBSTraceClient client = new LBSTraceClient(app);
        Trace trace = new Trace(0L, "20000001", false);
        // The current time truncated to whole seconds but kept in milliseconds, so start / 1000 is
        // exact.
        long start = System.currentTimeMillis() / 1000 * 1000;
        client.startTrace(trace, null);
        // three fixes 0.001 degrees (about 111 m) apart, one per gather interval, one too inaccurate
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The latitudes are 31.2300, 31.2310, 31.2320 and 31.2320 again; 0.001 degrees of
            // latitude is about 111 m.
            fix.setLatitude(31.2300 + 0.001 * Math.min(i, 2));
            fix.setLongitude(121.4700);
            // The fourth fix, at 500 m, is less accurate than the option's 100 m radius threshold,
            // and the history is expected to keep only the first three.
            fix.setAccuracy(i == 3 ? 500 : 10);
            fix.setTime(start + i * 5000);
            shadowOf(manager).simulateLocation(fix);
            // Advances 5 s after each fix, so the fixes are stamped start, +5, +10 and +15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        }
        client.stopTrace(trace, null);

        AtomicReference<HistoryTrackResponse> history = new AtomicReference<>();
        AtomicReference<DistanceResponse> distance = new AtomicReference<>();
        OnTrackListener listener = new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                history.set(response);
            }

            @Override
            public void onDistanceCallback(DistanceResponse response) {
                distance.set(response);
            }
        };
        // Repeats the history query for up to 10 s while the reply holds fewer than three points.
        // Each try clears the last reply and waits up to 5 s for a new one.
        AppDriver.until(() -> {
            if (history.get() == null || history.get().getTotal() < 3) {
                history.set(null);
                HistoryTrackRequest request = new HistoryTrackRequest(1, 0L, "20000001");
                // The window runs from one second before start to 60 s after it, which covers
                // fixes at 0 to 15 s.
                request.setStartTime(start / 1000 - 1);
                request.setEndTime(start / 1000 + 60);
                request.setPageIndex(1);
                request.setPageSize(5000);
                request.setProcessed(true);
                request.setProcessOption(option());
                client.queryHistoryTrack(request, listener);
                AppDriver.until(() -> history.get() != null, 5000);
            }
            return history.get().getTotal() >= 3;
        }, 10000);
        DistanceRequest request = new DistanceRequest(2, 0L, "20000001");
        request.setStartTime(start / 1000 - 1);
        request.setEndTime(start / 1000 + 60);
        request.setProcessed(true);
        request.setProcessOption(option());
        client.queryDistance(request, listener);
        AppDriver.until(() -> distance.get() != null, 5000);

        assertEquals(0, history.get().getStatus());
        assertEquals(3, history.get().getTotal());
        // The third kept point is the fix stamped start + 10 s.
        assertEquals(start / 1000 + 10, history.get().getTrackPoints().get(2).getLocTime());
        assertEquals(0, distance.get().getStatus());
        // Two steps of about 111.2 m make 222.4 m, within 2 m.
        assertEquals(222.4, distance.get().getDistance(), 2);
    }

    /** As TripDetailsActivity asks. */
    private static ProcessOption option() {
        ProcessOption option = new ProcessOption();
        option.setNeedDenoise(true);
        option.setNeedVacuate(true);
        option.setRadiusThreshold(100);
        option.setTransportMode(TransportMode.driving);
        return option;
    }

    private static JSONObject around(int radius) throws Exception {
        // Asks for entities with flag 0 within the radius, in one page of up to 1000.
        URL url = new URL("http://yingyan.baidu.com/api/v3/entity/aroundsearch?ak=YOUR_BAIDU_AK&service_id=YOUR_SERVICE_ID"
                + "&center=39.945,116.404&radius=" + radius + "&filter=flag:0&page_index=1&page_size=1000");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String serials(JSONObject reply) throws Exception {
        // Fails unless the status is 0 and size matches the number of entities returned.
        assertEquals(0, reply.getInt("status"));
        JSONArray entities = reply.getJSONArray("entities");
        assertEquals(entities.length(), reply.getInt("size"));
        StringBuilder serials = new StringBuilder("[");
        for (int i = 0; i < entities.length(); i++) {
            JSONObject location = entities.getJSONObject(i).getJSONObject("latest_location");
            // getLong throws if an entity lacks a numeric latest_location.loc_time, so every
            // entity must carry one.
            location.getLong("loc_time");
            serials.append(i > 0 ? "," : "").append(entities.getJSONObject(i).getString("serial"));
        }
        return serials.append("]").toString();
    }
}
