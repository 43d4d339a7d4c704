/*
 * About screen. It shows the localized app name, update label and company name, plus the installed
 * versionName with a "v" prefix. Tapping update_app_item checks the network state. With a
 * connection it shows a progress dialog and runs versionUpdate, which builds a check URL from the
 * package name and hands UpdateManager the localized strings from upDateStringMap. The activity
 * also passes itself to setStopDialog as the ICloseDialoger, whose closeDialog closes the progress
 * dialog. onCreate fills the string map, so it is ready before any click.
 */
package com.fennovel.app.modules.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.version.update.ICloseDialoger;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

@ContentView(R.layout.activity_app_info)
public class AppInfoActivity extends BaseActivity implements ICloseDialoger {
    /**
     * Maps each update-dialog text key to its localized string. versionUpdate hands this same
     * instance to UpdateManager.
     */
    private HashMap<String, String> upDateStringMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initUpdateString();
    }


    @ViewInject(R.id.version_app_name)
    TextView mAppName;

    @ViewInject(R.id.app_update)
    TextView mAppUpdate;

    @ViewInject(R.id.company_name)
    TextView mCompanyName;

    @ViewInject(R.id.version_code_text)
    TextView mVersioncode;


    private void initView() {
        mAppName.setText(LanguageUtil.getInstance().getString("app_name"));
        mAppUpdate.setText(LanguageUtil.getInstance().getString("app_update"));
        mCompanyName.setText(LanguageUtil.getInstance().getString("company_name"));

        PackageManager manager = MainApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            // A versionName of "1.2" shows as "v1.2".
            mVersioncode.setText("v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version text keeps whatever the layout gives it.
            e.printStackTrace();
        }
    }


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("user_about"));
    }


    @OnClick({R.id.update_app_item})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.update_app_item:
                // With no connection no check is attempted.
                if (Functions.getNetworkState(AppInfoActivity.this) != Functions.NETWORN_NONE) {
                    // The dialog shown here is closed through closeDialog. versionUpdate registers
                    // this activity for that with setStopDialog.
                    showProgressDialog(LanguageUtil.getInstance().getString("version_update"));
                    versionUpdate();
                } else {
                    showToast(LanguageUtil.getInstance().getString("check_no_network"));
                }
                break;
        }
    }

    //检查更新
    private void versionUpdate() {
        String appName = null;
        try {
            // This is the app's own package name. If the lookup throws, appName stays null and the
            // URL gets "appName=null" through string concatenation.
            appName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String vUpdateUrl = "https://download.example//check?" + "&appName=" + appName + "&plat=android";
        UpdateManager vUpdateManager = new UpdateManager(this, this);
        // UpdateManager gets the map filled by initUpdateString, and that map keeps the
        // LanguageUtil keys unchanged.
        vUpdateManager.mStringMap = upDateStringMap;
        vUpdateManager.setStopDialog(this);
        vUpdateManager.checkUpdate(vUpdateUrl, 1);
    }

    @Override
    public void closeDialog() {
        closeProgressDialog();
    }


    /**
     * 初始化多语言字段
     */
    private void initUpdateString() {
        // Each entry uses the same key for the map and for the LanguageUtil lookup, so the two key
        // sets must stay in step.
        LanguageUtil vLanguageUtil = LanguageUtil.getInstance();
        upDateStringMap.put("versionUpdateTitle", vLanguageUtil.getString("versionUpdateTitle"));
        upDateStringMap.put("versionGprsCondition", vLanguageUtil.getString("versionGprsCondition"));
        upDateStringMap.put("versionUpdateNow", vLanguageUtil.getString("versionUpdateNow"));
        upDateStringMap.put("versionNotNow", vLanguageUtil.getString("versionNotNow"));
        upDateStringMap.put("versionIgnore", vLanguageUtil.getString("versionIgnore"));
        upDateStringMap.put("version_common_action_cancel", vLanguageUtil.getString("version_common_action_cancel"));
        upDateStringMap.put("version_common_downloading", vLanguageUtil.getString("version_common_downloading"));
        upDateStringMap.put("version_common_wait", vLanguageUtil.getString("version_common_wait"));
        upDateStringMap.put("version_common_hide", vLanguageUtil.getString("version_common_hide"));
        upDateStringMap.put("download_finish", vLanguageUtil.getString("download_finish"));
        upDateStringMap.put("version_is_latest", vLanguageUtil.getString("version_is_latest"));
        upDateStringMap.put("version_operation_failed", vLanguageUtil.getString("version_operation_failed"));
        upDateStringMap.put("app_version", vLanguageUtil.getString("app_version"));
    }

}
