package com.fennovel.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AntiShakeTest {

    @Test
    public void repeatWithinWindowIsCaughtPerId() {
        AntiShake shake = new AntiShake();
        assertFalse(shake.check(1));
        assertTrue(shake.check(1));
        // another id has its own window, and check() its own
        assertFalse(shake.check(2));
        assertFalse(shake.check());
        assertTrue(shake.check());

        ShadowSystemClock.advanceBy(Duration.ofMillis(AntiShake.WINDOW_MS - 1));
        assertTrue(shake.check(1));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // the window counts from the last accepted tap, not from the ignored repeats
        assertFalse(shake.check(1));
        assertTrue(shake.check(1));
    }
}
