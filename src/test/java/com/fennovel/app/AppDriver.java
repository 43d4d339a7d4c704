package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system under Robolectric: opens the activities the app starts, as Android would, and
 * runs the main looper (with its clock) in step with real time, so that replies from the server
 * stand-in, which arrive on other threads, reach the app.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    /** Opens the activity that the intent names and follows the app until it rests. */
    public Activity launch(Intent intent) {
        open(intent);
        rest(2000);
        return current();
    }

    /** Runs the app, opening every activity it starts, until no activity was started for quietMs. */
    public void rest(long quietMs) {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < quietMs && System.currentTimeMillis() < deadline) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isActivity(next.getComponent().getClassName())) {
                open(next);
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** The activity on top: the last one opened that is not finishing. */
    public Activity current() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            Activity activity = mControllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Destroys every activity opened, newest first, as the system does when the app ends. */
    public void closeAll() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            if (!mControllers.get(i).get().isDestroyed()) {
                mControllers.get(i).destroy();
            }
        }
    }

    /** Runs the app until the condition holds; false when it does not within timeoutMs. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            step();
        }
        return true;
    }

    /** One step of 20 ms: the main looper's due work and clock, and real time for the other threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> top = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (top != null && !top.get().isFinishing() && !top.get().isDestroyed()) {
                top.pause().stop();
            }
            mControllers.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isActivity(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
