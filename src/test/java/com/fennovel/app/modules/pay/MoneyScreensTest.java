/*
 * Drives the deposit, refund, bill list, trip list and trip-payment screens under Robolectric
 * against the app's server, and checks toasts, layout visibility and result codes. Each test logs
 * in through login, which stores the account and token in SharedPre, launches screens through the
 * AppDriver and polls with until for asynchronous replies. TookPayment intercepts Alipay's
 * PayTask, so a test can move from the cashier's own answer to a taken payment by setting sPaid.
 * weChatAnswers injects WeChat results. Static flags such as MainActivity.hasDeposit,
 * GlobalData.mWXextData and sPaid outlive a test, so setUp and tearDown reset them.
 */
package com.fennovel.app.modules.pay;

import static com.fennovel.app.Screens.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fennovel.app.AppDriver;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.Screens;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.fennovel.app.modules.pay.alipay.UnPaidDialogActivity;
import com.fennovel.app.modules.user.BillActivity;
import com.fennovel.app.modules.user.DepositPaymentActivity;
import com.fennovel.app.modules.user.TripDetailsActivity;
import com.fennovel.app.modules.user.TripsListActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/** Deposit, refund, bills, trips and trip payment, through the screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoneyScreensTest.TookPayment.class, instrumentedPackages = "com.alipay.sdk")
public class MoneyScreensTest {
    /** For these tests alone: once sPaid is set, Alipay's cashier took the payment (9000). */
    @Implements(PayTask.class)
    public static class TookPayment {
        /**
         * Static so a test can flip it without holding the shadow instance; tearDown puts it back
         * to false so one test's taken payment does not carry into the next.
         */
        static boolean sPaid;
        /**
         * Robolectric injects the PayTask being shadowed, which the reflector needs in order to
         * call the SDK's own payV2.
         */
        @RealObject
        private PayTask mReal;

        @Implementation
        protected Map<String, String> payV2(String pOrder, boolean pShowPayLoading) {
            // While sPaid is false, the call goes through the Cashier reflector to the SDK's real
            // method, and the tests expect that path to end in a pay_fail toast.
            if (!sPaid) {
                return reflector(Cashier.class, mReal).payV2(pOrder, pShowPayLoading);
            }
            Map<String, String> vPaid = new HashMap<>();
            vPaid.put("resultStatus", "9000");
            return vPaid;
        }
    }

    @ForType(PayTask.class)
    interface Cashier {
        @Direct
        Map<String, String> payV2(String pOrder, boolean pShowPayLoading);
    }

    private final AppDriver mDriver = new AppDriver();
    /**
     * The app's service singleton, used by ride to send lock events without going through a
     * screen.
     */
    private final ServiceApi mApi = ServiceApi.getInstance();
    /**
     * Collects server replies by method name so a test can await one, such as getTrips or
     * syncLockStatus; it is rebuilt in each setUp and unregistered in tearDown.
     */
    private Screens.Replies mReplies;

    @Before
    public void setUp() {
        mReplies = new Screens.Replies();
        // These statics survive between tests in the same JVM, so they are cleared first;
        // loadLanguage makes lang() return the strings the screens display.
        MainActivity.hasDeposit = false;
        GlobalData.mWXextData = "";
        Screens.loadLanguage();
    }

    @After
    public void tearDown() {
        // Closes every screen the driver opened, stops collecting replies and returns the cashier
        // to its real answer.
        mDriver.closeAll();
        mReplies.unregister();
        TookPayment.sPaid = false;
    }

    @Test
    public void depositByAlipayIsUnpaidUntilTheCashierTakesIt() {
        login(Screens.newPhone());
        DpositPayActivity screen = (DpositPayActivity) open(DpositPayActivity.class);
        assertEquals("99.0" + lang("yuan"), text(screen, R.id.tv_deposit_sum));
        // Selects Alipay; without this click the pay button takes the WeChat route, as
        // depositByWeChatWaitsForWeChatsAnswer shows.
        screen.findViewById(R.id.ali_pay_ckb).performClick();
        screen.findViewById(R.id.bt_deposit_pay).performClick();
        // until polls for up to 15000 ms, because the payment result arrives asynchronously.
        assertTrue(AppDriver.until(() -> lang("pay_fail").equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(View.GONE, screen.mDpositSuccessLayout.getVisibility());

        TookPayment.sPaid = true;
        screen.findViewById(R.id.bt_deposit_pay).performClick();
        assertTrue(AppDriver.until(() -> screen.mDpositSuccessLayout.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, screen.mDpositLayout.getVisibility());
        assertTrue(MainActivity.hasDeposit);
        screen.findViewById(R.id.bt_deposit_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void depositPaymentActivityShowsTheDepositLayout() {
        Activity screen = open(DepositPaymentActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deposit_layout).getVisibility());
    }

    @Test
    public void depositByWeChatWaitsForWeChatsAnswer() {
        login(Screens.newPhone());
        DpositPayActivity screen = (DpositPayActivity) open(DpositPayActivity.class);
        screen.findViewById(R.id.bt_deposit_pay).performClick();
        assertTrue(AppDriver.until(() -> lang("pay_fail").equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("DpositPayActivity", GlobalData.mWXextData);

        PayResp resp = new PayResp();
        resp.errCode = 0;
        weChatAnswers(resp);
        // Lets the main looper run for 1000 ms so the answer sent by weChatAnswers can reach the
        // deposit screen before the checks.
        mDriver.rest(1000);
        assertEquals(View.VISIBLE, screen.mDpositSuccessLayout.getVisibility());
        assertTrue(screen.mISPay);
        assertEquals("", GlobalData.mWXextData);
    }

    @Test
    public void refundReturnsTheDepositOnceAndTheBillTurnsIntoARefund() {
        login("13000000001");
        BillActivity bills = (BillActivity) open(BillActivity.class);
        PullToRefreshListView list = bills.findViewById(R.id.bill_listview);
        assertTrue(AppDriver.until(() -> count(list) == 1, 15000));
        assertEquals(lang("pay_deposit"), rowText(list, 0, R.id.tv_note));

        Activity refund = open(DepositRefundActivity.class);
        refund.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppDriver.until(refund::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        assertEquals(lang("return_deposit_succ"), ShadowToast.getTextOfLatestToast());
        Activity again = open(DepositRefundActivity.class);
        again.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppDriver.until(() -> lang("return_deposit_fail").equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(!again.isFinishing());

        // The bill screen is still open underneath; pulling down reloads it so the refund shows
        // without reopening.
        pull(list, true);
        assertTrue(AppDriver.until(() -> lang("return_deposit").equals(rowText(list, 0, R.id.tv_note)), 15000));
    }

    @Test
    public void tripsArePagedPulledUpForMoreAndDownToReload() {
        String token = login(Screens.newPhone());
        // a refused first page shows the error view in place of the loading one
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveUserToken("refused");
        Activity refused = open(TripsListActivity.class);
        View error = refused.findViewById(R.id.views_loading_network_error);
        assertTrue(AppDriver.until(() -> error.getVisibility() == View.VISIBLE, 15000));
        // Waits for the refused getTrips reply before finishing that screen and restoring the real
        // token, so the refusal cannot arrive while the next list is loading.
        mReplies.await("getTrips");
        refused.finish();
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveUserToken(token);

        // Ten rides make ten unpaid trips, which the later comment treats as one full page.
        for (int i = 0; i < 10; i++) {
            ride(token, "1000000004");
        }
        TripsListActivity trips = (TripsListActivity) open(TripsListActivity.class);
        PullToRefreshListView list = trips.findViewById(R.id.trips_listview);
        assertTrue(AppDriver.until(() -> count(list) == 10, 15000));
        // a full page, then none: the trips stay and there is no more
        mReplies.await("getTrips");
        pull(list, false);
        mReplies.await("getTrips");
        // Runs the pending main-looper work once, so the empty second page has been applied before
        // the row count and no-result view are checked.
        AppDriver.step();
        assertTrue(!trips.findViewById(R.id.views_loading_no_result).isShown() && count(list) == 10);
        pull(list, false);
        assertEquals(lang("no_more_data"), ShadowToast.getTextOfLatestToast());

        // An eleventh ride: the reload fetches the first 10, and pulling up loads the 11th.
        // Another pull up toasts no_more_data and leaves the count at 11.
        ride(token, "1000000004");
        pull(list, true);
        mReplies.await("getTrips");
        pull(list, false);
        assertTrue(AppDriver.until(() -> count(list) == 11, 15000));
        // Clears the earlier no_more_data toast so the assertion that follows sees only the toast
        // from this pull.
        ShadowToast.reset();
        pull(list, false);
        assertEquals(lang("no_more_data"), ShadowToast.getTextOfLatestToast());
        assertEquals(11, count(list));
        // A reload keeps only the first page, so the list drops from 11 back to 10, and its top
        // row is unpaid (wait_pay).
        pull(list, true);
        assertTrue(AppDriver.until(() -> count(list) == 10, 15000));
        assertEquals(lang("wait_pay"), rowText(list, 0, R.id.tv_paystatus));

        ListView rows = list.getRefreshableView();
        // performItemClick needs a row view, so the adapter builds one for position 0; position
        // and id are both 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        mDriver.rest(1000);
        assertTrue(mDriver.current() instanceof PayMentActivity);
        assertEquals("1.0", text(mDriver.current(), R.id.tv_pay_sum));
    }

    @Test
    public void tripPaymentFromTheUnpaidDialogIsPaidOnlyWhenTheCashierSaysSo() {
        String token = login(Screens.newPhone());
        ride(token, "1000000004");
        // Set by hand before the dialog opens; the last assertion checks that a taken payment
        // turns it off.
        MainActivity.hasArrearage = true;
        Activity dialog = open(UnPaidDialogActivity.class);
        dialog.findViewById(R.id.bt_pay).performClick();
        mDriver.rest(1000);
        assertTrue(dialog.isFinishing());
        PayMentActivity pay = (PayMentActivity) mDriver.current();
        assertEquals("1.0", text(pay, R.id.tv_pay_sum));

        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppDriver.until(() -> "PayMentActivity".equals(GlobalData.mWXextData), 15000));
        PayResp failed = new PayResp();
        failed.errCode = -1;
        weChatAnswers(failed);
        mDriver.rest(1000);
        assertEquals(lang("pay_fail"), ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.ali_pay_ckb).performClick();
        // Without the reset, the pay_fail toast from the WeChat failure would satisfy the wait
        // below at once.
        ShadowToast.reset();
        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppDriver.until(() -> lang("pay_fail").equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(!pay.isFinishing() && MainActivity.hasArrearage);
        TookPayment.sPaid = true;
        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppDriver.until(pay::isFinishing, 15000));
        assertEquals(lang("pay_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(!MainActivity.hasArrearage);
    }

    @Test
    public void demoAccountsTripIsSettledAndThenOpensItsDetails() {
        String token = login(GlobalData.yanshi);
        ride(token, "1000000004");
        TripsListActivity trips = (TripsListActivity) open(TripsListActivity.class);
        PullToRefreshListView list = trips.findViewById(R.id.trips_listview);
        assertTrue(AppDriver.until(() -> count(list) > 0, 15000));
        ListView rows = list.getRefreshableView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        mDriver.rest(1000);
        assertEquals(0, mReplies.await("remotedegis").getCode());
        assertTrue(!MainActivity.hasArrearage);
        mDriver.current().findViewById(R.id.pay_confirm).performClick();
        // Reference identity: confirming closed the pay screen and the original trip list is
        // current again.
        assertTrue(mDriver.current() == trips);

        pull(list, true);
        assertTrue(AppDriver.until(() -> lang("has_payed").equals(rowText(list, 0, R.id.tv_paystatus)), 15000));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        mDriver.rest(1000);
        assertTrue(mDriver.current() instanceof TripDetailsActivity);

        BillActivity bills = (BillActivity) open(BillActivity.class);
        PullToRefreshListView billList = bills.findViewById(R.id.bill_listview);
        assertTrue(AppDriver.until(() -> count(billList) > 0, 15000));
        assertEquals(lang("bike_number") + "1000000004", rowText(billList, 0, R.id.tv_note));
    }

    @Test
    public void billsShowNoResultForANewUserAndTheNetworkErrorWhenUnreachable() {
        login(Screens.newPhone());
        BillActivity bills = (BillActivity) open(BillActivity.class);
        View noResult = bills.findViewById(R.id.views_loading_no_result);
        assertTrue(AppDriver.until(() -> noResult.getVisibility() == View.VISIBLE, 15000));
        String base = C.Config.BASE_URL;
        C.Config.BASE_URL = "http://localhost:9";
        try {
            pull(bills.findViewById(R.id.bill_listview), true);
            View error = bills.findViewById(R.id.views_loading_network_error);
            assertTrue(AppDriver.until(() -> error.getVisibility() == View.VISIBLE, 15000));
        } finally {
            C.Config.BASE_URL = base;
        }
    }

    /** Drags the list down from its top (a reload) or up from its end (more), past the trigger. */
    private static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        // Brings the first or last row into view so the pull view sees the list at that edge;
        // Math.max keeps an empty list at selection 0 and not at -1.
        list.setSelection(down ? 0 : Math.max(0, list.getCount() - 1));
        AppDriver.step();
        // All events run along the view's vertical middle and share one timestamp. For a height of
        // 800 and a downward pull, y is 400, the moves go to 440 and then 800, and the finger
        // lifts at 800.
        float y = view.getHeight() / 2f;
        float d = down ? 1 : -1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + d * 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + d * 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + d * 400, 0));
    }

    private static int count(PullToRefreshListView view) {
        return view.getRefreshableView().getCount();
    }

    /** A text of the list's row as the list draws it. */
    private static String rowText(PullToRefreshListView view, int position, int id) {
        ListView list = view.getRefreshableView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A ride on the bike: the lock reports open, then closed (an unpaid trip order). */
    private void ride(String token, String serial) {
        mApi.syncLockStatus(serial, "openLock", "", "", token);
        assertEquals(0, mReplies.await("syncLockStatus").getCode());
        mApi.syncLockStatus(serial, "closeLock", "", "", token);
        assertEquals(0, mReplies.await("syncLockStatus").getCode());
    }

    /** As WeChat hands its answer to the app's WXPayEntryActivity. */
    private void weChatAnswers(PayResp resp) {
        // Serialises the PayResp into a bundle and adds the token key. The bundle is then sent
        // through the WeChat SDK's MMessageActV2 to the named activity in the app's own package.
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = "com.fennovel.mibike.wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://pay";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
    }

    private Activity open(Class<? extends Activity> type) {
        return mDriver.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logs in as LoginActivity does: the token and account kept, the deposit due known. */
    private String login(String phone) {
        UserInfo user = Screens.login(mReplies, phone);
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveAccount(phone);
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveUserToken(user.getToken());
        GlobalData.depositR = user.getDepositR();
        return user.getToken();
    }
}
