/*
 * Tests the about screen's update check against releases posted to download.example. publish adds
 * a release, check taps the update item and looks at which dialog is now latest, and tearDown
 * deletes releases 104 and 105 so each test starts with none. The installed app reads v1.0.4, so
 * only 1.0.5 is offered. The download test plays the system download service through Robolectric's
 * DownloadManager shadow. checkAutomatically runs UpdateManager in mode 0, where a version can be
 * ignored through UpdateShare.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.AppDriver;
import com.fennovel.app.R;
import com.fennovel.app.Screens;
import com.fennovel.version.update.UpdateManager;
import com.fennovel.version.update.UpdateShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** About screen, update check against download.example, the dialogs, download and install. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {
    /**
     * Used by publish with versionNo, versionCode and newContent added, and by tearDown to delete
     * by versionCode.
     */
    private static final String RELEASE = "https://download.example/release?appName=com.fennovel.mibike&plat=android";
    /**
     * Arbitrary bytes; the test only checks that the file handed to the installer holds exactly
     * these.
     */
    private static final byte[] APK = "apk of 1.0.5".getBytes(StandardCharsets.UTF_8);
    private final AppDriver mDriver = new AppDriver();
    private Activity mAbout;

    @Before
    public void setUp() {
        Screens.loadLanguage();
        mAbout = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class));
    }

    @After
    public void tearDown() {
        Screens.request("DELETE", RELEASE + "&versionCode=104", null);
        Screens.request("DELETE", RELEASE + "&versionCode=105", null);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        assertEquals("v1.0.4", ((TextView) mAbout.findViewById(R.id.version_code_text)).getText().toString());
        publish("1.0.5", 105, APK);
        Dialog update = check();
        assertTrue(text(update, R.id.version).contains("1.0.5"));
        assertEquals("Faster unlock", text(update, R.id.version_update_content).trim());
        assertEquals(View.GONE, update.findViewById(R.id.version_update_id_check).getVisibility());

        // Gives the package manager the download provider's package before OK is tapped.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(mAbout.getPackageManager()).installPackage(downloads);
        update.findViewById(R.id.version_update_id_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(Screens.lang("version_common_downloading"), text(progress, R.id.version));

        // The system's download service: fetch the file the request names, then tell the app.
        DownloadManager manager = (DownloadManager) mAbout.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The query returns the one download the OK tap enqueued; its id links the request, the
        // status and the broadcast.
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("https://download.example/files/com.fennovel.mibike-1.0.5.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        // Fetches what the request names from the server and writes it to the request's
        // destination, creating the folder first.
        Files.write(apk.toPath(), Screens.request("GET", shadowOf(request).getUri().toString(), null));
        // The status is set before the broadcast, so a query made on receipt sees a successful
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mAbout.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the looper so the broadcast receiver handles the completion before the checks.
        AppDriver.step();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(mAbout.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDecision() {
        assertNull("no release: current", check());
        assertEquals(Screens.lang("version_is_latest"), ShadowToast.getTextOfLatestToast());
        publish("1.0.4", 104, APK);
        ShadowToast.reset();
        assertNull("same version: current", check());
        assertEquals(Screens.lang("version_is_latest"), ShadowToast.getTextOfLatestToast());

        // The automatic check (mode 0) offers to ignore a version; the ignored one is not offered again.
        publish("1.0.5", 105, APK);
        // Clears any stored ignored version so the automatic check starts with nothing ignored.
        UpdateShare.getInstance(mAbout).saveVersionCode(0);
        Dialog offered = checkAutomatically();
        offered.findViewById(R.id.version_update_id_check).performClick();
        offered.findViewById(R.id.version_update_id_cancel).performClick();
        assertEquals(105, UpdateShare.getInstance(mAbout).getVersionCode());
        assertNull("ignored", checkAutomatically());
        assertNotNull("asked on the about screen, it is still offered", check());
    }

    /**
     * The notes are posted as encoded HTML, and the dialog shows them as the plain text "Faster
     * unlock".
     */
    private void publish(String versionNo, int versionCode, byte[] file) {
        Screens.request("POST", RELEASE + "&versionNo=" + versionNo + "&versionCode=" + versionCode
                + "&newContent=" + Uri.encode("<p>Faster unlock</p>"), file);
    }

    /** Taps the update item and waits for the answer (the wait dialog closes); returns the update dialog, if any. */
    private Dialog check() {
        // The tap shows a wait dialog. When it closes, a newer latest dialog is the update offer,
        // and an unchanged one means none; the step lets a pending dialog appear first.
        mAbout.findViewById(R.id.update_app_item).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.until(() -> !wait.isShowing(), 15000));
        AppDriver.step();
        return ShadowDialog.getLatestDialog() == wait ? null : ShadowDialog.getLatestDialog();
    }

    /** The check as done without the about screen (mode 0); returns the update dialog, if any. */
    private Dialog checkAutomatically() {
        // Records the latest dialog so a new one can be told apart.
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateManager manager = new UpdateManager(mAbout);
        // Supplies the app_version label the manager reads from this map when it runs outside the
        // about screen.
        manager.mStringMap = new HashMap<>();
        manager.mStringMap.put("app_version", Screens.lang("app_version"));
        // A one-element array so the stop-dialog callback can flag from inside the lambda that the
        // answer came.
        boolean[] answered = {false};
        manager.setStopDialog(() -> answered[0] = true);
        manager.checkUpdate("https://download.example/check?appName=com.fennovel.mibike&plat=android", 0);
        assertTrue(AppDriver.until(() -> answered[0], 15000));
        AppDriver.step();
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
