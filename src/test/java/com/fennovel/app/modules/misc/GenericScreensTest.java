/*
 * Starts the generic picker screens with the extras their callers pass, drives them through their
 * views, and checks the OK result each one returns. start builds and resumes an activity and then
 * runs queued work; result asserts RESULT_OK before handing back the intent. turn moves a wheel by
 * scrolling and a release event. The tests cover a bottom menu, the two wheel pickers with their
 * defaults and an impossible date, and a select list with checked, scrolled and select-all rows.
 */
package com.fennovel.app.modules.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fennovel.app.AppDriver;
import com.fennovel.app.R;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.misc.ui.SelectListActivity;
import com.fennovel.app.modules.misc.ui.WheelDateActivity;
import com.fennovel.app.modules.misc.ui.WheelViewActivity;
import com.fennovel.app.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** The generic screens, started with the extras their callers give, return their results. */
@RunWith(RobolectricTestRunner.class)
public class GenericScreensTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Binds the intent to the test application so the bare extras intent names the target
        // class.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup, such as list population, before the caller inspects
        // views.
        AppDriver.step();
        return activity;
    }

    private static Intent result(Activity activity) {
        // Checked first, so every result lookup also proves the screen reported success.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void bottomMenuReturnsThePickedRow() {
        // as MyPageActivity's avatar menu starts it
        Intent intent = new Intent().putStringArrayListExtra("menulist", new ArrayList<>(Arrays.asList("Camera", "Album")));
        ActivityDialogInBottom menu = start(ActivityDialogInBottom.class, intent);
        ListView list = menu.findViewById(R.id.misc_ui_list_dialogbotoom_menu);
        assertEquals(2, list.getChildCount());
        shadowOf(list).performItemClick(1);
        // Position is zero-based: 1 is "Album".
        assertEquals(1, result(menu).getIntExtra("dialogPosition", -1));
    }

    @Test
    public void wheelPickersAnswerTheirFirstItemsWhenNothingMoved() {
        Intent intent = new Intent().putExtra("type", "Size").putStringArrayListExtra("selectData", new ArrayList<>(Arrays.asList("S", "M", "L")));
        WheelViewActivity wheel = start(WheelViewActivity.class, intent);
        wheel.findViewById(R.id.misc_wheeldate_yes).performClick();
        // An untouched wheel answers its first entry.
        assertEquals("S", result(wheel).getStringExtra("wheelResult"));

        // With no extras, the date wheels start on 2001-1-1.
        WheelDateActivity date = start(WheelDateActivity.class, new Intent());
        date.findViewById(R.id.misc_wheeldate_yes).performClick();
        assertEquals("2001-1-1", result(date).getStringExtra("wheelDateResult"));

        // 31 February 2023 is no date: its month's last day is answered
        date = start(WheelDateActivity.class, new Intent());
        // Index 22 from 2001 gives 2023, month index 1 gives February, and day index 30 gives 31;
        // the expected 2023-2-28 is that month's last day.
        turn(date.findViewById(R.id.misc_wheeldate_year), 22);
        turn(date.findViewById(R.id.misc_wheeldate_month), 1);
        turn(date.findViewById(R.id.misc_wheeldate_day), 30);
        date.findViewById(R.id.misc_wheeldate_yes).performClick();
        assertEquals("2023-2-28", result(date).getStringExtra("wheelDateResult"));
    }

    /** Scrolls the wheel to the item and lets go, as a finger does. */
    private static void turn(WheelView wheel, int index) {
        // Assumes a wheel shows three rows in its height; for height 300 and index 22 it scrolls
        // 2200 px.
        wheel.scrollTo(0, index * wheel.getHeight() / 3);
        // A zero-coordinate ACTION_UP ends the gesture so the wheel acts on its new scroll
        // position.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advances the main looper 200 ms so work the wheel posts after the release completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void selectListReturnsTheCheckedRows() {
        Intent intent = new Intent().putStringArrayListExtra("selectList", new ArrayList<>(Arrays.asList("a", "b", "c")));
        SelectListActivity select = start(SelectListActivity.class, intent);
        ListView list = select.findViewById(R.id.misc_ui_select_list);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.misc_ui_box_selectlist_item)).performClick();
        select.findViewById(R.id.misc_ui_text_selectlist_title_commit).performClick();
        SerializableMap<?, ?> checked = (SerializableMap<?, ?>) result(select).getSerializableExtra("selectListResult");
        HashMap<Integer, String> expected = new HashMap<>();
        expected.put(2, "c");
        // Keys are row indexes: checking row 2 yields {2: "c"}.
        assertEquals(expected, checked.getMap());

        // a list longer than the screen: a row checked and scrolled away stays, select all takes every row
        ArrayList<String> rows = new ArrayList<>();
        // Forty rows exceed the screen, so rows scroll out and their views get reused.
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        select = start(SelectListActivity.class, new Intent().putStringArrayListExtra("selectList", rows));
        list = select.findViewById(R.id.misc_ui_select_list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.misc_ui_box_selectlist_item)).performClick();
        // Scrolling one list height moves row 0 out of view; its checked state must survive in the
        // adapter, not the view.
        list.scrollListBy(list.getHeight());
        AppDriver.step();
        select.findViewById(R.id.misc_ui_text_selectlist_title_commit).performClick();
        checked = (SerializableMap<?, ?>) result(select).getSerializableExtra("selectListResult");
        assertEquals(Collections.singletonMap(0, "row 0"), checked.getMap());
        // Select all must reach rows never shown, giving 40 entries.
        select.findViewById(R.id.misc_ui_selectlist_checkall).performClick();
        select.findViewById(R.id.misc_ui_text_selectlist_title_commit).performClick();
        assertEquals(40, ((SerializableMap<?, ?>) result(select).getSerializableExtra("selectListResult")).getMap().size());
    }
}
