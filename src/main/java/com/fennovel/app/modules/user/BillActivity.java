/*
 * Pull-to-refresh list of the user's bills, loaded a page at a time. PageHelper tracks the page
 * index. This activity is its listener, so onNextPage sends a getOrders request for the page it is
 * given. Replies come back in onEventMainThread, filtered by flag and by the caller
 * "BillActivity.getOrdersInBillActivity". Page 1 replaces the adapter data, later pages are
 * appended, and pageDone or pageFail reports the outcome to PageHelper. Pulling down resets and
 * reloads page 1. Pulling up loads the next page, or shows a toast when hasNextPage is false.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.adapter.BillListAdapter;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_bill)
public class BillActivity extends BaseActivity implements PageHelper.onPageHelperListener {

    @ViewInject(R.id.bill_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.bill_loadingview)
    private LoadingView mLoadingview;

    private PageHelper mPageHelper;
    private BillListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mPageHelper = new PageHelper();
        // The listener is set before the first nextPage call, so that call can reach onNextPage.
        mPageHelper.setOnPageHelperListener(this);
        initView();
        mPageHelper.nextPage();
    }

    public void initView() {
        mLoadingview.showLoadingView();
        // No ImageHelper is passed in; the adapter sets its logos from drawable resources.
        mAdapter = new BillListAdapter(this, null);
        mListView.setAdapter(mAdapter);
        // BOTH allows pull-down to refresh and pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Header shown means a pull-down. Resetting first makes the next request fetch
                // page 1 and replace the list.
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    if (!mPageHelper.hasNextPage()) {
                        showToast(LanguageUtil.getInstance().getString("no_more_data"));
                        // No request will be sent, so the refresh indicator has to be ended here.
                        // Otherwise it would keep spinning.
                        mListView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping a row does nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getOrders")) &&
                pEventBusModel.caller.equals("BillActivity.getOrdersInBillActivity")) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Bill>> packageModel = pEventBusModel.getData();
                // packageModel is dereferenced without a null check.
                if (!packageModel.isNullRecord) {
                    List<Bill> list = packageModel.getData();
                    // Page index 1 is the first page. An empty first page shows the no-result
                    // view; otherwise the list replaces the adapter's data and the loading view is
                    // hidden.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        if (list.size() == 0) {
                            mLoadingview.setVisibility(View.VISIBLE);
                            mLoadingview.showNoResultData();
                        } else {
                            mAdapter.setData(list);
                            mLoadingview.setVisibility(View.GONE);
                        }
                    } else {
                        mAdapter.addData(list);
                    }
                    // PageHelper is told how many bills arrived on this page.
                    mPageHelper.pageDone(list.size());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Only an empty first page shows the no-result view; a later one ends paging.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        mLoadingview.setVisibility(View.VISIBLE);
                        mLoadingview.showNoResultData();
                    }
                    mPageHelper.pageDone(0);
                }
            } else {
                // A non-zero code shows a toast and leaves the loaded rows as they are.
                showToast(LanguageUtil.getInstance().getString("queay_list_fail"));
                // A refused first page replaces the loading view with the error view.
                if (mPageHelper.getCurPageIdx() == 1) {
                    mLoadingview.showNetworkError();
                }
            }
            // Every success-flag reply ends the refresh indicator, whatever its code.
            mListView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("getOrders")) &&
                pEventBusModel.caller.equals("BillActivity.getOrdersInBillActivity")) {
            closeProgressDialog();
            // The failed page is reported to PageHelper before the indicator stops.
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingview.showNetworkError();
            }
            LogUtil.e("lun", "=== Failure ==: ");
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().getNavTitleView().setText(LanguageUtil.getInstance().getString("bill_list"));
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // pageIdx and pageSize come from PageHelper and are sent as strings.
        getOrdersInBillActivity(pageIdx, pageSize);
    }

    public void getOrdersInBillActivity(int pageIdx, int pageSize) {
        // State and type are sent empty, whereas the unpaid dialog sends "1" and "2" for the same
        // call.
        ServiceApi.getInstance().getOrders("",
                "",
                pageIdx + "",
                pageSize + "",
                SharedPre.getInstance(this).getUserToken());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscriber that onCreate registered.
        EventBus.getDefault().unregister(this);
    }
}
