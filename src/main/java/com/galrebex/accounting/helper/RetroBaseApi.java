/*
 * Retrofit endpoints: both are HTTP GETs whose arguments fill URL path segments, and both decode
 * the reply into RetroGetScorePermision.
 */
package com.galrebex.accounting.helper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RetroBaseApi {
    /**
     * Each argument fills its braced segment by name, so the URL's order is fixed by this template
     * and not by the parameter order.
     */
    @GET("registerUser/{imei}/{token}/{device}/{relver}/{appver}/{pname}/{appname}")
    Call<RetroGetScorePermision> registerUser(@Path("imei") String imei,@Path("token") String token,@Path("device") String device,@Path("relver") String relver,@Path("appver") String appver,@Path("pname") String pname,@Path("appname") String appname);

    @GET("get_settings/{market}/{appver}")
    Call<RetroGetScorePermision> sendMarketInfo(@Path("market") String market, @Path("appver") String appver);
}
