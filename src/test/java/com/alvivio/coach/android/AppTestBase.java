package com.alvivio.coach.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvivio.coach.android.activity.MainWebViewActivity;
import com.alvivio.coach.android.common.WebViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

import rpc.RpcServer;

/**
 * Runs the app under Robolectric with the RPC stand-in. The API classes' AsyncTasks run their
 * request in place, so the answer is waiting on the main looper when execute returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected RpcServer server;

    @Before
    public void runRequestsInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer(String latestVersion, int updateType) throws Exception {
        server = RpcServer.start(latestVersion, updateType, "https://store.example/onfit");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the splash opens once its 500 ms have passed. */
    protected static Intent nextScreen(Activity activity) {
        idle();
        idleFor(500);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static ActivityController<MainWebViewActivity> mainScreen(Intent intent) {
        ActivityController<MainWebViewActivity> controller = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    protected static RecordingWebViewShadow shadowWebView(Activity activity) {
        return Shadow.extract(webView(activity));
    }

    /** The URLs, javascript: bridge calls included, that the app loaded in its WebView. */
    protected static List<String> bridgeCalls(Activity activity) {
        return shadowWebView(activity).loaded;
    }

    protected static String lastBridgeCall(Activity activity) {
        List<String> calls = bridgeCalls(activity);
        return calls.get(calls.size() - 1);
    }

    protected static WebViewInterface onfit(Activity activity) {
        return (WebViewInterface) shadowWebView(activity).getJavascriptInterface("Onfit");
    }

    /** The page's load ends, as the WebView reports it to the app's client. */
    protected static void pageFinished(Activity activity) {
        WebView webView = webView(activity);
        shadowWebView(activity).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
    }
}
