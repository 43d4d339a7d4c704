package com.fennovel.app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.AppDriver;
import com.fennovel.app.Constant;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Lock;
import com.fennovel.app.entitys.LockStatus;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.entitys.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/** ServiceApi through AssistProcessService to the server stand-in, and the server's rules. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
    private static final String DEMO = "13000000000";
    private final List<EventBusModel> mEvents = new ArrayList<>();
    private final ServiceApi mApi = ServiceApi.getInstance();

    @Before
    public void setUp() {
        Constant.initializeHttp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusModel event) {
        mEvents.add(event);
    }

    @Test
    public void replyComesBackAsTypedEventOfItsCaller() {
        mApi.loginByValidCode(DEMO, "123456");
        EventBusModel event = await("loginByValidCode");
        assertEquals(C.message.getSuccessFlag("loginByValidCode"), event.flag);
        assertEquals("ServiceApiTest.replyComesBackAsTypedEventOfItsCaller", event.caller);
        UserInfo user = data(event, 0);
        assertEquals(DEMO, user.getAccount());
        assertEquals(99.0, user.getDeposit(), 0);
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void unlockWithoutDepositIsRefusedWithItsCode() throws Exception {
        mApi.sendIns("1000000001", "openLock", login(newPhone()));
        EventBusModel event = await("sendIns");
        assertEquals(2004, event.getCode());
        assertEquals("Please pay the deposit first", RetCode.getCodeMsg(RuntimeEnvironment.getApplication(), event.getCode()));
    }

    @Test
    public void unreachableServerGivesTheFailureFlag() {
        String base = C.Config.BASE_URL;
        C.Config.BASE_URL = "http://localhost:9";
        try {
            mApi.getPersonInfo("token");
            EventBusModel event = await("getPersonInfo");
            assertEquals(C.message.getFailureFlag("getPersonInfo"), event.flag);
            assertEquals("ServiceApiTest.unreachableServerGivesTheFailureFlag", event.caller);
        } finally {
            C.Config.BASE_URL = base;
        }
    }

    @Test
    public void loginBySmsCodeFromTheServerLog() throws Exception {
        String phone = newPhone();
        mApi.registerValid(phone);
        assertEquals(0, await("registerValid").getCode());
        String code = smsCode(phone);
        mApi.loginByValidCode(phone, code.equals("000000") ? "000001" : "000000");
        assertEquals(1004, await("loginByValidCode").getCode());
        mApi.loginByValidCode(phone, code);
        UserInfo user = data(await("loginByValidCode"), 0);
        assertEquals(phone, user.getAccount());
        assertEquals(0.0, user.getDeposit(), 0);
        mApi.loginByValidCode(phone, code);
        assertEquals("a code serves once", 1004, await("loginByValidCode").getCode());
    }

    @Test
    public void tripOpensOnOpenLockAndClosesWithAnUnpaidOrder() {
        String token = login(DEMO);
        mApi.sendIns("1000000002", "openLock", token);
        Lock lock = data(await("sendIns"), 0);
        assertEquals("C8FD19000002", lock.getMac());
        mApi.syncLockStatus("1000000002", "openLock", "", "", token);
        LockStatus opened = data(await("syncLockStatus"), 0);
        assertEquals("", opened.getOrderNo());
        mApi.getTrips("1", "1", "1", token);
        List<Trip> open = data(await("getTrips"), 0);
        assertEquals("1000000002", open.get(0).getSerial());
        assertEquals(null, open.get(0).getEndTime());
        mApi.sendIns("1000000002", "openLock", token);
        assertEquals("C8FD19000002", ((Lock) data(await("sendIns"), 3001)).getMac());

        mApi.syncLockStatus("1000000002", "closeLock", String.valueOf(opened.getId()), "0A0B", token);
        LockStatus closed = data(await("syncLockStatus"), 0);
        assertEquals(opened.getId(), closed.getId());
        mApi.getOrders("1", "2", "1", "10", token);
        Bill bill = (Bill) ((List<?>) data(await("getOrders"), 0)).get(0);
        assertEquals(closed.getOrderNo(), bill.getOrderNo());
        assertEquals(1.0, bill.getTotalPrice(), 0);
        mApi.sendIns("1000000002", "openLock", token);
        assertEquals("arrears", 2002, await("sendIns").getCode());

        mApi.remotedegis("1000000002");
        assertEquals(0, await("remotedegis").getCode());
        mApi.getTrips("0", "1", "1", token);
        Trip done = (Trip) ((List<?>) data(await("getTrips"), 0)).get(0);
        assertEquals(0, done.getOrderStatus());
        assertNotNull(done.getEndTime());
    }

    @Test
    public void ordersArePagedNewestFirst() {
        String token = login(DEMO);
        mApi.syncLockStatus("1000000003", "openLock", "", "", token);
        await("syncLockStatus");
        mApi.syncLockStatus("1000000003", "closeLock", "", "", token);
        String orderNo = ((LockStatus) data(await("syncLockStatus"), 0)).getOrderNo();
        mApi.getOrders("", "", "1", "100", token);
        List<Bill> all = data(await("getOrders"), 0);
        assertEquals(orderNo, all.get(0).getOrderNo());
        mApi.getOrders("", "", "2", "1", token);
        List<Bill> second = data(await("getOrders"), 0);
        assertEquals(1, second.size());
        assertEquals(all.get(1).getOrderNo(), second.get(0).getOrderNo());
        mApi.getOrders("", "", String.valueOf(all.size() + 1), "1", token);
        EventBusModel past = await("getOrders");
        assertTrue(past.getData().isNullRecord);
        mApi.remotedegis("1000000003");
        assertEquals(0, await("remotedegis").getCode());
    }

    /** Logs in (the demo account with its fixed code, others with the code the server sent). */
    private String login(String phone) {
        String code = "123456";
        if (!phone.equals(DEMO)) {
            mApi.registerValid(phone);
            await("registerValid");
            code = smsCode(phone);
        }
        mApi.loginByValidCode(phone, code);
        return ((UserInfo) data(await("loginByValidCode"), 0)).getToken();
    }

    private static String newPhone() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** The code the server's SMS stand-in sent to the phone, from the server's log. */
    private static String smsCode(String phone) {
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

    /** The first event of the method's reply (success or failure), taken off the list. */
    private EventBusModel await(String method) {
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

    @SuppressWarnings("unchecked")
    private static <T> T data(EventBusModel event, int code) {
        assertEquals(event.flag, code, event.getCode());
        return (T) event.getData().getData();
    }
}
