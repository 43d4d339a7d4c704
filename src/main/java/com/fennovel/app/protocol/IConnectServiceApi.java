/*
 * Retrofit calls that take the full request URL on each call through @Url and return the raw
 * response body as an Observable.
 */
package com.fennovel.app.protocol;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface IConnectServiceApi {
    @POST
    Observable<ResponseBody> dynamic(@Url String url);

    @GET
    Observable<ResponseBody> dynamicGet(@Url String url);
}
