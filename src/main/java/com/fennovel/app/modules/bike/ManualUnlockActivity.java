/*
 * Lets the user type a bike number into ManualUnlockView and gives it back to the activity that
 * started this one for a result. The view calls onBikeNumBerInputComplete when input is done,
 * which returns the number under the "result" extra with RESULT_OK and closes. Leaving through the
 * left menu returns no data.
 */
package com.fennovel.app.modules.bike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ManualUnlockView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_manual_unlock)
public class ManualUnlockActivity extends BaseActivity implements ManualUnlockView.OnBikeNumberInputCompleteListener {

    @ViewInject(R.id.commit_number)
    TextView commit_number;

    @ViewInject(R.id.input_hint)
    TextView input_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManualUnlockView manualUnLockView = (ManualUnlockView) findViewById(R.id.manual_unlock_view);
        manualUnLockView.setOnBikeNumBerInputCompleteListener(this);
        input_hint.setText(LanguageUtil.getInstance().getString("please_input_correct_number"));
        commit_number.setText(LanguageUtil.getInstance().getString("confirm_text"));
    }


    @Override
    public void initNavigationBar() {
        // Keeps the layout's default title when the intent has no "title".
        String vTitle = this.getIntent().getStringExtra("title");
        if (vTitle != null && !vTitle.isEmpty()) {
            this.getNavigation().setNavTitle(vTitle);
        }

        this.getNavigation().getNavTitleView().setTextColor(getResources().getColor(R.color.common_black));
        // 左键
        this.getNavigation().getLeftMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as cancelled.
                finish();
            }
        });
    }


    @Override
    public void onBikeNumBerInputComplete(String bikeNumber) {
        Log.e("lzx", "bikeNumber = " + bikeNumber);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // Callers read the number from this "result" key.
        bundle.putString("result", bikeNumber);
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
