package com.fennovel.app.modules.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.AppDriver;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the account screens' tests: the language, fresh phones, SMS codes, plain requests. */
class Screens {
    static void loadLanguage() {
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        assertTrue(AppDriver.until(() -> LanguageUtil.getInstance().isInit(), 15000));
    }

    static String text(String key) {
        return LanguageUtil.getInstance().getString(key);
    }

    static String newPhone() {
        return "137" + (10000000 + new Random().nextInt(90000000));
    }

    /** The code the server's SMS stand-in sent to the phone, from the server's log. */
    static String smsCode(String phone) {
        try {
            String code = null;
            for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
                Matcher m = Pattern.compile("SMS to " + phone + ": .*(\\d{6})").matcher(line);
                code = m.find() ? m.group(1) : code;
            }
            return code;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the phone in through the login screen, as a user would; returns the phone. */
    static String login(AppDriver driver, String phone) {
        Activity login = driver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_phone)).setText(phone);
        ((CheckBox) login.findViewById(R.id.agreement_cb)).setChecked(true);
        if (!phone.equals(GlobalData.yanshi)) {
            login.findViewById(R.id.sms_code).performClick();
            assertTrue(AppDriver.until(() -> smsCode(phone) != null, 15000));
            ((EditText) login.findViewById(R.id.code_text)).setText(smsCode(phone));
        }
        login.findViewById(R.id.login_bt).performClick();
        assertTrue(AppDriver.until(login::isFinishing, 15000));
        return phone;
    }

    /** A request to the server stand-in outside the app: its body as text. */
    static String get(String url) {
        return new String(request("GET", url, null), StandardCharsets.UTF_8);
    }

    static byte[] request(String method, String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(out);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
