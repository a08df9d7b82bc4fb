/*
 * Uploads a batch of walk records as a JSON-RPC 2.0 SetExWalk call and parses the reply into an
 * AsyncExWalkModel. execute builds the envelope into the inherited parameter field and then calls
 * apiExecute. createCall posts that envelope as text/plain to the mobile.rpc endpoint, and
 * parseResult turns a successful response into the model.
 */
package com.alvivio.coach.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alvivio.coach.android.model.AsyncExWalkModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;

public class AsyncExWalkApi extends ApiBase<AsyncExWalkModel> {

    public AsyncExWalkApi(Activity activity, ApiCallBack callback){
        super(activity, 1, callback);
    }

    @Override
    protected boolean isFailParams() {
        return false;
    }
    @Override
    protected String getBaseUrl() {
        return "https://rpc.fitcoach.example:11002";
    }


    public void execute(Context context, String authKey, JSONArray data){
        try {
            // params
            JSONObject params = new JSONObject();
            // The array is stored as its JSON text, so the server receives a string value holding
            // the serialized list rather than a nested array.
            params.put("walkList", data.toString());
            params.put("memAuthKey", authKey);

            // rpc
            parameter = new JSONObject();
            parameter.put("method", "SetExWalk");
            parameter.put("jsonrpc", "2.0");
            parameter.put("id", "0");
            parameter.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiExecute();
    }

    /**
     * API Call 생성
     *
     * @param api_interface ApiInterface API Retrofit Interface
     * @return Call<ResponseBody> API Call
     */
    @Override
    protected Call<ResponseBody> createCall(ApiInterface api_interface) {
        return api_interface.mobile_rpc(RequestBody.create(MediaType.parse("text/plain"), parameter.toString()));
    }

    /**
     * 파싱 데이터 반환
     *
     * @param context     Context
     * @param result_code int 결과 코드
     * @param result_data String 결과 데이터
     * @return AsyncExWalkModel
     */
    @Override
    protected AsyncExWalkModel parseResult(Context context, int result_code, String result_data) throws JSONException {
        Log.e("@@@OnFit", "re : " + result_data);
        // Any result other than code 0 with a body, and any body that cannot be parsed, yields
        // null instead of an exception.
        if(result_code == 0 && result_data != null ) {
            try {
                return AsyncExWalkModel.parse(new JSONObject(result_data));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
