package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The user agreement: the server's agreement page (ServiceApi.getUserAgreement()) in a web view.
 * UserGuideActivity shows the guide the same way.
 */
@ContentView(R.layout.activity_web_page)
public class UserAgreementActivity extends BaseActivity {
    @ViewInject(R.id.web_page)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(pageUrl());
    }

    protected String pageUrl() {
        return ServiceApi.getInstance().getUserAgreement();
    }

    protected String titleKey() {
        return "use_agreement";
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString(titleKey()));
    }
}
