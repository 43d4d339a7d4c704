/*
 * Asks the server to start a deposit payment in the chosen way. It then passes the reply's
 * parameters to the WeChat or Alipay SDK. The server reply arrives as an EventBus event and is
 * routed by mPayType, which is set on the tap. Alipay's answer is read on a worker thread and
 * handed to mHandler on the main thread, which switches to the success panel. mISPay decides the
 * result that finish reports.
 */
package com.fennovel.app.modules.pay.alipay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the deposit (GlobalData.depositR) through WeChat or Alipay. payDeposit's reply carries the
 * payment parameters. WeChat's answer reaches WXPayEntryActivity, which shows the success panel
 * through mInstance; Alipay's comes back from payV2 here. A paid deposit returns RESULT_OK.
 */
@ContentView(R.layout.activity_deposit_payment)
public class DpositPayActivity extends BaseActivity {
    /**
     * The Message.what that marks Alipay's answer for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /** The open deposit screen, for WXPayEntryActivity; null when none is open. */
    public static DpositPayActivity mInstance;

    @ViewInject(R.id.deposit_layout)
    public View mDpositLayout;
    @ViewInject(R.id.deposit_success_layout)
    public View mDpositSuccessLayout;
    /**
     * Set to true once a payment succeeds; finish reads it to return RESULT_OK.
     */
    public boolean mISPay;

    @ViewInject(R.id.tv_deposit_sum)
    private TextView mSum;
    @ViewInject(R.id.tv_deposit_hint)
    private TextView mHint;
    @ViewInject(R.id.pay_way)
    private TextView mPayWay;
    @ViewInject(R.id.weixin_pay_ckb)
    private RadioButton mWeixin;
    @ViewInject(R.id.ali_pay_ckb)
    private RadioButton mAli;
    @ViewInject(R.id.bt_deposit_pay)
    private Button mPay;
    @ViewInject(R.id.tv_deposit_success)
    private TextView mSuccess;
    @ViewInject(R.id.bt_deposit_done)
    private Button mDone;

    private IWXAPI mApi;
    /** The pay type of the request in flight: "W" or "A". */
    private String mPayType = "W";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that WXPayEntryActivity can reach this screen while WeChat
        // is paying.
        mInstance = this;
        // Registered here and unregistered in onDestroy; without it, the payDeposit reply would
        // never reach onEventMainThread.
        EventBus.getDefault().register(this);
        // The API object is made once with the app id that also goes into each PayReq.
        mApi = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_PAY_APPID);
        LanguageUtil vLang = LanguageUtil.getInstance();
        // The sum is the global deposit followed by the local word for the currency, for example
        // 99 and "yuan" give "99yuan", with no space.
        mSum.setText(GlobalData.depositR + vLang.getString("yuan"));
        mHint.setText(vLang.getString("deposit_hint"));
        mPayWay.setText(vLang.getString("pay_way"));
        mWeixin.setText(vLang.getString("wechat"));
        mAli.setText(vLang.getString("ali_pay_string"));
        mPay.setText(vLang.getString("pay_string"));
        mSuccess.setText(vLang.getString("pay_success"));
        mDone.setText(vLang.getString("confirm_text"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().getNavTitleView().setText(LanguageUtil.getInstance().getString("pay_deposit"));
    }

    @OnClick({R.id.bt_deposit_pay, R.id.bt_deposit_done})
    public void onClick(View pView) {
        if (pView.getId() == R.id.bt_deposit_pay) {
            // Alipay only when its button is checked; any other state, none checked included, pays
            // by WeChat.
            mPayType = mAli.isChecked() ? "A" : "W";
            showProgressDialog(LanguageUtil.getInstance().getString("dealing_please_wait"));
            // The progress dialog stays open until onEventMainThread gets either the success or
            // the failure flag for payDeposit.
            payDepositInDpositPayActivity(mPayType);
        } else {
            finish();
        }
    }

    /** The reply is told apart by the caller "DpositPayActivity.payDepositInDpositPayActivity". */
    public void payDepositInDpositPayActivity(String pPayType) {
        // The user's token goes with the request, and the reply returns through the network
        // service as an event.
        ServiceApi.getInstance().payDeposit(pPayType, SharedPre.getInstance(this).getUserToken());
    }

    public void onEventMainThread(EventBusModel pMessage) {
        // Every registered screen gets each network event, so only this caller's events are
        // handled.
        if (!"DpositPayActivity.payDepositInDpositPayActivity".equals(pMessage.caller)) {
            return;
        }
        // A success flag only means the server answered; a non-zero code is a refusal and is shown
        // as its message.
        if (pMessage.flag.equals(C.message.getSuccessFlag("payDeposit"))) {
            closeProgressDialog();
            if (pMessage.getCode() != 0) {
                showToast(RetCode.getCodeMsg(this, pMessage.getCode()));
                return;
            }
            PackageModel<String> vResponse = pMessage.getData();
            // The reply is read by the type chosen at the tap: for "A" its data is Alipay's order
            // string, otherwise it is WeChat's JSON parameters.
            if (mPayType.equals("A")) {
                orderPay(vResponse.getData());
            } else {
                weixinPay(vResponse.getData());
            }
        } else if (pMessage.flag.equals(C.message.getFailureFlag("payDeposit"))) {
            closeProgressDialog();
            showToast(LanguageUtil.getInstance().getString("common_network_error1"));
        }
    }

    /** Hands the PayReq of the reply to WeChat; its answer arrives at WXPayEntryActivity. */
    private void weixinPay(String pData) {
        try {
            JSONObject vJson = new JSONObject(pData);
            PayReq vReq = new PayReq();
            vReq.appId = Constant.WEIXIN_PAY_APPID;
            vReq.partnerId = vJson.getString("partnerid");
            vReq.prepayId = vJson.getString("prepayid");
            vReq.nonceStr = vJson.getString("noncestr");
            vReq.timeStamp = vJson.getString("timestamp");
            vReq.packageValue = vJson.getString("package");
            vReq.sign = vJson.getString("sign");
            // Records which screen started this WeChat payment, for the code that handles WeChat's
            // answer.
            GlobalData.mWXextData = "DpositPayActivity";
            // false: WeChat is not there to take the request (not installed), so nothing is paid.
            if (!mApi.sendReq(vReq)) {
                showToast(LanguageUtil.getInstance().getString("pay_fail"));
            }
        } catch (JSONException e) {
            showToast(LanguageUtil.getInstance().getString("wechat_pay_exception"));
        }
    }

    /** payV2 blocks until Alipay is done, so it runs on its own thread; mHandler gets the answer. */
    private void orderPay(final String pOrderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2's second argument, true, lets Alipay show its own loading view while it
                // works.
                Map<String, String> vResult = new PayTask(DpositPayActivity.this).payV2(pOrderInfo, true);
                // The result map is passed as msg.obj, because the UI may only be changed on the
                // main thread.
                mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, vResult));
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) {
                return;
            }
            PayResult vResult = new PayResult((Map<String, String>) msg.obj);
            // Only "9000" counts as paid; a null map leaves the status null, which is then treated
            // as a failure.
            if (TextUtils.equals(vResult.getResultStatus(), "9000")) {
                mDpositLayout.setVisibility(View.GONE);
                mDpositSuccessLayout.setVisibility(View.VISIBLE);
                // Tells the home screen that the user now has a deposit.
                MainActivity.hasDeposit = true;
                mISPay = true;
            } else {
                showToast(LanguageUtil.getInstance().getString("pay_fail"));
            }
        }
    };

    @Override
    public void finish() {
        // A paid deposit makes the personal centre reload its totals.
        if (mISPay) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared only if it still points to this screen, so a newer deposit screen already set
        // keeps its reference.
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
