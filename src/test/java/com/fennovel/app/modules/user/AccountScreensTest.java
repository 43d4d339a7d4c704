/*
 * Covers the personal centre, guide page, my page's avatar change (camera or album, then the
 * android-crop screen, then upload), logout and nickname saving, logged in through Screens.login.
 * Screens open through an AppDriver, and results between screens are handed back by hand with
 * callOnActivityResult. pick walks the avatar menu to the camera or album intent, and crop accepts
 * the crop and returns its output file. SharedPre holds the token, image URL and nick that the
 * tests check afterwards.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppDriver;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.Screens;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.misc.album.JMAblumActivity;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Personal centre and guide, my page (avatar, logout) and nickname, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final AppDriver mDriver = new AppDriver();

    @Before
    public void setUp() {
        Screens.loadLanguage();
    }

    @Test
    public void personalCentreShowsTotalsAndOffersPayOrRefund() {
        Screens.login(mDriver, Screens.newPhone());
        Activity mine = openMineInfo();
        assertEquals(Screens.lang("pay_deposit"), text(mine, R.id.account_info));
        assertEquals("0.0" + Screens.lang("yuan"), text(mine, R.id.bike_deposit));
        mine.findViewById(R.id.ll_my_dpositpay).performClick();
        mDriver.rest(300);
        assertTrue(mDriver.current() instanceof DpositPayActivity);

        // Logs in again as the demo account and opens a new personal centre, so the values come
        // from that account.
        Screens.login(mDriver, GlobalData.yanshi);
        mine = openMineInfo();
        assertEquals(Screens.lang("return_deposit"), text(mine, R.id.account_info));
        assertEquals("99.0" + Screens.lang("yuan"), text(mine, R.id.bike_deposit));
        assertEquals("demo", text(mine, R.id.user_phone));
        assertTrue(text(mine, R.id.bike_distance).endsWith("km"));
        mine.findViewById(R.id.ll_guide).performClick();
        mDriver.rest(300);
        WebView guide = mDriver.current().findViewById(R.id.web_page);
        assertEquals(ServiceApi.getInstance().getUserGuide(), shadowOf(guide).getLastLoadedUrl());
        // Fetches the guide URL directly, proving the address serves the guide and not only that
        // the WebView was handed it.
        assertTrue(Screens.get(ServiceApi.getInstance().getUserGuide()).contains("User guide"));
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        String phone = Screens.login(mDriver, Screens.newPhone());
        Activity page = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
        ShadowActivity.IntentForResult camera = pick(page, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpeg", new File(photo.getPath()));
        // The photo already sits in the EXTRA_OUTPUT file, so the camera result carries no data
        // intent.
        shadowOf(page).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        File cropped = crop(page);

        SharedPre pre = SharedPre.getInstance(page);
        // 20000 ms allows for the crop and the upload together.
        assertTrue(AppDriver.until(() -> pre.getImgUrl().startsWith("http://static.example/" + phone + "_"), 20000));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Screens.request("GET", pre.getImgUrl(), null));
        ImageView avatar = page.findViewById(R.id.my_page_iv);
        assertTrue(AppDriver.until(() -> avatar.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void failedUploadFromTheAlbumIsReportedAndKeepsTheAvatar() throws Exception {
        Screens.login(mDriver, Screens.newPhone());
        SharedPre pre = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        // Replaces the first colon-bounded middle field of the stored upload token, so "a:b:c"
        // becomes "a:forged:c" while the other fields stay.
        pre.saveQiNiuToken(pre.getQiNiuToken().replaceFirst(":[^:]*:", ":forged:"));
        Activity page = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
        ShadowActivity.IntentForResult album = pick(page, 1);
        assertEquals(JMAblumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals("headImg", album.intent.getStringExtra("flag"));
        File picture = new File(page.getCacheDir(), "album.jpeg");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpeg", picture);
        Activity albumScreen = mDriver.current();
        // Acts as the album screen, returning the picture path under "images", and passes that
        // result to the page by hand.
        albumScreen.setResult(Activity.RESULT_OK, new Intent().putExtra("images", picture.getPath()));
        albumScreen.finish();
        shadowOf(page).callOnActivityResult(album.requestCode, Activity.RESULT_OK, shadowOf(albumScreen).getResultIntent());
        crop(page);
        assertTrue(AppDriver.until(() -> Screens.lang("upload_img_fail").equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("", pre.getImgUrl());
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() {
        Screens.login(mDriver, GlobalData.yanshi);
        Activity page = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
        assertEquals(GlobalData.yanshi, text(page, R.id.my_page_account));
        page.findViewById(R.id.user_my_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mDriver.rest(300);
        assertTrue(mDriver.current() instanceof LoginActivity);
        assertEquals(MineInfoActivity.RESULT_CODE, shadowOf(page).getResultCode());
        assertEquals("", SharedPre.getInstance(page).getUserToken());
    }

    @Test
    public void nicknameIsSavedOnTheServer() {
        Screens.login(mDriver, Screens.newPhone());
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveImgUrl("http://static.example/avatar");
        Activity page = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
        page.findViewById(R.id.mine_info_nick).performClick();
        mDriver.rest(300);
        Activity modify = mDriver.current();
        ((EditText) modify.findViewById(R.id.modify_nick_edit)).setText("Li Lei & 李雷");
        ((ViewGroup) modify.findViewById(R.id.views_nav_right_bar)).getChildAt(0).performClick();
        assertTrue(AppDriver.until(modify::isFinishing, 15000));
        assertEquals("Li Lei & 李雷", SharedPre.getInstance(page).getUserNick());
        assertEquals("the profile screen keeps the avatar", "http://static.example/avatar", SharedPre.getInstance(page).getImgUrl());
        SharedPre.getInstance(page).saveUserNick("");
        assertEquals("Li Lei & 李雷", text(openMineInfo(), R.id.user_phone));
    }

    private Activity openMineInfo() {
        Activity mine = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        // A non-empty deposit text is the signal that the server's totals have been shown.
        assertTrue(AppDriver.until(() -> !text(mine, R.id.bike_deposit).isEmpty(), 15000));
        return mine;
    }

    /** Taps the avatar, picks the menu item (0 camera, 1 album) and returns the intent it leads to. */
    private ShadowActivity.IntentForResult pick(Activity page, int item) {
        page.findViewById(R.id.mine_info_header).performClick();
        mDriver.rest(300);
        Activity menu = mDriver.current();
        ((ListView) menu.findViewById(R.id.misc_ui_list_dialogbotoom_menu)).performItemClick(null, item, item);
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        mDriver.rest(300);
        return next;
    }

    /** Accepts the square crop (android-crop's screen) and hands its result back; returns the cropped file. */
    private File crop(Activity page) {
        mDriver.rest(500);
        Activity crop = mDriver.current();
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        assertTrue(AppDriver.until(crop::isFinishing, 10000));
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(page).callOnActivityResult(Crop.REQUEST_CROP, shadowOf(crop).getResultCode(), result);
        return new File(Crop.getOutput(result).getPath());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
