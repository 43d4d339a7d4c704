/*
 * Exercises the app's own view classes on activities that Robolectric builds. One test runs the
 * wait dialog, the alert dialog, the loading view's retry and the date picker in turn on a plain
 * host activity. The other opens UserGuideActivity to check that the title-bar back button and a
 * left-edge swipe finish the screen, and that setSwipeBackEnable(false) stops the swipe.
 */
package com.fennovel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.UserGuideActivity;
import com.fennovel.app.views.wheelview.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The app's own views on a screen: the title bar and swipe-back of every screen, the two dialogs, the loading view's retry, the date picker. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void dialogsLoadingRetryAndDatePicker() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WaitProgressDialog progress = new WaitProgressDialog();
        progress.show(host, "", false);
        assertTrue(progress.isShow());
        // no message, no tip line
        assertEquals(View.GONE, progress.getPd().findViewById(R.id.views_tip).getVisibility());
        progress.dismiss();
        assertFalse(progress.isShow());
        // shown again while showing: the earlier dialog goes with the next dismiss
        progress.show(host, "", false);
        Dialog first = progress.getPd();
        progress.show(host, "again", false);
        progress.dismiss();
        // Showing twice and then dismissing once must close the first dialog as well, so no dialog
        // is left on screen.
        assertFalse(first.isShowing());

        AlertDialog alert = new AlertDialog(host).createDialog();
        final boolean[] ok = {false};
        alert.setOkOnClickListener(v -> ok[0] = true);
        alert.show();
        alert.findViewById(R.id.views_ok).performClick();
        // OK runs its listener but leaves the dialog open; cancel closes it.
        assertTrue(ok[0] && alert.isShowing());
        alert.findViewById(R.id.views_cancel).performClick();
        assertFalse(alert.isShowing());

        LoadingView loading = new LoadingView(host);
        final boolean[] retried = {false};
        loading.setNetworkRetryListener(() -> retried[0] = true);
        loading.showNetworkError();
        loading.findViewById(R.id.views_loading_network_error).performClick();
        assertTrue(retried[0]);
        // After the retry tap, the loading layout is visible again.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.views_loading_view_layout).getVisibility());

        // the date picker answers now (24-hour clock) when nothing was moved
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        DateSelectView date = new DateSelectView(host);
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        // The time is taken before and after construction, so a minute boundary crossed in between
        // still matches one of the two; seconds are always 00.
        assertTrue(date.getDateString(), date.getDateString().equals(before + ":00") || date.getDateString().equals(after + ":00"));
        // The earlier value is midnight of the current day.
        assertEquals(before.substring(0, 10) + " 00:00:00", date.getBefoDateString());
        // the first hour is 00, the last minute 59
        ((WheelView) date.findViewById(R.id.views_hh)).setCurrentItem(0);
        ((WheelView) date.findViewById(R.id.views_min)).setCurrentItem(59);
        assertTrue(date.getDateString(), date.getDateString().endsWith(" 00:59:00"));
        // turned as a user turns them: 29 February 2024, then the year to 2023 (no 29th): the 28th
        WheelView year = date.findViewById(R.id.views_year);
        // The year wheel counts back from the current year, so the index current year minus 2024
        // selects 2024. Month item 1 is February and day item 28 is the 29th.
        year.setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - 2024);
        ((WheelView) date.findViewById(R.id.views_month)).setCurrentItem(1);
        ((WheelView) date.findViewById(R.id.views_day)).setCurrentItem(28);
        // One step further on is 2023, where February has only 28 days, so the day must fall back
        // to the 28th.
        year.setCurrentItem(year.getCurrentItem() + 1);
        assertTrue(date.getDateString(), date.getDateString().matches("2023-02-28 \\d\\d:\\d\\d:00"));
    }

    @Test
    public void titleBarBackAndSwipeFromTheLeftEdgeCloseAScreenUnlessTurnedOff() {
        Activity screen = Robolectric.setupActivity(UserGuideActivity.class);
        screen.findViewById(R.id.views_nav_menu_btn).performClick();
        assertTrue(screen.isFinishing());

        BaseActivity fixed = Robolectric.setupActivity(UserGuideActivity.class);
        fixed.setSwipeBackEnable(false);
        swipe(fixed);
        assertFalse(fixed.isFinishing());
        fixed.setSwipeBackEnable(true);
        swipe(fixed);
        assertTrue(fixed.isFinishing());
    }

    private static void swipe(Activity screen) {
        // Presses 2 px from the left edge and lifts 248 px to the right 50 ms later, at the same
        // height.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 250, 200, 0));
    }
}
