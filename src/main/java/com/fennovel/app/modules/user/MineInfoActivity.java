/*
 * Shows the signed-in user's profile page: nickname, avatar, total distance, deposit, arrearage,
 * and links to other user screens. onCreate requests the profile with a progress dialog, and the
 * EventBus reply fills the views, caches nickname and avatar URL in SharedPre, and puts the user
 * into GlobalData. onResume first shows the cached nickname and avatar, so the page has content
 * before the reply arrives and again when returning from a child screen. Clicks need a loaded
 * GlobalData user, and the deposit row opens the refund or the pay screen depending on the stored
 * deposit. Results from child screens either close this screen or fetch the profile again.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.DepositRefundActivity;
import com.fennovel.app.modules.pay.alipay.DpositPayActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.utils.AntiShake;
import com.fennovel.app.utils.display.ImageLoader;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

@ContentView(R.layout.activity_mine_info)
public class MineInfoActivity extends BaseActivity {
    @ViewInject(R.id.user_header)
    ImageView mImageView;
    @ViewInject(R.id.user_phone)
    TextView nick;
    @ViewInject(R.id.account_info)
    TextView myDeposit;

    @ViewInject(R.id.my_trips)
    TextView my_trips;
    @ViewInject(R.id.user_guide)
    TextView user_guide;
    @ViewInject(R.id.user_about)
    TextView user_about;
    @ViewInject(R.id.bike_distance_text)
    TextView bike_distance_text;
    @ViewInject(R.id.bike_deposit_text)
    TextView bike_deposit_text;
    @ViewInject(R.id.bike_bill_text)
    TextView bike_bill_text;
    @ViewInject(R.id.bike_distance)
    TextView distance;
    @ViewInject(R.id.bike_deposit)
    TextView deposit;
    @ViewInject(R.id.bike_bill)
    TextView bill;

    /**
     * Request code for MyPageActivity and the deposit-pay screen; together with RESULT_CODE it
     * closes this screen in onActivityResult.
     */
    public static final int REQUST_CODE = 101;
    public static final int RESULT_CODE = 110;
    private SharedPre mSharedPre;
    /**
     * Filters repeated clicks in onClick by view id.
     */
    AntiShake util = new AntiShake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        mSharedPre = SharedPre.getInstance(this);
        inittext();

        //个人信息数据请求
        ServiceApi.getInstance().getPersonInfo(mSharedPre.getUserToken());
        showProgressDialog(LanguageUtil.getInstance().getString("version_common_wait"));
    }

    private void inittext() {
        bike_distance_text.setText(LanguageUtil.getInstance().getString("bike_distance"));
        bike_deposit_text.setText(LanguageUtil.getInstance().getString("bike_deposit"));
        bike_bill_text.setText(LanguageUtil.getInstance().getString("bike_bill"));
        my_trips.setText(LanguageUtil.getInstance().getString("my_trips"));
        user_guide.setText(LanguageUtil.getInstance().getString("user_guide"));
        user_about.setText(LanguageUtil.getInstance().getString("user_about"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取用户头像
        String imgUrl = mSharedPre.getImgUrl();
        // A null or empty cached URL skips loading and leaves the current image.
        if (imgUrl != null && !imgUrl.isEmpty())
            ImageLoader.getInstance().displayImage(this, imgUrl, mImageView);
        nick.setText(mSharedPre.getUserNick());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("common_mine"));
        getNavigation().setNavBackgroundColor(Color.parseColor("#b2fffc"));
        getNavigation().hideDeliverView(true);
        getNavigation().getLeftMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofinish();
            }
        });
    }

    /**
     * The dialog is closed for every event received, before the flag is checked, including events
     * from other requests.
     */
    public void onEventMainThread(EventBusModel entity) {
        //隐藏进度条
        closeProgressDialog();
        //个人中心数据响应
        if (entity.flag.equals(C.message.getSuccessFlag("getPersonInfo"))) {
            int code = entity.getCode();
            if (code == 0) {
                PackageModel<UserInfo> model = entity.getData();
                UserInfo userInfo = model.getData();
                GlobalData.setUser(userInfo);
                // Nicknames are sent URL-encoded by ModifyInfoActivity, so the name is decoded
                // before display and caching; for example "Tom%20Li" becomes "Tom Li".
                String name = URLDecoder.decode(userInfo.getName());
                nick.setText(name);
                mSharedPre.saveUserNick(name);
                //加载用户头像
                if (userInfo.getHeadImg() != null && !userInfo.getHeadImg().isEmpty()) {
                    ImageLoader.getInstance().displayImage(this, userInfo.getHeadImg(), mImageView);
                }
                // Saved even when null or empty, so onResume then skips image loading.
                mSharedPre.saveImgUrl(userInfo.getHeadImg());

                distance.setText(userInfo.getTotalMile() + "km");
                deposit.setText(userInfo.getDeposit() + LanguageUtil.getInstance().getString("yuan"));
                bill.setText(userInfo.getArrearage() + LanguageUtil.getInstance().getString("yuan"));
                // The deposit stored here decides which screen the deposit row opens in onClick.
                GlobalData.getUser().setDeposit(userInfo.getDeposit());

                // A deposit of 0 shows the pay label, and any positive amount shows the refund
                // label.
                if (userInfo.getDeposit() > 0) {
                    myDeposit.setText(LanguageUtil.getInstance().getString("return_deposit"));
                } else {
                    myDeposit.setText(LanguageUtil.getInstance().getString("pay_deposit"));
                }
            } else {
                showToast(RetCode.getCodeMsg(this, code));
            }
        }
    }

    @OnClick({R.id.user_header, R.id.ll_my_dpositpay, R.id.ll_pay_bill, R.id.ll_trips, R.id.ll_guide, R.id.ll_about})
    public void onClick(View view) {
        // Nothing happens when util.check returns true for this id, or before a profile reply has
        // set a GlobalData user.
        if (!util.check(view.getId()) && GlobalData.getUser() != null)
            switch (view.getId()) {
                case R.id.user_header:
                    Intent intent = new Intent(this, MyPageActivity.class);
                    startActivityForResult(intent, REQUST_CODE);
                    break;
                case R.id.ll_my_dpositpay:
                    // A second guard against quick repeat clicks, used only for the deposit row.
                    if (!Functions.isFastClick()) {
                        if (GlobalData.getUser().getDeposit() > 0) {
                            // The refund screen uses request code 102, so its result can only lead
                            // to a profile refetch, never to closing this screen.
                            startActivityForResult(new Intent(this, DepositRefundActivity.class), 102);
                        } else {
                            // Under REQUST_CODE, RESULT_CODE returned from the deposit screen also
                            // closes this screen.
                            startActivityForResult(new Intent(this, DpositPayActivity.class), REQUST_CODE);
                        }
                    }
                    break;
                case R.id.ll_pay_bill:
                    startActivity(BillActivity.class);
                    break;
                case R.id.ll_trips:
                    startActivity(TripsListActivity.class);
                    break;
                case R.id.ll_guide:
                    startActivity(UserGuideActivity.class);
                    break;
                case R.id.ll_about:
                    startActivity(AppInfoActivity.class);
                    break;
            }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a screen opened with REQUST_CODE returns RESULT_CODE; any other
        // request that returns RESULT_OK fetches the profile again, without a progress dialog.
        if (requestCode == REQUST_CODE && resultCode == RESULT_CODE) {
            finish();
        } else {
            if (resultCode == RESULT_OK) {
                //数据请求
                ServiceApi.getInstance().getPersonInfo(mSharedPre.getUserToken());
            }
        }

    }

    @Override
    protected void onDestroy() {
        //解除注册
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit path as the navigation back button. The method
        // returns false for every key and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dofinish();
        }
        return false;
    }

    /**
     * Finishes with no enter animation and a slide-left exit animation, so both ways of leaving
     * look the same.
     */
    private void dofinish() {
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.app_main_fragment_slide_left_exit);
    }
}
