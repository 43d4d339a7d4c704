/*
 * Receives WeChat Pay results and applies them to the app. Each incoming intent, whether at
 * creation or when the activity is reused, goes to the WeChat API, which calls onResp. That method
 * reads GlobalData.mWXextData to decide whether the payment cleared arrears or paid the deposit.
 * It then clears that field and closes the activity.
 */
package com.fennovel.mibike.wxapi;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.BluetoothProgress;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	private IWXAPI api;
	private static final String TAG = "lun-WXPayEntryActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API must exist before handleIntent runs, and onNewIntent reuses it, so it is created
		// here first.
		api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_PAY_APPID);
        api.handleIntent(getIntent(), this);
    }
	@Override
	public void initNavigationBar() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent current for later reads.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types skip all handling, but they still clear the marker and finish
		// below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				if (GlobalData.mWXextData.equals("PayMentActivity")) {
					MainActivity.hasArrearage = false;
					Toast.makeText(this, LanguageUtil.getInstance().getString("pay_success"), Toast.LENGTH_SHORT).show();
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancelAll();
					BluetoothProgress event = new BluetoothProgress();
					event.setProgress(-1001);
					EventBus.getDefault().post(event);
				} else if (GlobalData.mWXextData.equals("DpositPayActivity")) {
					// The deposit screen is updated only if an instance is live; otherwise the
					// success shows nothing here.
					if (DpositPayActivity.mInstance != null) {
						DpositPayActivity.mInstance.mDpositLayout.setVisibility(View.GONE);
						DpositPayActivity.mInstance.mDpositSuccessLayout.setVisibility(View.VISIBLE);
						MainActivity.hasDeposit = true;
						DpositPayActivity.mInstance.mISPay = true;
					}
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 取消支付
				LogUtil.e("取消支付");
			} else {
				Toast.makeText(this, LanguageUtil.getInstance().getString("pay_fail"), Toast.LENGTH_SHORT).show();
				LogUtil.e("支付失败");
			}
		}
		// Cleared after every response, so a stale marker cannot route the next payment result.
		GlobalData.mWXextData = "";
		finish();
	}
}
