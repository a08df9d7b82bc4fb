package com.alvivio.coach.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alvivio.coach.android.model.AppVerChkModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;

/**
 *이름        : 앱 버전 확인
 *method      : GetAppVerChk
 *params      : appType, osCode, currVersion ( 현재 버전 정보 )
 *
 */
public class AppVerChkApi extends ApiBase<AppVerChkModel> {

    /*
     * Constructor
     */

    public AppVerChkApi(Activity activity, ApiCallBack callback){
        // Request code 1 is returned to the callback with each result.
        super(activity, 1, callback);
    }

    /*
     * CallBack
     */
    /**
     * 파싱 데이터 반환
     *
     * @param context     Context
     * @param result_code int 결과 코드
     * @param result_data String 결과 데이터
     * @return AppVerChkModel 파싱 데이터
     */
    @Override
    protected AppVerChkModel parseResult(Context context, int result_code, String result_data) throws JSONException {
        Log.e("@@@OnFit", "re : " + result_data);
        // A non-zero code, null data or JSON that fails to parse all give null; the splash treats
        // null as "no update needed".
        if(result_code == 0 && result_data != null ) {
            try {
                return AppVerChkModel.parse(new JSONObject(result_data));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    protected boolean isFailParams() {
        return false;
    }
    @Override
    protected String getBaseUrl() {
        return "https://rpc.fitcoach.example:11002";
    }


    /**
     * Builds a JSON-RPC 2.0 request with the fixed id "0". If building throws, apiExecute still
     * runs with whatever parameter holds.
     */
    public void execute(Context context, int appType, int osCode, String currVersion) {
        try {
            // params
            JSONObject params = new JSONObject();
            params.put("appType", appType);
            params.put("osCode", osCode);
            params.put("currVersion", currVersion);

            // rpc
            parameter = new JSONObject();
            parameter.put("method", "GetAppVerChk");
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
        Log.e("@@@REQUEST_API", "" + parameter.toString());
        // The JSON is sent as a text/plain string; parameter must already be set by execute.
        return api_interface.mobile_rpc(RequestBody.create(MediaType.parse("text/plain"), parameter.toString()));
    }
}
