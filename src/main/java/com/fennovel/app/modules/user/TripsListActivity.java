/*
 * Shows the user's trips as a paged pull-to-refresh list, and opens a trip's details or starts
 * payment for an unpaid trip. PageHelper asks for pages through its listener callback onNextPage,
 * which sends getTrips via ServiceApi. Replies arrive as EventBus events in onEventMainThread,
 * which fills the adapter and reports each page's size back to PageHelper. Tapping an unpaid trip
 * sends a separate getOrders request, and its first bill is handed to PayMentActivity. The
 * activity stays registered on EventBus from onCreate until onDestroy.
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
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.pay.PayMentActivity;
import com.fennovel.app.protocol.ServiceApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_trips_list)
public class TripsListActivity extends BaseActivity implements PageHelper.onPageHelperListener {
    @ViewInject(R.id.trips_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.trips_loadingview)
    private LoadingView mLoadingview;

    private TripsListAdapter mAdapter;
    /**
     * Holds the current page index and whether more pages exist; both the refresh listener and the
     * event handler read and update it.
     */
    private PageHelper mPageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registered before the first page is requested, so the reply event always has a receiver.
        EventBus.getDefault().register(this);
        mPageHelper = new PageHelper();
        // The listener is set and the views are built before nextPage, so the page request reaches
        // onNextPage and the reply finds an adapter to fill.
        mPageHelper.setOnPageHelperListener(this);
        initView();
        mPageHelper.nextPage();
    }

    public void initView() {
        // Covers the list until the first page answers; onEventMainThread then hides it or
        // switches it to the no-result or error state.
        mLoadingview.showLoadingView();
        mAdapter = new TripsListAdapter(this, null);
        mListView.setAdapter(mAdapter);
        // BOTH allows pulling the header down to reload and pulling the footer up to load the next
        // page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull resets the helper to page one before requesting it, so the reply
                // replaces the list through setData.
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    // The spinner must be stopped here because no request is sent, so no event
                    // will arrive to stop it.
                    if (!mPageHelper.hasNextPage()) {
                        String strNoMoreDate = LanguageUtil.getInstance().getString("no_more_data");
                        showToast(strNoMoreDate);
                        mListView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Trip trip = (Trip) parent.getAdapter().getItem(position);
                if (trip != null) {
                    if (trip.getOrderStatus() == 0) //已支付账单
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("trip", trip);
                        startActivity(TripDetailsActivity.class, bundle);
                    } else if (trip.getOrderStatus() == 1)//未支付账单
                    {
                        // An unpaid trip queries orders (status 1, order type 2, first page of
                        // ten) instead of opening details; both event branches for getOrders close
                        // this dialog.
                        showProgressDialog(LanguageUtil.getInstance().getString("dealing_please_wait"));
                        String status = "1";
                        String orderType = "2";
                        String curPage = "1";
                        String pageSize = "10";
                        String token = SharedPre.getInstance(TripsListActivity.this).getUserToken();
                        getOrdersInTripsListActivity(status, orderType, curPage, pageSize, token);
                    }
                }
            }
        });

    }

    /**
     * Only sends the request; the result comes back as an event, which is handled here only if its
     * caller equals this method's qualified name.
     */
    public void getOrdersInTripsListActivity(String status, String orderType, String curPage, String pageSize, String token) {
        ServiceApi.getInstance().getOrders(status, orderType, curPage, pageSize, token);
    }

    /**
     * Each branch checks both the flag and the caller string, so events meant for other screens or
     * methods fall through untouched. The getOrders and getTrips checks are separate if chains, so
     * every event is tested against both.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getOrders")) && pEventBusModel.caller.equals("TripsListActivity.getOrdersInTripsListActivity")) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0 && pEventBusModel.getData() != null) {
                PackageModel<List<Bill>> packageModel = pEventBusModel.getData();
                List<Bill> list = packageModel.getData();
                if (list != null && list.size() > 0) {
                    Bundle bundle = new Bundle();
                    // Only the first bill is passed on, and a null first entry is replaced by an
                    // empty Bill. An empty list opens nothing.
                    bundle.putSerializable("order", list.get(0) == null ? new Bill() : list.get(0));
                    startActivity(PayMentActivity.class, bundle);
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("getOrders")) && pEventBusModel.caller.equals("TripsListActivity.getOrdersInTripsListActivity")) {
            closeProgressDialog();
            LogUtil.e("lun", "=== Failure ==: ");
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getTrips")) && pEventBusModel.caller.equals("TripsListActivity.getTripsInTripsListActivity")) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Trip>> packageModel = pEventBusModel.getData();
                if (!packageModel.isNullRecord) { // 当查询有数据时
                    //处理请求数据
                    List<Trip> data = packageModel.getData();
                    // Page index 1 means the first load or a header refresh, so the data replaces
                    // the adapter's list and an empty page shows the no-result view; later pages
                    // are appended.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        if (data.size() == 0) {
                            mLoadingview.setVisibility(View.VISIBLE);
                            mLoadingview.showNoResultData();
                        } else {
                            mAdapter.setData(data);
                            mLoadingview.setVisibility(View.GONE);
                        }
                    } else {
                        mAdapter.addData(data);
                    }

                    // The item count goes back to PageHelper, and hasNextPage reflects it on the
                    // next footer pull.
                    mPageHelper.pageDone(data.size());
                    mAdapter.notifyDataSetChanged();
                } else {//没数据
                    // Only an empty first page shows the no-result view; a later one ends paging.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        mLoadingview.setVisibility(View.VISIBLE);
                        mLoadingview.showNoResultData();
                    }
                    mPageHelper.pageDone(0);
                }
            } else {
                String strFailTip = LanguageUtil.getInstance().getString("queay_list_fail");
                showToast(strFailTip);
                // A refused first page replaces the loading view with the error view.
                if (mPageHelper.getCurPageIdx() == 1) {
                    mLoadingview.showNetworkError();
                }
            }
            // Stops the pull spinner for every successful getTrips reply, whether its data was
            // used, empty or refused.
            mListView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("getTrips")) && pEventBusModel.caller.equals("TripsListActivity.getTripsInTripsListActivity")) {
            closeProgressDialog();
            // A failed page is reported to PageHelper; on page one the error view replaces the
            // loading view.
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
        getNavigation().getNavTitleView().setText(LanguageUtil.getInstance().getString("my_trace"));
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        getTripsInTripsListActivity(pageIdx, pageSize);
    }

    public void getTripsInTripsListActivity(int pageIdx, int pageSize) {
        // Page index and size are sent as strings, and the order type is fixed at 0 for this list.
        String orderType = "0";
        String strPageIdx = pageIdx + "";
        String strPageSize = pageSize + "";
        String token = SharedPre.getInstance(this).getUserToken();
        ServiceApi.getInstance().getTrips(orderType, strPageIdx, strPageSize, token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate, so a destroyed activity receives no more events.
        EventBus.getDefault().unregister(this);
    }
}
