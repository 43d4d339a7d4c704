package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    static class Base {
        @ViewInject(1)
        TextView mTitle;
    }

    static class Screen extends Base {
        @ViewInject(2)
        private Button mOk;
        String mClicked = "";

        @OnClick({2, 3})
        public void onClick(View v) {
            mClicked += v.getId();
        }
    }

    /** A view that fills its own fields from its children, as NavigationView does. */
    static class Bar extends LinearLayout {
        @ViewInject(1)
        TextView mTitle;

        Bar(Context context) {
            super(context);
            addView(child(new TextView(context), 1));
            ViewUtils.inject(this);
        }
    }

    private static View child(View view, int id) {
        view.setId(id);
        return view;
    }

    @Test
    public void fieldsOfClassAndSuperclassAreFoundAndClicksBound() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        root.addView(child(new TextView(context), 1));
        root.addView(child(new Button(context), 2));
        root.addView(child(new Button(context), 3));
        Screen screen = new Screen();

        ViewUtils.inject(screen, root);

        assertSame(root.findViewById(1), screen.mTitle);
        assertSame(root.findViewById(2), screen.mOk);
        root.findViewById(3).performClick();
        screen.mOk.performClick();
        assertEquals("32", screen.mClicked);

        Bar bar = new Bar(context);
        assertSame(bar.getChildAt(0), bar.mTitle);
    }
}
