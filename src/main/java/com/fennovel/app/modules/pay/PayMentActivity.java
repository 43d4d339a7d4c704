/*
 * Shows the bill for a finished trip and pays it through WeChat Pay or Alipay. onCreate reads the
 * Bill from the intent and fills in the price, time and total. A radio group sets mPayType, and
 * play sends a payTrips request with that type. Its reply arrives on onEventMainThread, where the
 * caller string routes it either to building a WeChat PayReq or to orderPay. orderPay runs the
 * Alipay SDK on a worker thread and posts the result map to mHandler on the main thread. mHandler
 * reports the outcome and, on success, clears MainActivity.hasArrearage and closes the screen.
 */
package com.fennovel.app.modules.pay;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.alipay.AuthResult;
import com.fennovel.app.modules.pay.alipay.PayResult;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_pay_ment)
public class PayMentActivity extends BaseActivity {

    @ViewInject(R.id.tv_price)
    private TextView mPrice;

    @ViewInject(R.id.tv_total_time)
    private TextView mTotalTime;

    @ViewInject(R.id.tv_pay_sum)
    private TextView mSum;


    @ViewInject(R.id.tv_total_sum)
    private TextView mTotalSum;

    @ViewInject(R.id.pay_info)
    TextView pay_info;

    @ViewInject(R.id.billing_mode)
    TextView billing_mode;

    @ViewInject(R.id.driving_time)
    TextView driving_time;

    @ViewInject(R.id.unit_Price)
    TextView unit_Price;

    @ViewInject(R.id.pay_way)
    TextView pay_way;

    @ViewInject(R.id.weixin_pay_ckb)
    RadioButton weixin_pay_ckb;

    @ViewInject(R.id.ali_pay_ckb)
    RadioButton ali_pay_ckb;

    @ViewInject(R.id.pay_confirm)
    Button pay_confirm;

    @ViewInject(R.id.over_driving)
    TextView over_driving;

    @ViewInject(R.id.should_pay)
    TextView should_pay;

    @ViewInject(R.id.yuan)
    TextView yuan;


    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Set once in onCreate; every request uses its order number, and the screen closes at once if
     * it is absent.
     */
    private Bill mBill;
    /**
     * Sent to the server as the pay type: "W" for WeChat, "A" for Alipay. It defaults to "W" to
     * match the initially selected option.
     */
    private String mPayType = "W";

    private IWXAPI api;

    @ViewInject(R.id.pay_group)
    private RadioGroup mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        inittext();
        mBill = (Bill) getIntent().getExtras().getSerializable("order");
        if (mBill == null) {
            showToast(LanguageUtil.getInstance().getString("order_null"));
            finish();
            return;
        }
        //通过WXAPIFactory工厂获得微信API
        api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_PAY_APPID);
        mSum.setText(mBill.getTotalPrice() + "");
        // Minutes are rounded up for display, so 12.3 shows as 13.
        mTotalTime.setText((int) Math.ceil(mBill.getTotalTime()) + LanguageUtil.getInstance().getString("common_minute"));
        mPrice.setText(mBill.getPrice() + LanguageUtil.getInstance().getString("yuan")+LanguageUtil.getInstance().getString("unit_Price_number"));

        mTotalSum.setText(LanguageUtil.getInstance().getString("driving_total") +mBill.getTotalPrice()+ LanguageUtil.getInstance().getString("yuan"));

        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the current pay type unchanged.
                switch (checkedId) {
                    case R.id.weixin_pay_ckb:
                        mPayType = "W";
                        break;
                    case R.id.ali_pay_ckb:
                        mPayType = "A";
                        break;
                }
            }
        });

        // For the GlobalData.yanshi account, remotedegis is called with the bill's serial and the
        // arrears flag is cleared at once, without a payment.
        if (SharedPre.getInstance(PayMentActivity.this).getAccount().equals(GlobalData.yanshi)) {
            ServiceApi.getInstance().remotedegis(mBill.getSerial());
            MainActivity.hasArrearage = false;
        }
    }


    private void inittext() {
        over_driving.setText(LanguageUtil.getInstance().getString("over_driving"));
        should_pay.setText(LanguageUtil.getInstance().getString("should_pay"));
        yuan.setText(LanguageUtil.getInstance().getString("yuan"));
        pay_info.setText(LanguageUtil.getInstance().getString("pay_info"));
        billing_mode.setText(LanguageUtil.getInstance().getString("billing_mode"));
        driving_time.setText(LanguageUtil.getInstance().getString("driving_time"));
        unit_Price.setText(LanguageUtil.getInstance().getString("unit_Price"));
        pay_way.setText(LanguageUtil.getInstance().getString("pay_way"));
        weixin_pay_ckb.setText(LanguageUtil.getInstance().getString("wechat"));
        ali_pay_ckb.setText(LanguageUtil.getInstance().getString("ali_pay_string"));
        pay_confirm.setText(LanguageUtil.getInstance().getString("pay_string"));

    }


    /**
     * Picks the request by mPayType; its View parameter is not used.
     */
    public void play(View view) {
        //调式状态直接跳走
        if (SharedPre.getInstance(PayMentActivity.this).getAccount().equals(GlobalData.yanshi)) {
            finish();
        }
        switch (mPayType) {
            case "W":
                requestWinXinPay();
                break;
            case "A":
                requestAliPay();
                break;
        }


    }

    /**
     * Both request methods send the same call. The reply handler tells them apart only by caller
     * strings naming these two methods, so renaming either one means updating those strings.
     */
    public void requestAliPay() {
        ServiceApi.getInstance().payTrips(mPayType, mBill.getOrderNo(), SharedPre.getInstance(this).getUserToken());
    }

    public void requestWinXinPay() {
        ServiceApi.getInstance().payTrips(mPayType, mBill.getOrderNo(), SharedPre.getInstance(this).getUserToken());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A progress value of -1001 closes the payment screen.
     */
    public void onEventMainThread(BluetoothProgress progress) {
        if (progress.getProgress() == -1001) {
            finish();
        }
    }

    public void onEventMainThread(final EventBusModel message) {
        // For Alipay, the response data is the signed order string handed straight to the SDK.
        if (message.flag.equals(C.message.getSuccessFlag("payTrips")) && message.caller.equals("PayMentActivity.requestAliPay")) {
            if (message.getCode() == 0) {
                PackageModel<String> response = message.getData();
                orderPay(response.getData());
            }
        } else if (message.flag.equals(C.message.getFailureFlag("payTrips")) && message.caller.equals("PayMentActivity.requestAliPay")) {
            LogUtil.e("lun", "=== Failure ==: ");
        }

        if (message.flag.equals(C.message.getSuccessFlag("payTrips")) && message.caller.equals("PayMentActivity.requestWinXinPay")) {
            if (message.getCode() == 0) {
                PackageModel<String> response = message.getData();
                String data = response.getData();
                try {
                    // A missing field among partnerid, prepayid, noncestr, timestamp, package or
                    // sign throws JSONException, which is reported as a WeChat payment error.
                    JSONObject json = new JSONObject(data);
                    // 调起微信支付
                    PayReq req = new PayReq();
                    req.appId = Constant.WEIXIN_PAY_APPID;
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    // Records this screen as the origin of the WeChat request in shared global
                    // state before handing off to the WeChat app.
                    GlobalData.mWXextData = "PayMentActivity";
                    LogUtil.e("lun", "正常调起微信支付");
                    api.sendReq(req);
                } catch (JSONException e) {
                    Toast.makeText(PayMentActivity.this, LanguageUtil.getInstance().getString("wechat_pay_exception"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Log.e("PAY_GET", "微信支付异常");
                Toast.makeText(this, LanguageUtil.getInstance().getString("wechat_pay_exception"), Toast.LENGTH_SHORT).show();
            }
        } else if (message.flag.equals(C.message.getFailureFlag("payTrips")) && message.caller.equals("PayMentActivity" +
                ".requestWinXinPay")) {
            LogUtil.e("lun", "=== Failure ==: ");
        }

    }


    /**
     * PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread.
     * The result comes back through mHandler rather than touching views from that thread.
     */
    public void orderPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayMentActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("lun",result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Payment clears the arrears flag, shows a success toast, cancels all of
                        // this app's notifications and closes the screen. Any other status only
                        // shows a failure toast and keeps the screen open for another try.
                        MainActivity.hasArrearage = false;
                        Toast.makeText(PayMentActivity.this, LanguageUtil.getInstance().getString("pay_success"), Toast.LENGTH_SHORT).show();
                        //清除所有的通知 清除所有的通知
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        //清除所有的通知 清除所有的通知
                        notificationManager.cancelAll();
                        finish();

                    } else {
                        Toast.makeText(PayMentActivity.this, LanguageUtil.getInstance().getString("pay_fail"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayMentActivity.this,
                                LanguageUtil.getInstance().getString("grant_succ") + String
                                        .format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayMentActivity.this,
                                LanguageUtil.getInstance().getString("grant_fail") + String
                                        .format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void initNavigationBar() {
        // Sets a fixed title text rather than a localized string.
        getNavigation().getNavTitleView().setText("mibike");
    }
}
