/*
 * Runs one HTTP request per execution on an AsyncTask, with Retrofit over OkHttp, and reports a
 * numeric result code through ApiCallBack on the UI thread. A subclass supplies the base URL, the
 * Retrofit interface, the Call, a parameter check and a body parser. apiExecute starts a
 * GeneralApiAsyncTask whose doInBackground builds a client, runs the call, classifies it with
 * getRequestCodeFromResponse, then parses the body. The apiAsyncTask field is the shared state: it
 * marks a running task, decides whether a new apiExecute is dropped or replaces the old task, and
 * is cleared when the task ends or is cancelled.
 */
package kr.co.welsalor.base.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class ApiBase<Result, ApiInterface> {

    private static final String TAG = "API_BASE";

    /**
     * apiExecute treats UNKNOWN, ONCE_FIRST and any value other than ONCE_LAST the same way: a new
     * call is dropped while apiAsyncTask is set.
     */
    public static final int QUEUE_TYPE_UNKNOWN = 0; // 실행 중인 call 이 있으면 새 call 은 무시하는 방식
    public static final int QUEUE_TYPE_ONCE_FIRST = 1; // 첫번째 call 만 되고 나머지 call 은 무시하는 방식
    public static final int QUEUE_TYPE_ONCE_LAST = 2; // 마지막 call 만 되고 나머지 call 은 cancel 시키는 방식

    protected String mAuthorization = "";
    protected String mX_Login_Type = "";
    protected String mX_Lang = "";
    /**
     * This flag drives two things: the interceptor adds Authorization and X-Login-Type, and the
     * response parser reads message and code from the JSON body. It stays false unless a subclass
     * sets it.
     */
    protected boolean mIsHeader = false;

    private int flag = 0;

    /**
     * These codes are handed to ApiCallBack, and onSuccess is called only for 0. When mIsHeader is
     * true, an HTTP 200 passes the server's own code field through, so a server value of 0 is what
     * counts as success.
     */
    public static final int //
            REQUEST_CODE_SUCCESS = 0, //
            REQUEST_CODE_UNEXPECTED = 1, //   런타임 에러
            REQUEST_CODE_FAIL_NETWORK = 2, // 네트워크 연결 에러
            REQUEST_CODE_FAIL_SERVER = 3, // 서버 연결 에러
            REQUEST_CODE_FAIL_COMMUNICATION = 6,// 서버 통신에러
            REQUEST_CODE_FAIL_PARAMS = 8; // 잘 못된 파라미터 사용

    /**
     * The field is non-null from apiExecute until onPostExecute or onCancelled clears it.
     * AsyncTask runs both of those on the UI thread.
     */
    private AsyncTask apiAsyncTask = null;

    private ApiCallBack apiCallBack = null;

    private int queue_type = QUEUE_TYPE_UNKNOWN;
    private Context context = null;
    private Activity activity = null;

    /**
     * The timeout is in seconds and applies to both the read and the connect timeout of each
     * client.
     */
    private int timeout = 50;

    public final boolean isExecuting() {
        return apiAsyncTask != null;
    }

    /**
     * This only checks that some network is active, not that the server can be reached.
     * getActiveNetworkInfo returns null when none is active.
     */
    protected boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null;
    }

    /**
     * The running task is cancelled with interruption, so AsyncTask runs onCancelled instead of
     * onPostExecute. The callback then gets onCancellation rather than onSuccess or onFailure, and
     * the field is cleared there.
     */
    public final void onDestroy() {
        if (this.apiAsyncTask != null) {
            this.apiAsyncTask.cancel(true);
        }
    }

    protected final void apiExecute() {
        apiExecute(0);
    }

    /**
     * AsyncTask.execute must be called on the UI thread. minimum_time_millis goes to the task as
     * its only parameter, and doInBackground pads the run to at least that long when a body
     * arrived.
     */
    protected final void apiExecute(long minimum_time_millis) {
        Log.d(getApiName(), "api executed!");
        if (this.queue_type == QUEUE_TYPE_ONCE_FIRST) {
            if (this.apiAsyncTask == null) {
                this.apiAsyncTask = new GeneralApiAsyncTask();
                ((GeneralApiAsyncTask) this.apiAsyncTask).execute(minimum_time_millis);
            }
        } else if (this.queue_type == QUEUE_TYPE_ONCE_LAST) {
            // The old task's onCancelled finds the field already pointing at the new task and
            // leaves it alone. As a result, only the newest response reaches onSuccess or
            // onFailure.
            if (this.apiAsyncTask != null) {
                this.apiAsyncTask.cancel(true);
            }
            this.apiAsyncTask = new GeneralApiAsyncTask();
            ((GeneralApiAsyncTask) this.apiAsyncTask).execute(minimum_time_millis);
        } else {
            if (this.apiAsyncTask == null) {
                this.apiAsyncTask = new GeneralApiAsyncTask();
                ((GeneralApiAsyncTask) this.apiAsyncTask).execute(minimum_time_millis);
            }
        }
    }


    // 클라이언트 약속된 상수
    private Pair<Pair<Integer, String>, String> getRequestCodeFromResponse(Context context, Response<ResponseBody> response) {

        // These locals shadow the class constants with the same values.
        final int REQUEST_CODE_SUCCESS = 0; // 요청 성공
        final int REQUEST_CODE_UNEXPECTED = 1; // 예상치 못함
        final int REQUEST_CODE_FAIL_NETWORK = 2; // 네트웍 연결 안됨
        final int REQUEST_CODE_FAIL_SERVER = 3; // 서버에서 응답이 없음 (클라이언트 내부에서 예외발생)
        final int REQUEST_CODE_FAIL_COMMUNICATION = 6; // 서버응답은오지만 초기규격과 다른응답이 내려왔음
        final int REQUEST_CODE_FAIL_PARAMS = 8; // 파라미터 문제

        // This check comes first, so a call made while no network is active is reported as
        // FAIL_NETWORK even if some response object exists.
        if (!isNetworkConnected(context)) { // 네트웍 연결 실패
            return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_NETWORK, ""), null);
        }

        String response_str = null;

        if (response != null) {
            Log.e(getApiName(), "response.code() -> " + response.code());
            Log.e(TAG, "response.message() -> " + response.message());
            // isSuccess covers HTTP 2xx, where the body is read. For other codes the error body is
            // read and its message is only logged. Either stream can be read once only.
            if (response.isSuccess()) {
                try {
                    response_str = response.body().string();
                    Log.e("@@@TAG" , "reponse_str => " + response_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try{
                    response_str = response.errorBody().string();
                    Log.e(getApiName(), "response_str -> " + response_str);
                    try{
                        JSONObject json = new JSONObject(response_str);
                        Log.e(getApiName(), "message -> " + json.getString("message"));
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e(getApiName(), "message parsing error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        // A null response (the call threw) or an empty body both end here as FAIL_SERVER with an
        // empty message.
        if ( response_str == null || response_str.equals("")) { // 유효한 응답이 오질 않음
            return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_SERVER, ""), response_str);
        }


        try { //서버 응답 비교
            JSONObject json = new JSONObject(response_str);

            String message = "";
            int result = 0;
            // Without mIsHeader, result stays 0 and message stays empty, so any HTTP 200 whose
            // body parses as a JSON object is a success. With mIsHeader, a body lacking message or
            // code throws and becomes UNEXPECTED.
            if(mIsHeader){
                message = json.getString("message");
                result = json.getInt("code");
            }


            // Example: HTTP 200 with code 0 and message "ok" under mIsHeader gives (0, "ok"), and
            // HTTP 400 gives FAIL_PARAMS. A 2xx other than 200, such as 201, falls to the last
            // branch as FAIL_COMMUNICATION.
            if(response.code() == 200){
                return new Pair<>(new Pair<>(result, message), response_str);
            }else if(response.code() == 400){
                return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_PARAMS, message), response_str);
            }else if(response.code() == 500 || response.code() == 404 || response.code() == 405 || response.code() == 501 || response.code() == 403){
                return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_COMMUNICATION, message), response_str);
            }else{
                //Unknown error -> 정의된 code 값이 없는 경우 REQUEST_CODE_FAIL_COMMUNICATION 리턴
                return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_COMMUNICATION, message), response_str);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(new Pair<>(REQUEST_CODE_UNEXPECTED, ""), response_str);
        }
    }

    /**
     * The interceptor reads these values when each request is sent, so they must be set before
     * apiExecute. mAuthorization is sent unchanged after the "Basic " prefix.
     */
    protected void setHeader(String _Authorization, String _X_Login_Type) {
        mAuthorization = _Authorization;
        mX_Login_Type = _X_Login_Type;
    }


    /**
     * A new client is built on every execution because doInBackground calls this method each time.
     */
    private OkHttpClient getClient() {
        Log.e("@@@KYD0822", "langcode :: " + mX_Lang);

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);

        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (!mIsHeader) {
                    // method() with the request's own method and body keeps the verb and payload
                    // while the header is added.
                    Request.Builder builder = request.newBuilder().addHeader("Accept", "application/json").method(request.method(), request.body());
                    request = builder.build();
                } else {
                    // header() replaces any Authorization already on the request, whereas
                    // addHeader appends. X-Login-Type and Accept can therefore appear twice if the
                    // Retrofit interface declares them too.
                    Request.Builder builder = request.newBuilder()
                            .header("Authorization", "Basic " + mAuthorization)
                            .addHeader("X-Login-Type", mX_Login_Type)
                            .addHeader("Accept", "application/json").method(request.method(), request.body());
                    request = builder.build();
                }


                return chain.proceed(request);
            }
        });

        return okHttpClient;
    }


    protected abstract String getBaseUrl();

    protected abstract String getApplicationId();

    protected abstract int getVersionCode();

    protected abstract ApiInterface createApiInterface(Retrofit retrofit);

    protected String getApiName() {
        return this.getClass().getSimpleName();
    }

    protected abstract Call<ResponseBody> createCall(ApiInterface apiInterface);

    /**
     * The last argument receives the raw response body string, not a message. An exception thrown
     * here leaves the content null while keeping the result code, so a success can reach onSuccess
     * with null.
     */
    protected abstract Result parseResult(Context context, int response_code_result, String response_message) throws JSONException;

    /**
     * Returning true skips the network entirely and reports FAIL_PARAMS.
     */
    protected abstract boolean isFailParams();

    public ApiBase(Activity activity, int queue_type, ApiCallBack apiCallBack) {
        this(activity, queue_type, apiCallBack, 50); // 타임아웃 default 는 50초
    }

    public ApiBase(Activity activity, int queue_type, ApiCallBack apiCallBack, int timeoutSecond) {
        // Only the application context is kept, so the task holds no reference to the Activity.
        this(activity.getApplicationContext(), queue_type, apiCallBack, timeoutSecond);
    }

    public ApiBase(Context context, int queue_type, ApiCallBack apiCallBack) {
        this(context, queue_type, apiCallBack, 50); // 타임아웃 default 는 50초
    }

    public ApiBase(Context context, int queue_type, ApiCallBack apiCallBack, int timeoutSecond) {
        this.context = context;
        this.queue_type = queue_type;
        this.apiCallBack = apiCallBack;
        this.timeout = timeoutSecond;
    }

    private class GeneralApiAsyncTask extends AsyncTask<Long, Void, Pair<Pair<Integer, String>, Result>> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (apiCallBack != null) {
                apiCallBack.onPreparation();
            }
        }

        @Override
        protected final Pair<Pair<Integer, String>, Result> doInBackground(Long... params) {
            long created_time_millis = System.currentTimeMillis();
            if (isFailParams()) { // 파라미터 오류
                return new Pair<>(new Pair<>(REQUEST_CODE_FAIL_PARAMS, ""), null);
            }

            Call<ResponseBody> call = null;

            Response<ResponseBody> response = null;
            // Any exception while building Retrofit or executing, such as a timeout or an unknown
            // host, leaves response null. getRequestCodeFromResponse then reports it as
            // FAIL_NETWORK or FAIL_SERVER.
            try {

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create()) // get response as POJO from json using GSON
                        .client(getClient())
                        .build();

                ApiInterface apiInterface = createApiInterface(retrofit);

                call = createCall(apiInterface);

                response = call.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 클라이언트 규약을 따른 result

            Pair<Pair<Integer, String>, String> pair = getRequestCodeFromResponse(context, response);
            int result = pair.first.first;

            String code_message = pair.first.second;
            String response_str = pair.second;
            // When there is no body, both the parse and the minimum-time wait are skipped.
            if (response_str == null) {
                return new Pair<>(new Pair<>(result, code_message), null);
            }

            // Example: with a minimum of 1500 ms and a call that took 400 ms, the thread sleeps
            // 1100 ms before parsing.
            long last_time_millis = System.currentTimeMillis() - created_time_millis;
            long minimum_time_millis = 0;
            if (params.length > 0) {
                minimum_time_millis = params[0];
            }
            if (last_time_millis < minimum_time_millis) {
                Log.d(getApiName(), "last_time_millis -> " + last_time_millis);
                Log.d(getApiName(), "minimum_time_millis -> " + minimum_time_millis);
                long millis = minimum_time_millis - last_time_millis;
                // cancel(true) interrupts this sleep. The exception is swallowed and parsing still
                // runs, but onPostExecute will not be called.
                try {
                    Thread.sleep(millis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Result content = parseResult(context, result, response_str);
                Log.e(getApiName(), "response_str => " + response_str);
                return new Pair<>(new Pair<>(result, code_message), content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Pair<>(new Pair<>(result, code_message), null);
        }

        @Override
        protected final void onPostExecute(Pair<Pair<Integer, String>, Result> response_pair) {
            super.onPostExecute(response_pair);

            // AsyncTask calls this method only for a task that was not cancelled, so a ONCE_LAST
            // replacement never delivers a stale result.
            int response_result = response_pair.first.first;
            String response_message = response_pair.first.second;
            Result response_content = response_pair.second;

            if (apiCallBack != null) {
                if (response_result == REQUEST_CODE_SUCCESS) {
                    apiCallBack.onSuccess(response_result, response_content);
                } else {
                    apiCallBack.onFailure(response_result, response_message);
                }
            }

            // Clearing the field lets the next apiExecute start a task in the ONCE_FIRST and
            // UNKNOWN modes.
            apiAsyncTask = null;
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (apiCallBack != null) {
                apiCallBack.onCancellation();
            }
            // A ONCE_LAST call may already have put its new task in the field.
            if (apiAsyncTask == this) {
                apiAsyncTask = null;
            }
        }

    }

    /**
     * ApiBase holds this callback as a raw type, so its Result is not checked against ApiBase's
     * Result at compile time.
     */
    public static interface ApiCallBack<Result> {

        /**
         * called before doInBackground(Params...) for preparation. it is run in UI thread.
         */
        void onPreparation();

        /**
         * called in onPostExecute after Http finished with a success code. it is run in UI thread.
         */
        void onSuccess(int result, Result response_object);

        /**
         * called in onPostExecute after Http finished with a failure code. it is run in UI thread.
         */
        void onFailure(int result, String code_message);

        /**
         * called when the api task is cancelled. it is run in UI thread.
         */
        void onCancellation();
    }

}
