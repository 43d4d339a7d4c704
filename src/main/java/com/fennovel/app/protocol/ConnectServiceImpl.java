/*
 * Sends requests through a Retrofit service. Each URL is built at call time from the C.Config
 * parts that HttpBuilder.build writes, plus a query string made from a parameter map. Each call is
 * subscribed off the main thread, and the observer receives results on the Android main thread.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl extends RetrofitUtils {

    /**
     * Created once, when the class loads, from the Retrofit instance that RetrofitUtils supplies.
     */
    protected static final IConnectServiceApi service = getRetrofit().create(IConnectServiceApi.class);

    /**
     * 动态接口。根据dynamic调用不同接口。如没有。则默认dynamic为""。
     *
     * @param dynamic
     * @param pMap
     * @param observer
     */
    public static void DynamicUrl(String dynamic, Map<String, String> pMap, Observer observer) {
        String url;
        // An empty dynamic uses the configured second-level path, and any other value takes its
        // place. For example, with first-level "/api", dynamic "/x" and a map holding only ver=2,
        // the URL is BASE_URL + "/api/x?ver=2". A null dynamic throws at equals.
        if (dynamic.equals("")) {
            url = C.Config.BASE_URL + C.Config.BASE_URL_SPACE + C.Config.BASE_URL_DYNAMIC_SPACE + getApi(pMap);
        } else {
            url = C.Config.BASE_URL + C.Config.BASE_URL_SPACE + dynamic + getApi(pMap);
        }

        LogUtil.e("lun", url);
        setSubscribe(service.dynamic(url), observer);
    }

    /**
     * 动态接口。从指定Map里找到 url作为调用获取的接口；若没有url键值对则会找不到接口。
     *
     * @param pMap
     * @param observer
     */
    public static void SingleDynamicUrl(Map<String, String> pMap, Observer observer) {
        String url = pMap.get("url");
        setSubscribe(service.dynamicGet(url), observer);
    }

    public static String getApi(Map<String, String> pMap) {
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append("?");
        int i = 0;

        // Keys and values are appended as given, in the map's iteration order, with "&" between
        // pairs. So {a=1,b=2} gives "?a=1&b=2", and an empty map gives just "?".
        for (Map.Entry<String, String> entry : pMap.entrySet()) {
            vBuilder.append(entry.getKey());
            vBuilder.append("=");
            vBuilder.append(entry.getValue());

            if (i < pMap.size() - 1) {
                vBuilder.append("&");
            }
            i++;
        }
        return vBuilder.toString();
    }

    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
