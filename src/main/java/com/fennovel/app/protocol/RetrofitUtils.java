package com.fennovel.app.protocol;

import com.fennovel.app.Constant;
import com.fennovel.app.common.C;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitUtils {

    /**
     * Retrofit on C.Config's base URL with RxJava 1 calls. It runs when ConnectServiceImpl loads,
     * which may come before Constant.initializeHttp(), so it sets C.Config itself then.
     */
    public static Retrofit getRetrofit() {
        if (C.Config.BASE_URL == null) {
            Constant.initializeHttp();
        }
        return new Retrofit.Builder()
                .baseUrl(C.Config.BASE_URL + "/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
