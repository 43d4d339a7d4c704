/*
 * Shows the home page with a map and the navigation bar hidden; the start button only tells the
 * user which location providers are on. onActivityCreated registers for EventBus and builds the
 * map wrapper, whose ready callback centers on the stored position and shows the user's location.
 * Resume, pause and destroy are forwarded to the map, which exists by then because
 * onActivityCreated runs before onResume.
 */
package com.fennovel.app.modules.bike;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.map.Map;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeFragment extends BaseFragment implements OnMapReadyCallback {

    @ViewInject(R.id.start)
    Button mStart;

    private View mMapView;
    private Map mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setVisibility(View.GONE);
    }

    private void initView(Bundle savedInstanceState) {
        mMap = new Map();
        // Finds the map container in the layout from onCreateView and passes savedInstanceState on
        // to the map.
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map_view), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                // GPS is checked first, so when both providers are on, the GPS message is shown.
                if (providers.contains("gps")) {
                    showToast(LanguageUtil.getInstance().getString("gps_contraler_enable"));
                } else if (providers.contains("network")) {
                    showToast(LanguageUtil.getInstance().getString("network_contraler_enable"));
                } else {
                    showToast(LanguageUtil.getInstance().getString("check_gps_and_network"));
                }
            }
        });
    }

    @Override
    public void onMapReady() {
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // With no stored position the map stays where it loaded.
                if (GlobalData.getLatLng() != null) {
                    mMap.location(GlobalData.getLatLng());
                }
            }
        });
        mMap.myLocation();
        mMap.setIsShowPhone(false);
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        switch (eventBusModel.type) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
