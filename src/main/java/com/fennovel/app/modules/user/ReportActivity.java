/*
 * Gathers a fault report and sends it as sendTipOff through the network service. The bike number
 * and at least one fault kind are required. If a photo was picked, it is uploaded first and its
 * URL goes with the report; without one, an empty URL is sent. The reply arrives on EventBus and
 * is told apart by the caller "ReportActivity.sendTipOff". On success the screen closes.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.album.JMAblumActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Fault report (from the home screen and from trip details): the bike's number, the kinds of
 * fault (sent as their keys, comma separated), details and an optional photo from the album,
 * which is uploaded to the storage host first (as the avatar is); then sendTipOff.
 */
@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity {
    /**
     * Tells the album's answer apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK = 1;
    /** The fault kinds offered, as language keys. */
    private static final String[] FAULTS = {LanguageHelper.LOCK_BROKEN_TEXT, LanguageHelper.BRAKE_BROKEN,
            LanguageHelper.TYRE_BROKEN, LanguageHelper.PEDALS_BROKEN_TEXT, LanguageHelper.OTHER_PROBLEMS_TEXT};

    @ViewInject(R.id.report_bike_number)
    private EditText mBikeNumber;
    @ViewInject(R.id.report_fault_title)
    private TextView mFaultTitle;
    @ViewInject(R.id.report_faults)
    private LinearLayout mFaults;
    @ViewInject(R.id.report_detail)
    private EditText mDetail;
    @ViewInject(R.id.report_photo)
    private ImageView mPhoto;
    @ViewInject(R.id.report_photo_hint)
    private TextView mPhotoHint;
    @ViewInject(R.id.report_submit)
    private TextView mSubmit;

    private String mPhotoPath;
    private UploadManager mUploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        LanguageUtil vLanguage = LanguageUtil.getInstance();
        mBikeNumber.setHint(vLanguage.getString(LanguageHelper.ADD_BIKE_NUMBER));
        mFaultTitle.setText(vLanguage.getString(LanguageHelper.FAULT_CONDITION));
        // Each box's tag holds its language key, so getFaults sends the keys and not the
        // translated text.
        for (String vFault : FAULTS) {
            CheckBox vBox = new CheckBox(this);
            vBox.setText(vLanguage.getString(vFault));
            vBox.setTag(vFault);
            mFaults.addView(vBox);
        }
        mDetail.setHint(vLanguage.getString(LanguageHelper.DESCRIBE_SPECIFIC_SITUATION));
        mPhotoHint.setText(vLanguage.getString(LanguageHelper.ADD_PIC_HINT_TEXT));
        mSubmit.setText(vLanguage.getString(LanguageHelper.REPORT));
        // The upload manager picks its storage zone by itself and is kept for every upload from
        // this screen.
        mUploadManager = new UploadManager(new Configuration.Builder().zone(Zone.httpAutoZone).build());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString(LanguageHelper.REPORT));
    }

    @OnClick({R.id.report_photo, R.id.report_submit})
    public void onClick(View pView) {
        if (pView.getId() == R.id.report_photo) {
            Intent vIntent = new Intent(this, JMAblumActivity.class);
            // The album is opened with flag "headImg", and the chosen file's path comes back in
            // the extra "images".
            vIntent.putExtra("flag", "headImg");
            startActivityForResult(vIntent, REQUEST_CODE_PICK);
        } else if (mBikeNumber.getText().toString().trim().isEmpty()) {
            showToast(LanguageUtil.getInstance().getString(LanguageHelper.NO_BIKE_NUM));
        } else if (getFaults().isEmpty()) {
            showToast(LanguageUtil.getInstance().getString(LanguageHelper.PLEASE_SELECT_OR_INPUT));
        } else if (mPhotoPath == null) {
            // No photo was picked, so the report goes out at once with an empty image URL.
            sendTipOff("");
        } else {
            uploadPhoto();
        }
    }

    /**
     * Joins the tags of the checked boxes with commas. For example, the first and third boxes
     * checked give "KEY1,KEY3". It gives "" when none is checked, and onClick then refuses to
     * send.
     */
    private String getFaults() {
        StringBuilder vFaults = new StringBuilder();
        for (int i = 0; i < mFaults.getChildCount(); i++) {
            CheckBox vBox = (CheckBox) mFaults.getChildAt(i);
            if (vBox.isChecked()) {
                vFaults.append(vFaults.length() == 0 ? "" : ",").append(vBox.getTag());
            }
        }
        return vFaults.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, keeps any photo picked earlier.
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null) {
            mPhotoPath = data.getStringExtra("images");
            // The path is decoded at full size for the preview; the upload sends the file itself.
            mPhoto.setImageBitmap(BitmapFactory.decodeFile(mPhotoPath));
        }
    }

    /** Uploads the photo under the key account_report_time; its URL goes with the report. */
    private void uploadPhoto() {
        SharedPre vSharedPre = SharedPre.getInstance(this);
        // The key joins the account, "_report_" and the time in ms, for example "A_report_123", so
        // each upload gets its own name.
        String vKey = vSharedPre.getAccount() + "_report_" + System.currentTimeMillis();
        showProgressDialog(LanguageUtil.getInstance().getString("common_wait"), false);
        mUploadManager.put(mPhotoPath, vKey, vSharedPre.getQiNiuToken(), new UpCompletionHandler() {
            @Override
            public void complete(String pKey, ResponseInfo info, JSONObject response) {
                // On success the file's URL is the storage host followed by the key, and
                // sendTipOff shows the progress dialog again.
                if (info.isOK()) {
                    sendTipOff(Constant.QINIU_HOST + pKey);
                } else {
                    // A failed upload sends nothing; the photo stays picked, so another tap tries
                    // again.
                    closeProgressDialog();
                    showToast(LanguageUtil.getInstance().getString(LanguageHelper.UPLOAD_IMG_FAIL));
                }
            }
        }, null);
    }

    private void sendTipOff(String pImageUrl) {
        showProgressDialog(LanguageUtil.getInstance().getString("common_wait"), false);
        // getFaults is read again here, so the boxes checked at send time are the ones sent.
        ServiceApi.getInstance().sendTipOff(mBikeNumber.getText().toString().trim(), getFaults(),
                mDetail.getText().toString().trim(), pImageUrl, SharedPre.getInstance(this).getUserToken());
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Events from other callers share the bus and are skipped.
        if (!"ReportActivity.sendTipOff".equals(pEventBusModel.caller)) {
            return;
        }
        closeProgressDialog();
        // Only a success flag with code 0 counts as sent; a success flag with another code shows
        // the server's message for that code.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("sendTipOff")) && pEventBusModel.getCode() == 0) {
            showToast(LanguageUtil.getInstance().getString("report_sent"));
            finish();
        } else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("sendTipOff"))) {
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        } else {
            showToast(LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
