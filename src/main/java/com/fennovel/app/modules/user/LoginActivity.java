/*
 * Lets a user sign in with a phone number and an SMS verification code, then stores the returned
 * session and profile. Typing in the phone field enables or disables the code button, and
 * getSmsCode and login send requests through ServiceApi. Replies come back as EventBus events to
 * onEventMainThread, which starts a 60-second countdown after a code is sent and saves the user
 * data after a login. The isTimeing flag is shared by the text watcher, the countdown and the code
 * reply, so the button is not re-enabled while the countdown runs. onDestroy unregisters from
 * EventBus, stops the timer and ends push-alias retries.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.UTrack;

import de.greenrobot.event.EventBus;

/**
 * 验证码登录
 */
@ContentView(R.layout.user_login_page)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.user_phone)
    EditText phoneEdit;
    @ViewInject(R.id.code_text)
    EditText codeEdit;
    @ViewInject(R.id.sms_code)
    Button codeButton;
    @ViewInject(R.id.have_read)
    TextView have_read;
    @ViewInject(R.id.agreement_cb)
    CheckBox agreementCb;
    @ViewInject(R.id.agreement)
    TextView agreement;
    @ViewInject(R.id.login_bt)
    Button loginButton;
    private SharedPre mSharedPre;
    /**
     * Set to the number a code was last requested for; login reads the phone field again instead
     * of this value.
     */
    private String phoneNum;
    private CountDownTimer mTimer;
    /**
     * Becomes true once a code request is sent, and no code in this class sets it back to false,
     * so login only checks that a request was made, not that it succeeded.
     */
    private boolean hasGetCode = false;

    /**
     * True from a successful code reply until the countdown finishes or the screen is destroyed;
     * while true the text watcher leaves the code button disabled.
     */
    private boolean isTimeing = false;


    @Override
    public void initNavigationBar() {
    }

    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // Registration must happen before any request is sent, or the login and code replies would
        // not reach onEventMainThread.
        EventBus.getDefault().register(this);
        mSharedPre = SharedPre.getInstance(this);
        inittext();
        // Clears the push alias of the previously stored user ID, so no earlier account stays
        // bound to this device while signed out.
        deleteUmengAlias();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isPhoneNumber = Functions.accountMatch("[\\d]{11}", editable.toString());
                if (isPhoneNumber) {
                    // During a countdown a valid number does not re-enable the button; otherwise
                    // typing could allow a second code request before the 60 seconds end.
                    if (!isTimeing) {
                        codeButton.setEnabled(true);
                        codeButton.setBackgroundResource(R.drawable.login_button_shape);
                    }


                } else {
                    // Any input that fails the 11-digit check disables the button, even during a
                    // countdown; onFinish later enables it again whatever the field holds.
                    codeButton.setEnabled(false);
                    codeButton.setBackgroundResource(R.drawable.sms_code_shape);
                }

            }
        });


        // Counts down from 60900 ms in 1000 ms steps; the first tick reports about 60900 ms, which
        // integer division shows as "60s", so the extra 900 ms makes the label start at 60 instead
        // of 59.
        mTimer = new CountDownTimer(60900, 1000) {
            @Override
            public void onTick(long l) {
                codeButton.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                isTimeing = false;
                codeButton.setText(LanguageUtil.getInstance().getString("sms_code"));
                codeButton.setEnabled(true);
                codeButton.setBackgroundResource(R.drawable.login_button_shape);
            }
        };
    }

    private void inittext() {
        phoneEdit.setHint(LanguageUtil.getInstance().getString("login_name_hint"));
        codeEdit.setHint(LanguageUtil.getInstance().getString("verification_Code_hint"));
        codeButton.setText(LanguageUtil.getInstance().getString("sms_code"));
        have_read.setText(LanguageUtil.getInstance().getString("have_read"));
        agreement.setText(LanguageUtil.getInstance().getString("use_agreement"));
        loginButton.setText(LanguageUtil.getInstance().getString("login_text"));
    }

    private void deleteUmengAlias() {
        getPushAgent().removeAlias(mSharedPre.getUserID(), "mibikeid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                LogUtil.e("删除友盟别名" + b + "  " + s);
            }
        });
    }

    /**
     * Set in onDestroy; it stops addUmengAlias from retrying once the screen is gone.
     */
    private boolean destoryed;

    private void addUmengAlias(final String alias) {
        getPushAgent().addAlias(alias, "mibikeid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                if (!b && !destoryed) {
                    addUmengAlias(mSharedPre.getUserID());
                } else {
                    LogUtil.e("添加友盟别名" + b + "  " + s);
                }
            }
        });
    }

    @OnClick({R.id.sms_code, R.id.agreement, R.id.login_bt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_code:
                getSmsCode();
                break;
            case R.id.agreement:
                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.login_bt:
                login();
                break;


        }
    }

    /**
     * Handles two independent replies in one method: the login result and the SMS-code result. The
     * second check is a separate if, so both are tested for every event.
     */
    public void onEventMainThread(EventBusModel entity) {
        if (entity.flag.equals(C.message.getSuccessFlag("loginByValidCode"))) {
            int code = entity.getCode();
            if (code == 0) {
                PackageModel<UserInfo> model = entity.getData();
                UserInfo userInfo = model.getData();
                showToast(LanguageUtil.getInstance().getString("user_login_success"));
                // The token is put into GlobalData for the running app and into SharedPre so it is
                // still there after a restart.
                GlobalData.setToken(userInfo.getToken());
                GlobalData.setQiNiuToken(userInfo.getQiniuToken());
                mSharedPre.saveAccount(userInfo.getAccount());
                mSharedPre.saveUserID(userInfo.getId());
                mSharedPre.saveUserNick(userInfo.getName());
                mSharedPre.saveUserToken(userInfo.getToken());
                mSharedPre.saveQiNiuToken(userInfo.getQiniuToken());
                mSharedPre.saveImgUrl(userInfo.getHeadImg());
                addUmengAlias(userInfo.getId());

                GlobalData.depositR = userInfo.getDepositR();
                // Sets MainActivity's static flags; for example an arrearage of 5 sets
                // hasArrearage to true, and 0 sets it to false.
                MainActivity.hasArrearage = userInfo.getArrearage() > 0;
                MainActivity.hasNotEndTrips = userInfo.isHasNotEndTrips();
                // hasDeposit is only ever set to true here, so a zero deposit leaves any earlier
                // value unchanged.
                if (userInfo.getDeposit() != 0) {
                    MainActivity.hasDeposit = true;
                }

                // Closing the screen right after login also sets destoryed, which ends any alias
                // retries.
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, code));
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("loginByValidCode"))) {
            showToast(LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }

        if (entity.flag.equals(C.message.getSuccessFlag("registerValid"))) {
            // Closes the dialog opened by getSmsCode for both success and failure of the code
            // request.
            closeProgressDialog();
            int code = entity.getCode();
            if (code == 0) {
                // The countdown and the disabled button start only when the server returns code 0,
                // not when the request is sent.
                mTimer.start();
                isTimeing = true;
                codeButton.setEnabled(false);
                codeButton.setBackgroundResource(R.drawable.sms_code_shape);
                showToast(LanguageUtil.getInstance().getString("sms_code_sended"));
            } else {
                showToast(RetCode.getCodeMsg(this, code));
            }
        } else if (entity.flag.equals(C.message.getFailureFlag("registerValid"))) {
            closeProgressDialog();
            showToast(LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * 登录按钮
     */
    private void login() {
        // The demo account skips the agreement, code-request and format checks and logs in
        // straight away.
        if (phoneEdit.getText().toString().equals(GlobalData.yanshi)) {//演示账号使用固定验证码
            ServiceApi.getInstance().loginByValidCode(GlobalData.yanshi, "123456");
        } else {
            // Checks run in order: agreement box, code requested, then formats. For example, a
            // 10-digit number shows phone_num_error, and a 5-digit code shows
            // valid_code_type_error.
            if (!agreementCb.isChecked()) {
                showToast(LanguageUtil.getInstance().getString("please_agree_agreement"));
            } else if (!hasGetCode) {
                showToast(LanguageUtil.getInstance().getString("please_get_valid_code"));
            } else {
                String phone = phoneEdit.getText().toString();
                if (phone == null || !phone.matches("[\\d]{11}")) {
                    showToast(LanguageUtil.getInstance().getString("phone_num_error"));
                } else {
                    String validCode = codeEdit.getText().toString();
                    if (validCode == null || !validCode.matches("[\\d]{6}")) {
                        showToast(LanguageUtil.getInstance().getString("valid_code_type_error"));
                    } else {
                        ServiceApi.getInstance().loginByValidCode(phone, validCode);
                    }
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    public void getSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (phone == null || !phone.matches("[\\d]{11}")) {
            showToast(LanguageUtil.getInstance().getString("phone_num_error"));
        } else {
            // The flag is set before the server replies, so a failed send still lets login go
            // ahead to the format checks.
            hasGetCode = true;
            phoneNum = phone;
            showProgressDialog(LanguageUtil.getInstance().getString("sms_code_sending"));
            ServiceApi.getInstance().registerValid(phoneNum);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops onFinish from touching the button after the screen is gone.
        mTimer.cancel();
        isTimeing = false;
        destoryed = true;
        super.onDestroy();
    }
}
