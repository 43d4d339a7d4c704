package com.fennovel.app.modules.user;

import com.fennovel.app.R;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * The user guide: the server's help page (ServiceApi.getUserGuide()), shown as the agreement is.
 */
@ContentView(R.layout.activity_web_page)
public class UserGuideActivity extends UserAgreementActivity {
    @Override
    protected String pageUrl() {
        return ServiceApi.getInstance().getUserGuide();
    }

    @Override
    protected String titleKey() {
        return "user_guide";
    }
}
