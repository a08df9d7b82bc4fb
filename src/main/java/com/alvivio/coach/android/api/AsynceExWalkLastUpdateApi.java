/*
 * Sends a JSON-RPC 2.0 GetExWalkLastUpdate call keyed by the member auth key and parses the reply
 * into a LastUpdateModel. execute fills the inherited parameter field and then calls apiExecute.
 * createCall sends that JSON as text/plain to the mobile.rpc endpoint, and parseResult converts a
 * successful reply.
 */
package com.alvivio.coach.android.api;

import android.app.Activity;
import android.content.Context;

import com.alvivio.coach.android.model.LastUpdateModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;

public class AsynceExWalkLastUpdateApi extends ApiBase<LastUpdateModel> {

    public AsynceExWalkLastUpdateApi(Activity activity, ApiCallBack callback){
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


    public void execute(Context context, String authKey){
        try {
            // rpc
            parameter = new JSONObject();
            parameter.put("method", "GetExWalkLastUpdate");
            parameter.put("jsonrpc", "2.0");
            parameter.put("id", "0");

            // params
            JSONObject params = new JSONObject();
            params.put("memAuthKey", authKey);

            // params is attached after the envelope fields; JSONObject key order does not change
            // the meaning of the request.
            parameter.put("params", params);

        } catch (JSONException e) {
            // A failed put is only logged, and apiExecute still runs with whatever parameter
            // holds.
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
        // execute must already have set parameter, since the body is its serialized JSON string.
        return api_interface.mobile_rpc(RequestBody.create(MediaType.parse("text/plain"), parameter.toString()));
    }

    /**
     * 파싱 데이터 반환
     *
     * @param context     Context
     * @param result_code int 결과 코드
     * @param result_data String 결과 데이터
     * @return LastUpdateModel
     */
    @Override
    protected LastUpdateModel parseResult(Context context, int result_code, String result_data) throws JSONException {
        // Non-zero result codes, a null body and malformed JSON all return null, so callers must
        // handle a null model.
        if(result_code == 0 && result_data != null ) {
            try {
                return LastUpdateModel.parse(new JSONObject(result_data));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
