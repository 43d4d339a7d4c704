/*
 * Calls ServiceApi against the stub server and reads each reply from the event that
 * Screens.Replies collects under the API method's name. setUp initialises HTTP and registers a
 * fresh reply collector, and tearDown unregisters it so replies cannot reach the next test. Tests
 * share only server state: a login supplies the token, and the trip tests open and close locks,
 * then call remotedegis on them and check its code 0. The helper data asserts a reply's code and
 * returns its payload.
 */
package com.fennovel.app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.Constant;
import com.fennovel.app.Screens;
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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** ServiceApi through AssistProcessService to the server stand-in, and the server's rules. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
    /**
     * The demo account, which logs in with the code 123456 and carries a deposit of 99.
     */
    private static final String DEMO = "13000000000";
    private final ServiceApi mApi = ServiceApi.getInstance();
    private Screens.Replies mReplies;

    @Before
    public void setUp() {
        Constant.initializeHttp();
        mReplies = new Screens.Replies();
    }

    @After
    public void tearDown() {
        mReplies.unregister();
    }

    @Test
    public void replyComesBackAsTypedEventOfItsCaller() {
        mApi.loginByValidCode(DEMO, "123456");
        EventBusModel event = mReplies.await("loginByValidCode");
        assertEquals(C.message.getSuccessFlag("loginByValidCode"), event.flag);
        // The event names its caller as ClassName.methodName, here this test method.
        assertEquals("ServiceApiTest.replyComesBackAsTypedEventOfItsCaller", event.caller);
        UserInfo user = data(event, 0);
        assertEquals(DEMO, user.getAccount());
        assertEquals(99.0, user.getDeposit(), 0);
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void unlockWithoutDepositIsRefusedWithItsCode() throws Exception {
        // A fresh phone has no deposit, so opening a lock is refused with 2004, which RetCode maps
        // to the deposit message.
        mApi.sendIns("1000000001", "openLock", Screens.login(mReplies, Screens.newPhone()).getToken());
        EventBusModel event = mReplies.await("sendIns");
        assertEquals(2004, event.getCode());
        assertEquals("Please pay the deposit first", RetCode.getCodeMsg(RuntimeEnvironment.getApplication(), event.getCode()));
    }

    @Test
    public void callsWithoutACallerYetReachTheServer() {
        String token = Screens.login(mReplies, Screens.newPhone()).getToken();
        // These calls pass no caller, yet each reply still arrives under its method name: status
        // for a known device, 2004 for opening without a deposit, 4002 for order "0".
        mApi.queryFastDevStatus("861000000000001", token);
        Map<?, ?> status = data(mReplies.await("queryFastDevStatus"), 0);
        assertEquals("1000000001", status.get("serial"));
        assertEquals("closeLock", status.get("lockStatus"));
        mApi.fastSendIns("861000000000001", "openLock", token);
        assertEquals(2004, mReplies.await("fastSendIns").getCode());
        mApi.getOrder("0", token);
        assertEquals(4002, mReplies.await("getOrder").getCode());
    }

    @Test
    public void unreachableServerGivesTheFailureFlag() {
        String base = C.Config.BASE_URL;
        // Points the client at a local port where no server is expected. The finally block
        // restores the base, so a failed assertion cannot leave later tests on the dead address.
        C.Config.BASE_URL = "http://localhost:9";
        try {
            mApi.getPersonInfo("token");
            EventBusModel event = mReplies.await("getPersonInfo");
            assertEquals(C.message.getFailureFlag("getPersonInfo"), event.flag);
            assertEquals("ServiceApiTest.unreachableServerGivesTheFailureFlag", event.caller);
        } finally {
            C.Config.BASE_URL = base;
        }
    }

    @Test
    public void loginBySmsCodeFromTheServerLog() throws Exception {
        String phone = Screens.newPhone();
        mApi.registerValid(phone);
        assertEquals(0, mReplies.await("registerValid").getCode());
        String code = Screens.smsCode(phone);
        // Picks a wrong code that always differs from the real one: 000001 if the real code is
        // 000000, otherwise 000000. The server answers it with 1004.
        mApi.loginByValidCode(phone, code.equals("000000") ? "000001" : "000000");
        assertEquals(1004, mReplies.await("loginByValidCode").getCode());
        mApi.loginByValidCode(phone, code);
        UserInfo user = data(mReplies.await("loginByValidCode"), 0);
        assertEquals(phone, user.getAccount());
        // A newly registered phone starts with zero deposit.
        assertEquals(0.0, user.getDeposit(), 0);
        mApi.loginByValidCode(phone, code);
        assertEquals("a code serves once", 1004, mReplies.await("loginByValidCode").getCode());
    }

    @Test
    public void tripOpensOnOpenLockAndClosesWithAnUnpaidOrderAndItsDistance() throws Exception {
        String token = Screens.login(mReplies, DEMO).getToken();
        mApi.getPersonInfo(token);
        // Reads the mileage so far, because the demo account keeps the trips of earlier tests and
        // the final check must be relative.
        double ridden = ((UserInfo) data(mReplies.await("getPersonInfo"), 0)).getTotalMile();
        mApi.sendIns("1000000002", "openLock", token);
        Lock lock = data(mReplies.await("sendIns"), 0);
        assertEquals("C8FD19000002", lock.getMac());
        // Reporting the lock open starts a trip with no order number yet; the returned id is sent
        // back when closing.
        mApi.syncLockStatus("1000000002", "openLock", "", "", token);
        LockStatus opened = data(mReplies.await("syncLockStatus"), 0);
        assertEquals("", opened.getOrderNo());
        mApi.getTrips("1", "1", "1", token);
        List<Trip> open = data(mReplies.await("getTrips"), 0);
        assertEquals("1000000002", open.get(0).getSerial());
        assertEquals(null, open.get(0).getEndTime());
        mApi.sendIns("1000000002", "openLock", token);
        // Opening the same lock again during the trip replies with code 3001 but still carries the
        // lock.
        assertEquals("C8FD19000002", ((Lock) data(mReplies.await("sendIns"), 3001)).getMac());

        // Waits past a second boundary so that the two point times, now - 1 and now, fall after
        // the lock was opened.
        Thread.sleep(1100); // the bike's track during the trip: 111 m north, to where it stands
        long now = System.currentTimeMillis() / 1000;
        String points = "[{\"entity_name\":\"1000000002\",\"loc_time\":" + (now - 1) + ",\"latitude\":39.9451,\"longitude\":116.4031},"
                + "{\"entity_name\":\"1000000002\",\"loc_time\":" + now + ",\"latitude\":39.9461,\"longitude\":116.4031}]";
        Screens.request("POST", "http://yingyan.baidu.com/api/v3/track/addpoints",
                ("service_id=0&point_list=" + URLEncoder.encode(points, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Closing with the id from the open report ends the same trip: the reply keeps that id and
        // now carries the order number.
        mApi.syncLockStatus("1000000002", "closeLock", String.valueOf(opened.getId()), "0A0B", token);
        LockStatus closed = data(mReplies.await("syncLockStatus"), 0);
        assertEquals(opened.getId(), closed.getId());
        mApi.getOrders("1", "2", "1", "10", token);
        Bill bill = (Bill) ((List<?>) data(mReplies.await("getOrders"), 0)).get(0);
        assertEquals(closed.getOrderNo(), bill.getOrderNo());
        // The 111 m ride is billed 1.0, and the order stays unpaid.
        assertEquals(1.0, bill.getTotalPrice(), 0);
        mApi.sendIns("1000000002", "openLock", token);
        // With that unpaid order on the account, opening is refused with 2002.
        assertEquals("arrears", 2002, mReplies.await("sendIns").getCode());

        mApi.remotedegis("1000000002");
        assertEquals(0, mReplies.await("remotedegis").getCode());
        mApi.getTrips("0", "1", "1", token);
        Trip done = (Trip) ((List<?>) data(mReplies.await("getTrips"), 0)).get(0);
        assertEquals(0, done.getOrderStatus());
        assertNotNull(done.getEndTime());
        mApi.getPersonInfo(token);
        // The 0.001-degree step north is about 111 m, so total mileage grows by 0.111, within
        // 0.011.
        assertEquals(ridden + 0.111, ((UserInfo) data(mReplies.await("getPersonInfo"), 0)).getTotalMile(), 0.011);
    }

    @Test
    public void ordersArePagedNewestFirst() {
        String token = Screens.login(mReplies, DEMO).getToken();
        mApi.syncLockStatus("1000000003", "openLock", "", "", token);
        mReplies.await("syncLockStatus");
        // Open then close with no id creates a fresh order, which must come first in the list.
        mApi.syncLockStatus("1000000003", "closeLock", "", "", token);
        String orderNo = ((LockStatus) data(mReplies.await("syncLockStatus"), 0)).getOrderNo();
        mApi.getOrders("", "", "1", "100", token);
        List<Bill> all = data(mReplies.await("getOrders"), 0);
        assertEquals(orderNo, all.get(0).getOrderNo());
        // Page 2 with page size 1 is the second order overall, which must match the second entry
        // of the full list.
        mApi.getOrders("", "", "2", "1", token);
        List<Bill> second = data(mReplies.await("getOrders"), 0);
        assertEquals(1, second.size());
        assertEquals(all.get(1).getOrderNo(), second.get(0).getOrderNo());
        // The page right after the last one, at page size 1, comes back as a null record, not as
        // an empty list.
        mApi.getOrders("", "", String.valueOf(all.size() + 1), "1", token);
        EventBusModel past = mReplies.await("getOrders");
        assertTrue(past.getData().isNullRecord);
        mApi.remotedegis("1000000003");
        assertEquals(0, mReplies.await("remotedegis").getCode());
    }

    /**
     * Asserts the reply code, using the event's flag as the failure message, then returns the
     * payload unchecked. The type comes from the caller's assignment, so a wrong type fails only
     * where the value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T data(EventBusModel event, int code) {
        assertEquals(event.flag, code, event.getCode());
        return (T) event.getData().getData();
    }
}
