package com.fennovel.app.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against double taps: check(id) is true for a repeat of the same id within WINDOW_MS of
 * the last accepted one, which the caller then ignores. Each id has its own window.
 */
public class AntiShake {
    public static final long WINDOW_MS = 1000;
    private static final Object DEFAULT_ID = new Object();
    private final Map<Object, Long> mLastAccepted = new HashMap<Object, Long>();

    public boolean check() {
        return check(DEFAULT_ID);
    }

    public boolean check(Object pId) {
        long vNow = SystemClock.uptimeMillis();
        Long vLast = mLastAccepted.get(pId);
        if (vLast != null && vNow - vLast < WINDOW_MS) {
            return true;
        }
        mLastAccepted.put(pId, vNow);
        return false;
    }
}
