/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.LBSTraceClient (the SDK is not served).
 * startTrace gathers the device's fixes for the trace's entity (a LocationClient, BD-09, one
 * every GATHER_INTERVAL ms) and sends each to the trace server as a track point
 * (POST api/v3/track/addpoints on yingyan.baidu.com, the server stand-in here); it broadcasts
 * com.baidu.trace.action.GPS_STATUS (statusCode 0: GPS on, 1: GPS off). stopTrace ends it.
 * queryHistoryTrack and queryDistance ask the server (track/gettrack, track/getdistance) and
 * answer on the main thread; a request that fails answers with status 1.
 */
package com.baidu.trace;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.OnTraceListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LBSTraceClient {
    static final String API = "http://yingyan.baidu.com/api/v3/";
    static final int GATHER_INTERVAL = 5000;
    private static final String TAG = "LBSTraceClient";

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mIo = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "trace-client");
        thread.setDaemon(true);
        return thread;
    });
    private Trace mTrace;
    private LocationClient mGather;

    public LBSTraceClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void startTrace(final Trace trace, final OnTraceListener listener) {
        if (mTrace != null && mTrace.getEntityName().equals(trace.getEntityName())) {
            answerStart(listener, 0, "trace already started");
            return;
        }
        stopGather();
        mTrace = trace;
        // Gathering starts right here, together with the trace; in the SDK, startTrace only starts
        // the trace service, and points are gathered once startGather is called.
        mGather = new LocationClient(mContext);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(GATHER_INTERVAL);
        mGather.setLocOption(option);
        mGather.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                addPoint(trace, location);
            }

            @Override
            public void onConnectHotSpotMessage(String message, int code) {
            }
        });
        mGather.start();
        // The GPS state is read and broadcast once, when the trace starts; the SDK sends this
        // broadcast again when the GPS state changes.
        boolean gps = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        mContext.sendBroadcast(new Intent("com.baidu.trace.action.GPS_STATUS")
                .putExtra("statusCode", gps ? 0 : 1).putExtra("statusMessage", gps ? "GPS on" : "GPS off"));
        answerStart(listener, 0, "trace started");
    }

    public synchronized void stopTrace(Trace trace, final OnTraceListener listener) {
        stopGather();
        mTrace = null;
        if (listener != null) {
            mMain.post(() -> listener.onStopTraceCallback(0, "trace stopped"));
        }
    }

    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        mIo.execute(() -> {
            HistoryTrackResponse response;
            try {
                JSONObject json = new JSONObject(get("track/gettrack?" + request.toQuery()));
                List<TrackPoint> points = new ArrayList<>();
                JSONArray array = json.optJSONArray("points");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    points.add(new TrackPoint(new LatLng(p.getDouble("latitude"), p.getDouble("longitude")),
                            p.getLong("loc_time"), p.optInt("direction"), p.optDouble("height", 0), p.optDouble("speed", 0)));
                }
                response = new HistoryTrackResponse(json.getInt("status"), json.optString("message"), json.optInt("total"), points);
            } catch (Exception e) {
                response = new HistoryTrackResponse(1, String.valueOf(e), 0, null);
            }
            final HistoryTrackResponse answer = response;
            mMain.post(() -> listener.onHistoryTrackCallback(answer));
        });
    }

    public void queryDistance(final DistanceRequest request, final OnTrackListener listener) {
        mIo.execute(() -> {
            DistanceResponse response;
            try {
                JSONObject json = new JSONObject(get("track/getdistance?" + request.toQuery()));
                response = new DistanceResponse(json.getInt("status"), json.optString("message"), json.optDouble("distance", 0));
            } catch (Exception e) {
                response = new DistanceResponse(1, String.valueOf(e), 0);
            }
            final DistanceResponse answer = response;
            mMain.post(() -> listener.onDistanceCallback(answer));
        });
    }

    private void answerStart(final OnTraceListener listener, final int status, final String message) {
        if (listener != null) {
            mMain.post(() -> listener.onStartTraceCallback(status, message));
        }
    }

    private void stopGather() {
        if (mGather != null) {
            mGather.stop();
            mGather = null;
        }
    }

    /**
     * Each fix is posted by itself as soon as it arrives, and a failed post is only logged, not
     * retried; the SDK instead packs points for upload and keeps unsent ones in a local cache.
     */
    private void addPoint(final Trace trace, final BDLocation location) {
        mIo.execute(() -> {
            try {
                JSONObject point = new JSONObject()
                        .put("entity_name", trace.getEntityName())
                        .put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("loc_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(location.getTime()).getTime() / 1000)
                        .put("coord_type_input", "bd09ll")
                        .put("speed", location.getSpeed())
                        .put("direction", (int) location.getDirection())
                        .put("height", location.getAltitude())
                        .put("radius", location.getRadius());
                String form = "service_id=" + trace.getServiceId() + "&point_list="
                        + URLEncoder.encode(new JSONArray().put(point).toString(), "UTF-8");
                JSONObject answer = new JSONObject(post("track/addpoints", form));
                if (answer.getInt("status") != 0) {
                    Log.w(TAG, "addpoints: " + answer);
                }
            } catch (Exception e) {
                Log.w(TAG, "addpoints failed: " + e);
            }
        });
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String get(String path) throws Exception {
        return read(open(path));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
