/*
 * Shows one of three states in the same space: a loading indicator with text, a network error
 * message, or a no-result message. Each show method makes its own state VISIBLE and sets the other
 * two GONE. Tapping the network error text switches back to loading and then notifies the retry
 * listener, if one is set.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoadingView extends RelativeLayout {

    @ViewInject(R.id.views_loading_view_layout)
    private LinearLayout mLoadingLayout;

    @ViewInject(R.id.views_loading_view_txt)
    private TextView mLoadingTextDescription;

    @ViewInject(R.id.views_loading_network_error)
    private TextView mNetworkError;

    @ViewInject(R.id.views_loading_no_result)
    private TextView mNoResult;

    /**
     * This listener is optional; when it is null, a retry tap only switches the view to the
     * loading state.
     */
    private onNetworkRetryListener mNetworkRetryListener;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The labels come from LanguageUtil keys rather than from string resources.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.views_loading_view, this);
        ViewUtils.inject(this);
        mLoadingTextDescription.setText(LanguageUtil.getInstance().getString("common_loading"));
        mNetworkError.setText(LanguageUtil.getInstance().getString("common_network_error1"));
        mNoResult.setText(LanguageUtil.getInstance().getString("common_not_result"));
    }

    public void showNetworkError() {
        mNetworkError.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoResult.setVisibility(View.GONE);
    }

    public void showNoResultData() {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }

    /**
     * This overwrites the default no-result text. The no-argument showNoResultData then keeps
     * showing this message, because nothing restores the default.
     */
    public void showNoResultData(String msg) {
        mNoResult.setText(msg);
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }

    /**
     * The view switches to loading before the callback runs, so a listener that fails at once can
     * call showNetworkError or showNoResultData and that state will be the one shown.
     */
    @OnClick(R.id.views_loading_network_error)
    public void onNetworkRetry(View v) {
        // 显示正在加载的界面
        showLoadingView();
        if (mNetworkRetryListener != null) {
            mNetworkRetryListener.onNetworkRetryEvent();
        }
    }

    public void setNetworkRetryListener(onNetworkRetryListener networkRetryListener) {
        this.mNetworkRetryListener = networkRetryListener;
    }

    /**
     * The callback for a retry tap; it runs after the view already shows the loading state.
     */
    public interface onNetworkRetryListener {

        /**
         * 网络重试回调事件
         */
        void onNetworkRetryEvent();

    }

}
