/*
 * Drives the login screen through AppDriver and checks the screen's SMS-code rules and outcomes by
 * reading toasts, button state and saved preferences. setUp loads the language strings and
 * launches a fresh LoginActivity before each test, and every test acts on that activity's views by
 * id. Steps that need a server reply wait on a condition with a 15-second limit. The two
 * successful logins end when the activity finishes, and the test then reads back the stored
 * account and tokens from SharedPre.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.AppDriver;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.Screens;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.protocol.ServiceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login by SMS code (rules, countdown, demo account) and the user agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppDriver mDriver = new AppDriver();
    private Activity mLogin;

    @Before
    public void setUp() {
        Screens.loadLanguage();
        mLogin = mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void loginWithTheCodeTheServerSent() {
        String phone = Screens.newPhone();
        type(R.id.user_phone, phone);
        ((CheckBox) mLogin.findViewById(R.id.agreement_cb)).setChecked(true);
        Button code = mLogin.findViewById(R.id.sms_code);
        code.performClick();
        // The button turns disabled only once the server has answered and the countdown has
        // started, so the test polls for that instead of checking right after the click.
        assertTrue(AppDriver.until(() -> !code.isEnabled(), 15000));
        assertEquals(Screens.lang("sms_code_sended"), ShadowToast.getTextOfLatestToast());
        // The countdown label starts at 60 seconds; loginRules idles 61 seconds to see it end.
        assertEquals("60s", code.getText().toString());
        // Screens.smsCode reads the code that was sent to this phone, so only the real code is
        // typed here.
        type(R.id.code_text, Screens.smsCode(phone));
        mLogin.findViewById(R.id.login_bt).performClick();
        assertTrue(AppDriver.until(mLogin::isFinishing, 15000));
        SharedPre pre = SharedPre.getInstance(mLogin);
        assertEquals(phone, pre.getAccount());
        // The stored token must match the one held in GlobalData, so both copies agree after
        // login.
        assertEquals(GlobalData.getToken(), pre.getUserToken());
        assertFalse(pre.getQiNiuToken().isEmpty());
    }

    @Test
    public void demoAccountNeedsNeitherCodeNorAgreement() {
        // Reset first, so the last assertion proves that the demo login itself set the deposit
        // flag.
        MainActivity.hasDeposit = false;
        type(R.id.user_phone, GlobalData.yanshi);
        mLogin.findViewById(R.id.login_bt).performClick();
        assertTrue(AppDriver.until(mLogin::isFinishing, 15000));
        assertEquals(GlobalData.yanshi, SharedPre.getInstance(mLogin).getAccount());
        assertTrue(MainActivity.hasDeposit);
    }

    @Test
    public void loginRules() {
        Button code = mLogin.findViewById(R.id.sms_code);
        type(R.id.user_phone, "1391234567");
        // A 10-digit number keeps the code button disabled, and 11 digits enable it.
        assertFalse("10 digits", code.isEnabled());
        type(R.id.user_phone, Screens.newPhone());
        assertTrue("11 digits", code.isEnabled());
        type(R.id.code_text, "123456");
        mLogin.findViewById(R.id.login_bt).performClick();
        // The checks run in order: with a 6-digit code typed but the agreement unticked, the
        // agreement toast comes first; once ticked, a code typed without requesting one is
        // refused.
        assertEquals(Screens.lang("please_agree_agreement"), ShadowToast.getTextOfLatestToast());
        ((CheckBox) mLogin.findViewById(R.id.agreement_cb)).setChecked(true);
        mLogin.findViewById(R.id.login_bt).performClick();
        assertEquals(Screens.lang("please_get_valid_code"), ShadowToast.getTextOfLatestToast());

        code.performClick();
        assertTrue(AppDriver.until(() -> !code.isEnabled(), 15000));
        type(R.id.user_phone, Screens.newPhone());
        assertFalse("no new code while counting down", code.isEnabled());
        // After a code has been sent, five digits give the format error instead.
        type(R.id.code_text, "12345");
        mLogin.findViewById(R.id.login_bt).performClick();
        assertEquals(Screens.lang("valid_code_type_error"), ShadowToast.getTextOfLatestToast());
        // Idling the main looper for 61 s runs the whole 60-second countdown, after which the
        // button is enabled again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("enabled again after the countdown", code.isEnabled());
        assertEquals(Screens.lang("sms_code"), code.getText().toString());
    }

    @Test
    public void agreementPageShowsTheServersAgreement() {
        mLogin.findViewById(R.id.agreement).performClick();
        // Gives the new activity time to start before the top of the stack is read.
        mDriver.rest(500);
        Activity page = mDriver.current();
        assertTrue(page instanceof UserAgreementActivity);
        WebView web = page.findViewById(R.id.web_page);
        assertEquals(ServiceApi.getInstance().getUserAgreement(), shadowOf(web).getLastLoadedUrl());
        // Fetches the same URL through Screens to show that the server returns the agreement text
        // itself.
        assertTrue(Screens.get(ServiceApi.getInstance().getUserAgreement()).contains("User agreement"));
    }

    /**
     * setText fires the field's text watchers as typing would, which is what enables the code
     * button.
     */
    private void type(int id, String text) {
        ((EditText) mLogin.findViewById(id)).setText(text);
    }
}
