/*
 * Edits the user's nickname. The field starts with the stored nickname and the cursor at its end,
 * and the image button clears the field. Save in the navigation bar sends the URL-encoded name
 * with the stored avatar URL and token through ServiceApi, but only when online and the field is
 * not empty. The EventBus reply stores the name that was saved and closes the screen when it
 * succeeds.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

@ContentView(R.layout.activity_modify_info)
public class ModifyInfoActivity extends BaseActivity {
    @ViewInject(R.id.modify_nick_edit)
    EditText nick;
    @ViewInject(R.id.image_delete)
    ImageView delete;
    @ViewInject(R.id.nickname)
    TextView nickname;

    private SharedPre mSharedPre;
    /**
     * Captured when save is clicked and written to SharedPre only after a successful reply, so a
     * failed update leaves the stored nickname unchanged.
     */
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSharedPre = SharedPre.getInstance(this);
        nickname.setText(LanguageUtil.getInstance().getString("nickname"));
        nick.setText(mSharedPre.getUserNick());
        Editable etext = nick.getText();
        // Puts the cursor after the last character; for "Tom" it goes to index 3.
        Selection.setSelection(etext, etext.length());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nick.setText("");
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("modify_nick_name"));
        TextView saveView = new TextView(this);
        saveView.setText(LanguageUtil.getInstance().getString("common_text_save"));
        getNavigation().addRightBar(saveView);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //昵称判断
                mName = nick.getText().toString();
                // Offline, nothing is sent.
                if (Functions.getNetworkState(ModifyInfoActivity.this) == Functions.NETWORN_NONE) {
                    showToast(LanguageUtil.getInstance().getString("check_no_network"));
                } else if (!mName.isEmpty()) {
                    //修改名字之后调用
                    ServiceApi.getInstance().updateUser(URLEncoder.encode(mName), mSharedPre.getImgUrl(), mSharedPre.getUserToken());
                } else {
                    showToast(LanguageUtil.getInstance().getString("common_input_is_null"));
                }
            }
        });

    }

    /**
     * The code is read and the dialog closed for any event, but only an updateUser success flag is
     * acted on.
     */
    public void onEventMainThread(EventBusModel entity) {
        //修改名字响应
        int code = entity.getCode();
        //隐藏进度条
        closeProgressDialog();
        if (entity.flag.equals(C.message.getSuccessFlag("updateUser"))) {
            if (code == 0) {
                // Stores the plain name, not the encoded one sent to the server.
                mSharedPre.saveUserNick(mName);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, code));
            }
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
