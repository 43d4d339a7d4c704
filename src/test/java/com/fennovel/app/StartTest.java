/*
 * Robolectric tests of a start from the launcher: which first screen opens, where the strings come
 * from, and what a language change does to the running app. reset() clears the static language
 * data and the SharedPre singleton and saves the device's language again, so each start reads them
 * afresh; HomeTest calls it too. Screens are launched through an AppDriver and read back with
 * current() after each step, and tearDown unregisters the top screen from EventBus if it had
 * subscribed.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.bike.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/** The start from the launcher (strings, guide, home) and the restart on a new language. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppDriver mDriver = new AppDriver();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        // Only the top screen is checked; a screen left subscribed on the shared default bus would
        // receive the next test's events.
        Activity top = mDriver.current();
        if (top != null && EventBus.getDefault().isRegistered(top)) {
            EventBus.getDefault().unregister(top);
        }
    }

    /** A new process: no strings loaded, preferences read afresh, the language saved as MainApplication does. */
    static void reset() {
        // Drops the strings LanguageUtil keeps in a static field, so the next start has to load
        // them again.
        ReflectionHelpers.setStaticField(LanguageUtil.class, "mLanguageData", null);
        // With the static instance null, the next getInstance() builds a new SharedPre, which the
        // next line already uses.
        ReflectionHelpers.setStaticField(SharedPre.class, "share", null);
        Application app = RuntimeEnvironment.getApplication();
        // Saves the locale's language code as the chosen language, e.g. en by default or fr under
        // the fr-rFR qualifier.
        SharedPre.getInstance(app).setLanguage(app.getResources().getConfiguration().locale.getLanguage());
    }

    private Activity start() {
        // The launcher intent of the app's own package, so the manifest decides the first screen.
        return mDriver.launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
    }

    private static String title(Activity guide) {
        return ((TextView) guide.findViewById(R.id.guide_title)).getText().toString();
    }

    @Test
    public void freshInstallLoadsTheServersFileShowsTheGuideThenHome() {
        Activity guide = start();
        assertTrue(guide instanceof GuideActivity);
        assertEquals("Welcome to mibike", title(guide));
        // Exactly one file is cached, named by language and country with a hex suffix, e.g.
        // mibike_en_US_ followed by hex digits.
        String[] cached = new File(mApp.getExternalCacheDir(), "language").list();
        assertEquals(1, cached.length);
        assertTrue(cached[0], cached[0].matches("mibike_en_US_[0-9a-f]+\\.xml"));

        guide.findViewById(R.id.guide_start).performClick();
        // Gives the switch from the guide to home 1.5 s of app time before current() is read.
        mDriver.rest(1500);
        assertTrue(mDriver.current() instanceof MainActivity);
        // mActivitys is the application's private list of open screens, read by reflection; the
        // finished guide must be gone from it.
        assertFalse("the app lets go of the closed guide", ((List<?>) ReflectionHelpers.getField(mApp, "mActivitys")).contains(guide));
        assertFalse(SharedPre.getInstance(mApp).getJustInstall());

        // After a reset, the justInstall false saved by the guide must send the launcher straight
        // to home.
        reset();
        assertTrue("the next start goes home", start() instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void withoutTheServersFileACachedFileElseTheBundledOneServes() throws Exception {
        // the server has no French file
        File dir = new File(mApp.getExternalCacheDir(), "language");
        // A cached fr_FR file written by hand before the first start.
        dir.mkdirs();
        File cached = new File(dir, "mibike_fr_FR_3.xml");
        Files.write(cached.toPath(), "<resources><string name=\"guide_title\">Bienvenue</string></resources>"
                .getBytes(StandardCharsets.UTF_8));
        // With no French file on the server, the cached one supplies the guide title.
        assertEquals("Bienvenue", title(start()));

        reset();
        // With no French file anywhere, the bundled English strings serve and the cache directory
        // stays empty.
        assertTrue(cached.delete());
        Activity guide = start();
        assertEquals("Welcome to mibike", title(guide));
        assertEquals(Arrays.asList(), Arrays.asList(dir.list()));
    }

    @Test
    public void newLanguageRestartsTheApp() {
        // Not a fresh install, so the launcher opens home and not the guide.
        SharedPre.getInstance(mApp).saveJustInstall(false);
        Activity home = start();
        assertTrue(home instanceof MainActivity);
        Configuration same = new Configuration(mApp.getResources().getConfiguration());
        // A configuration equal to the current one must not restart the app.
        mApp.onConfigurationChanged(same);
        assertFalse(home.isFinishing());

        Configuration french = new Configuration(same);
        french.setLocale(Locale.FRANCE);
        SecurityManager system = System.getSecurityManager();
        // checkPermission allows everything, so restoring the old manager and other calls go
        // through, while checkExit throws, so System.exit in the app surfaces as an exception
        // carrying the status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            mApp.onConfigurationChanged(french);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(system);
        }
        // exit 0 shows the app ended its process with status 0.
        assertEquals("exit 0", exit);
        assertTrue(home.isFinishing());
        // Before exiting, the app starts the launcher's home screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        // The new language is saved for the next start.
        assertEquals("fr", SharedPre.getInstance(mApp).getLanguage());
    }
}
