package com.alvivio.coach.android.api;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Every call posts to this single endpoint; the JSON-RPC method name is carried in the body.
 */
public interface ApiInterface {

    /**
     * @brief Call mobile_rpc API
     *
     * @param body RequestBody
     *
     * @return Call<ResponseBody>
     */
    @POST("/mobile.rpc")
    Call<ResponseBody> mobile_rpc(@Body RequestBody body);
}
