package com.fennovel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): opens the app from its launcher intent, with its real Application and the
 * server stand-in, runs it until it rests (on a fresh install the guide, whose start button it
 * presses), prints the screens that show and their visible texts and writes
 * target/guide-screen.png and target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + launcher.getComponent().getClassName() + " is not compiled yet.");
            return;
        }
        // the phone's GPS has a fix (WGS-84) near the bikes of the server stand-in
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93726);
        fix.setLongitude(116.39139);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(fix);
        AppDriver driver = new AppDriver();
        Activity shown = driver.launch(launcher);
        View start = shown == null ? null : shown.findViewById(R.id.guide_start);
        if (start != null) {
            // the first-run guide: shown, then its start button pressed
            show(shown, "target/guide-screen.png");
            start.performClick();
            driver.rest(3000);
            shown = driver.current();
        }
        System.out.println("Showing: " + (shown == null ? "nothing" : shown.getClass().getName()));
        if (shown != null) {
            show(shown, "target/start-screen.png");
        }
    }

    private static void show(Activity shown, String file) throws Exception {
        System.out.println("Screen " + shown.getClass().getName() + ":");
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
