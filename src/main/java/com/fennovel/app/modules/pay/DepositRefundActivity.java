/*
 * Shows a deposit-refund confirmation dialog and asks the server to refund the user's deposit.
 * onCreate sizes the dialog from the screen width and the height of its top image, then wires the
 * two buttons. Confirm sends the refund request and shows a progress dialog. The reply comes back
 * through EventBus to onEventMainThread, which closes the progress dialog and, on success, returns
 * RESULT_OK to the caller and closes the screen. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.fennovel.app.modules.pay;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;

import de.greenrobot.event.EventBus;

public class DepositRefundActivity extends BaseActivity {
    private ImageView image_bg;
    private TextView unpaid_info;
    private int imageHeight;
    private Button mBackPay;
    private Button mCancel;
    private RelativeLayout dialogContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);//禁止右滑返回
        // Registered before any request can be sent, so the refund reply cannot arrive before this
        // screen is listening.
        EventBus.getDefault().register(this);
        setContentView( R.layout.activity_deposit_refund);
        dialogContent= (RelativeLayout) findViewById(R.id.deposit_refund_parent);

        int screenWidth = Functions.getScreenWidth(DepositRefundActivity.this);

        // 只读取图片尺寸，不解码图片
        BitmapFactory.Options options =  new BitmapFactory.Options();
        // Only the bounds are filled in, so outHeight gives the image height without allocating
        // the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.deposit_refund_top_icon,options);

        imageHeight=options.outHeight;

        // Integer division truncates before multiplying; for a 1080 px wide screen w = 1080/5*4 =
        // 864, and with a 200 px image h = 540 + 200 = 740.
        int w = screenWidth/5*4;
        int h = screenWidth/2+imageHeight;

        FrameLayout.LayoutParams layoutparams=new FrameLayout.LayoutParams(w,h);
        layoutparams.gravity= Gravity.CENTER;
        dialogContent.setLayoutParams(layoutparams);

        //获取view控件。
        image_bg = (ImageView) findViewById(R.id.image_bg);
        unpaid_info=(TextView) findViewById(R.id.unpaid_info);

        // The background is shorter than the dialog by half the image height and sits at the
        // bottom, so the top half of the image stands above it; with the numbers above it is 740 -
        // 100 = 640 px tall.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(w,h-imageHeight/2);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        image_bg.setLayoutParams(layoutParams);

        Button btnOK=(Button) findViewById(R.id.bt_ok);
        Button btnCancel=(Button)findViewById(R.id.bt_cancel);

        // Each button gets three eighths of the dialog width left after 16 dp of margin on each
        // side; with w = 864 and 16 dp = 48 px this is (864 - 96)/4*3/2 = 288 px.
        int childWidth = (w -Functions.dip2px(this,16) *2)/4 *3/2;
        btnOK.setWidth(childWidth);
        btnCancel.setWidth(childWidth);

        // These are the same two views looked up above, kept in fields for the listeners.
        mBackPay= (Button) findViewById(R.id.bt_ok);
        mCancel= (Button) findViewById(R.id.bt_cancel);


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceApi.getInstance().refundDeposit(SharedPre.getInstance(DepositRefundActivity.this).getUserToken());
                showProgressDialog(LanguageUtil.getInstance().getString("dealing_please_wait"));
            }
        });
        mBackPay.setText(LanguageUtil.getInstance().getString("confirm_text"));
        mCancel.setText(LanguageUtil.getInstance().getString("cancel_text"));
        unpaid_info.setText(LanguageUtil.getInstance().getString("deposit_refund_hint"));

    }


    @Override
    public void initNavigationBar() {

    }

    /**
     * Runs on the main thread, so it can touch views directly; replies for any other request are
     * ignored.
     */
    public void onEventMainThread(EventBusModel message) {
        if (message.flag.equals(C.message.getSuccessFlag("refundDeposit"))) {
            closeProgressDialog();
            // A success flag only means the call completed; a non-zero code still counts as a
            // failed refund and leaves the dialog open.
            if (message.getCode() == 0) {
                showToast(LanguageUtil.getInstance().getString("return_deposit_succ"));
                setResult(RESULT_OK, null);
                finish();
            } else {
                showToast(LanguageUtil.getInstance().getString("return_deposit_fail"));
            }
        } else if (message.flag.equals(C.message.getFailureFlag("refundDeposit"))) {
            closeProgressDialog();
            LogUtil.e("lun", "=== Failure ==: ");
            showToast( LanguageUtil.getInstance().getString("return_deposit_fail") + ","+LanguageUtil.getInstance().getString("common_network_error1"));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Measured heights are only known after layout, which has happened by the time the
            // window gains focus.
            Log.e("lzx"," dialogContent.getHeight(); = "+dialogContent.getHeight());
            Log.e("lzx"," image_bg.getHeight(); = "+image_bg.getHeight());
            Log.e("lzx"," imageHeight = "+imageHeight);
        }
    }
}
