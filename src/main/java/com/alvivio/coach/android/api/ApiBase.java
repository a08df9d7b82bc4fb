/*
 * Binds the library's generic API base to this app's ApiInterface, so subclasses supply only the
 * request body, endpoint and parsing. Subclasses fill the shared parameter JSON before executing,
 * and their createCall serializes it.
 */
package com.alvivio.coach.android.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import retrofit.Retrofit;

public abstract class ApiBase<Result> extends kr.co.welsalor.base.api.ApiBase<Result, ApiInterface> {

    /**
     * JSON-RPC envelope that each subclass's execute method builds and its createCall reads; null
     * until execute runs.
     */
    protected JSONObject parameter = null;

    /*
     * Constructor
     */

    public ApiBase(Context context, int request_code, ApiCallBack callback, int timeout) {
        super(context, request_code, callback, timeout);
    }

    public ApiBase(Activity activity, int request_code, ApiCallBack callback, int timeout) {
        super(activity, request_code, callback, timeout);
    }

    public ApiBase(Context context, int request_code, ApiCallBack callback) {
        super(context, request_code, callback);
    }

    public ApiBase(Activity activity, int request_code, ApiCallBack callback) {
        super(activity, request_code, callback);
    }

    /**
     * API Retrofit Interface 설정
     *
     * @param retrofit Retrofit
     * @return ApiInterface ApiInterface
     */
    @Override
    protected ApiInterface createApiInterface(Retrofit retrofit) {
        // Retrofit builds a proxy that implements the POST mobile.rpc method declared in
        // ApiInterface.
        return retrofit.create(ApiInterface.class);
    }

    /**
     * 패키지 네임 반환
     *
     * @return String 패키지 네임
     */
    @Override
    protected String getApplicationId() {
        // Returns a fixed value rather than querying the installed package; the same holds for
        // getVersionCode.
        return "com.alvivio.coach.android";
    }

    /**
     * 버전 코드 반환
     *
     * @return int 버전 코드
     */
    @Override
    protected int getVersionCode() {
        return 18;
    }
}
