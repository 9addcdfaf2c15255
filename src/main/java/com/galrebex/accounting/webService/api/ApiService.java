/*
 * Declares the remote endpoints as a Retrofit interface, so Retrofit generates the implementation.
 * Each method returns a Call that does nothing until the caller executes or enqueues it, and every
 * endpoint replies with the same ModelResultResponse wrapper.
 */
package com.galrebex.accounting.webService.api;

import com.galrebex.accounting.webService.model.MessageBaseModel;
import com.galrebex.accounting.webService.model.ModelResultResponse;
import com.galrebex.accounting.webService.model.PaymentModel;
import com.galrebex.accounting.webService.model.UserDetailBaseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * Posts the whole user detail wrapper as the request body.
     */
    @POST("saveuserdetail")
    Call<ModelResultResponse> sendNewToken(@Body UserDetailBaseModel userDetailModel);

    @POST("savebankmessages")
    Call<ModelResultResponse> sendBankMessage(@Body MessageBaseModel continuousMessages);

    @GET("banks/")
    Call<ModelResultResponse> getWalletBanks();

    @POST("saveBazarPayment")
    Call<ModelResultResponse> saveBazarPayment(@Body PaymentModel model);
}
