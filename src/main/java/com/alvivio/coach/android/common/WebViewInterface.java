package com.alvivio.coach.android.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The page's bridge to the app, added to the WebView under the name Onfit. The WebView calls these
 * methods off the UI thread; each hands the call to the screen's callback.
 */
public class WebViewInterface {

    public interface OnWebViewInterfaceCallBack {
        void closeApp();

        void getMemAuthKey(String memAuthKey);

        void showSpeechInput(String exTable);
    }

    private final Activity mActivity;
    private OnWebViewInterfaceCallBack mCallBack;

    /**
     * webView is the WebView that the bridge is added to; the calls need only the activity.
     */
    public WebViewInterface(Activity activity, WebView webView) {
        mActivity = activity;
    }

    public void setWebViewBidgeCallBack(OnWebViewInterfaceCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Shows a toast or finishes the screen, so it runs on the UI thread.
     */
    @JavascriptInterface
    public void closeApp() {
        if (mCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallBack.closeApp();
                }
            });
        }
    }

    @JavascriptInterface
    public void getMemAuthKey(String memAuthKey) {
        if (mCallBack != null) {
            mCallBack.getMemAuthKey(memAuthKey);
        }
    }

    @JavascriptInterface
    public void showSpeechInput(String exTable) {
        if (mCallBack != null) {
            mCallBack.showSpeechInput(exTable);
        }
    }
}
