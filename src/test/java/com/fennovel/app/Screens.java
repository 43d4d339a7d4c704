package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.ServiceApi;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/** Helpers of the tests: the language, fresh phones, SMS codes, logins, the server's replies, plain requests. */
public class Screens {
    public static void loadLanguage() {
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

    /** The loaded language's string of the key. */
    public static String lang(String key) {
        return LanguageUtil.getInstance().getString(key);
    }

    public static String newPhone() {
        return "137" + (10000000 + new Random().nextInt(90000000));
    }

    /** The code the server's SMS stand-in sent to the phone, from the server's log. */
    public static String smsCode(String phone) {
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
    public static String login(AppDriver driver, String phone) {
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

    /**
     * Logs the phone in through ServiceApi (the demo accounts 1300000000x with their fixed code
     * 123456, others registered with the code sent by SMS); the user, token included.
     */
    public static UserInfo login(Replies replies, String phone) {
        String code = "123456";
        if (!phone.startsWith("1300000000")) {
            ServiceApi.getInstance().registerValid(phone);
            assertEquals(0, replies.await("registerValid").getCode());
            code = smsCode(phone);
        }
        ServiceApi.getInstance().loginByValidCode(phone, code);
        EventBusModel event = replies.await("loginByValidCode");
        assertEquals(event.flag, 0, event.getCode());
        return (UserInfo) event.getData().getData();
    }

    /** A request to the server stand-in outside the app: its body, bytes as Latin-1 chars. */
    public static String get(String url) {
        return new String(request("GET", url, null), StandardCharsets.ISO_8859_1);
    }

    /** A request to the server stand-in outside the app: its body; fails on an error status. */
    public static byte[] request(String method, String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            return c.getInputStream().readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's replies as EventBus brings them to the main thread, from creation until unregister(). */
    public static class Replies {
        private final List<EventBusModel> mEvents = new ArrayList<>();

        public Replies() {
            EventBus.getDefault().register(this);
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        public void onEventMainThread(EventBusModel event) {
            mEvents.add(event);
        }

        /** The first reply (success or failure) of the ServiceApi method, taken off the list; 15 s at most. */
        public EventBusModel await(String method) {
            assertTrue(method + " answered", AppDriver.until(() -> find(method) != null, 15000));
            EventBusModel event = find(method);
            mEvents.remove(event);
            return event;
        }

        private EventBusModel find(String method) {
            for (EventBusModel event : mEvents) {
                if (event.flag.equals(C.message.getSuccessFlag(method)) || event.flag.equals(C.message.getFailureFlag(method))) {
                    return event;
                }
            }
            return null;
        }
    }
}
