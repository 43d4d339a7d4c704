/*
 * Shows a dialog-styled screen about an unpaid order. It offers to go pay now or to close.
 * onCreate registers with EventBus, localizes the texts and sizes the content box from the screen
 * width and the top icon's height. The pay button sends a getOrders request through ServiceApi,
 * and the reply comes back as an EventBusModel in onEventMainThread. That handler accepts only
 * replies whose flag and caller match this screen. On success it opens PayMentActivity with the
 * first bill and closes.
 */
package com.fennovel.app.modules.pay.alipay;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.PayMentActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.drakeet.uiview.UIButton;

/**
 * 未支付订单弹窗
 */
@ContentView(R.layout.activity_un_paid_dialog)
public class UnPaidDialogActivity extends BaseActivity {

    private RelativeLayout dialogContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registering here, before any pay click, lets onEventMainThread receive the reply.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        dialogContent = (RelativeLayout) findViewById(R.id.unpaid_parent);

        TextView textTitle = (TextView) findViewById(R.id.unpaid_info);
        TextView unpaid_later = (TextView) findViewById(R.id.unpaid_later);
        UIButton uiButton = (UIButton) findViewById(R.id.bt_pay);

        uiButton.setText(LanguageUtil.getInstance().getString("move_to_pay"));
        unpaid_later.setText(LanguageUtil.getInstance().getString("talk_later"));
        textTitle.setText(LanguageUtil.getInstance().getString("unpaid_window_title"));


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        // Integer division runs before the multiply, so a 1080 px screen gives 1080/5 = 216, then
        // 864. A 1081 px screen also gives 864.
        int width = Functions.getScreenWidth(this) / 5 * 4, height;//图片放大
        // Sixteen times the pixel size of 16sp. If sp2px returns 48, spWidth is 768, which is also
        // the title's fixed width.
        int spWidth = Functions.sp2px(this, 16) * 16;
        textTitle.setWidth(spWidth);
        BitmapFactory.decodeResource(getResources(), R.drawable.unpaid_window_top_icon, options);
        // The box is as tall as it is wide plus half the icon height. An icon 200 px tall with
        // width 864 gives 964.
        height = width + options.outHeight / 2;//最终窗口高度（图片最终完全显示的高度）

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
        // The box is centered both ways inside its FrameLayout parent.
        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialogContent.setLayoutParams(p);

        //设置第二张图片的高度
        ImageView image_bg = (ImageView) findViewById(R.id.image_bg);
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(width, width);
        // image_bg is a width-by-width square pushed down by height − width, which is half the
        // icon height (100 in the example). Its bottom therefore meets the bottom of the box.
        pp.topMargin = height - width;
        image_bg.setLayoutParams(pp);

        RelativeLayout.LayoutParams uiButtonParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button is centered inside dialogContent.
        uiButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Equal side margins make the button as wide as the title. For example, with 864 and 768
        // each margin is 48. If spWidth exceeds width, the margins go negative.
        uiButtonParams.leftMargin = (width - spWidth) / 2;
        uiButtonParams.rightMargin = (width - spWidth) / 2;
        uiButton.setLayoutParams(uiButtonParams);
    }

    @Override
    public void initNavigationBar() {

    }


    @OnClick({R.id.bt_pay, R.id.unpaid_later})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.bt_pay:
                showProgressDialog(LanguageUtil.getInstance().getString("dealing_please_wait"));
                // Page 1 with size 10 asks for up to ten orders, but only the first one is used.
                String state = "1";
                String type = "2";
                String page = "1";
                String pageSize = "10";
                String token = SharedPre.getInstance(this).getUserToken();
                getOrdersInUnPaidDialogActivity(state, type, page, pageSize, token);
                break;
            case R.id.unpaid_later:
                // Closing needs no request; the activity simply finishes.
                finish();
                break;
        }
    }

    /**
     * Only sends the request; the result arrives later through EventBus. The handler matches it by
     * the caller string "UnPaidDialogActivity.getOrdersInUnPaidDialogActivity".
     */
    public void getOrdersInUnPaidDialogActivity(String state, String type, String page, String pageSize, String token) {
        ServiceApi.getInstance().getOrders(state,
                type,
                page,
                pageSize,
                token);
    }

    /**
     * EventBus delivers onEventMainThread events on the main thread. The caller check keeps
     * getOrders replies meant for BillActivity from being handled here.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getOrders")) &&
                pEventBusModel.caller.equals("UnPaidDialogActivity.getOrdersInUnPaidDialogActivity")) {
            closeProgressDialog();
            // A non-zero code, a null package or an empty list only closes the progress dialog, so
            // the screen stays open for another try.
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Bill>> packageModel = pEventBusModel.getData();
                if (packageModel != null) {
                    List<Bill> list = packageModel.getData();
                    if (list != null && list.size() > 0) {
                        Bundle bundle = new Bundle();
                        // A null first element is replaced by an empty Bill, so PayMentActivity
                        // always receives an "order" extra.
                        bundle.putSerializable("order", list.get(0) == null ? new Bill() : list.get(0));
                        startActivity(PayMentActivity.class, bundle);
                        // Finishing after the launch removes this dialog from the back stack.
                        finish();
                    }
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("getOrders")) &&
                pEventBusModel.caller.equals("UnPaidDialogActivity.getOrdersInUnPaidDialogActivity")) {
            // On failure the progress dialog closes and the screen stays open, so the user can tap
            // pay again.
            closeProgressDialog();
            LogUtil.e("lun", "=== Failure ==: ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
