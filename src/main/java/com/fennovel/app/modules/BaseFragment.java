package com.fennovel.app.modules;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.NavigationView;
import com.lidroid.xutils.ViewUtils;

/**
 * Base of the app's fragments: binds the @ViewInject fields and @OnClick methods of its view
 * and calls initNavigationBar() once the view exists. The title bar is the NavigationView that
 * the fragment's layout holds.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initNavigationBar();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        initNavigationBar();
    }

    public NavigationView getNavigation() {
        return BaseActivity.findNavigation(getView());
    }

    public View findViewById(int pId) {
        return getView().findViewById(pId);
    }

    public void showToast(String pMsg) {
        ToastUtil.showToast(getActivity(), pMsg);
    }
}
