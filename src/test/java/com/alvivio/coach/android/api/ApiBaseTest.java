/*
 * Exercises the shared RPC base through two real calls and a small ApiBase subclass. recorder
 * turns each callback into an entry in events, so each test compares the exact order of successes,
 * failures and cancellations. Queue behaviour is checked by diverting AsyncTask work into a list
 * and running each task by hand.
 */
package com.alvivio.coach.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alvivio.coach.android.AppTestBase;
import com.alvivio.coach.android.model.AppVerChkModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.welsalor.base.api.ApiBase.ApiCallBack;
import retrofit.Call;

/** The rules under every RPC call: result codes, JSON-RPC errors and queue types. */
public class ApiBaseTest extends AppTestBase {

    /**
     * Filled in the order the callbacks fire; failure entries carry the result code, not the
     * message.
     */
    private final List<String> events = new ArrayList<>();

    private <T> ApiCallBack<T> recorder() {
        return new ApiCallBack<T>() {
            @Override public void onPreparation() { }
            @Override public void onSuccess(int result, T content) { events.add("success " + content); }
            @Override public void onFailure(int result, String message) { events.add("failure " + result); }
            @Override public void onCancellation() { events.add("cancelled"); }
        };
    }

    private void checkVersion(String version) {
        // idle waits until the callback has fired, so events are complete before the next step.
        new AppVerChkApi(Robolectric.setupActivity(android.app.Activity.class), recorder()).execute(context, 6, 5, version);
        idle();
    }

    @Test
    public void noNetworkAndNoServerAreFailureCodes() {
        // No server is started, so this first call fails with the server code while the network
        // still reports as connected.
        checkVersion("1.1.8");
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Clearing the active network makes the second call fail with the network code instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkVersion("1.1.8");
        assertEquals(Arrays.asList("failure " + ApiBase.REQUEST_CODE_FAIL_SERVER, "failure " + ApiBase.REQUEST_CODE_FAIL_NETWORK), events);
    }

    @Test
    public void jsonRpcErrorReachesModelAsErrorCode() throws Exception {
        startServer("1.1.8", 1);
        List<AppVerChkModel> models = new ArrayList<>();
        new AppVerChkApi(Robolectric.setupActivity(android.app.Activity.class), new ApiCallBack<AppVerChkModel>() {
            @Override public void onPreparation() { }
            @Override public void onSuccess(int result, AppVerChkModel model) { models.add(model); }
            @Override public void onFailure(int result, String message) { }
            @Override public void onCancellation() { }
        }).execute(context, 6, 5, "one.two");
        idle();
        assertEquals(-32602, models.get(0).getError_code());
    }

    /** Posts one last-update request to the stand-in and hands back its raw answer. */
    private static class Probe extends ApiBase<String> {
        Probe(Context context, int queueType, ApiCallBack<String> callback) {
            super(context, queueType, callback);
        }

        void call() {
            apiExecute();
        }

        @Override protected String getBaseUrl() { return "https://rpc.fitcoach.example:11002"; }
        /**
         * Reporting no bad parameters lets every call go on to the request.
         */
        @Override protected boolean isFailParams() { return false; }
        /**
         * The raw answer is ignored, so every success is logged as "success answered".
         */
        @Override protected String parseResult(Context context, int result, String data) { return "answered"; }
        @Override protected Call<ResponseBody> createCall(ApiInterface api) {
            return api.mobile_rpc(RequestBody.create(MediaType.parse("text/plain"),
                    "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"GetExWalkLastUpdate\",\"params\":{\"memAuthKey\":\"k\"}}"));
        }
    }

    @Test
    public void onceFirstDropsCallsWhileOneRunsAndOnceLastCancelsTheEarlier() throws Exception {
        startServer("1.1.8", 1);
        List<Runnable> queued = new ArrayList<>();
        // Tasks are collected instead of run, so a call stays pending until the test runs its
        // task.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);

        Probe first = new Probe(context, ApiBase.QUEUE_TYPE_ONCE_FIRST, recorder());
        first.call();
        first.call();
        // The second call came while the first was still pending and was dropped, so only one task
        // exists.
        assertEquals(1, queued.size());
        queued.remove(0).run();
        idle();
        // Once the first task has finished, a new call is accepted and queues one task.
        first.call();
        assertEquals(1, queued.size());
        queued.remove(0).run();
        idle();
        assertEquals(Arrays.asList("success answered", "success answered"), events);

        events.clear();
        Probe last = new Probe(context, ApiBase.QUEUE_TYPE_ONCE_LAST, recorder());
        last.call();
        last.call();
        idle();
        // The newer call is still pending after idle, because its task runs only in the loop
        // below.
        assertTrue(last.isExecuting());
        for (Runnable task : queued) {
            task.run();
        }
        idle();
        // When both queued tasks run, the earlier call is reported cancelled and only the later
        // one succeeds.
        assertEquals(Arrays.asList("cancelled", "success answered"), events);
    }
}
