/*
 * Hosts the app's web front end in one WebView and links it to native features: NFC tag reads,
 * push-entry URLs, speech input, photo and video file picking, app version checks, and an upload
 * of step, calorie and distance data from Google Fit. Native code talks to the page by loading
 * javascript: URLs that call functions on a page object named bridge. The page calls back through
 * the WebViewInterface registered as Onfit, and those calls land in mWebCallback. The fitness sync
 * is a chain: the page hands over a member key, a last-update request sets the start time, Google
 * sign-in and fitness permission follow, and then history is read, turned into JSON and posted.
 * Flags such as mFirstCall, mIsEnterPush, mTagID and mApiLock are shared by the lifecycle
 * callbacks, the two web clients and the API callbacks, which clear or set them as each step is
 * done.
 */
package com.alvivio.coach.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.gun0912.tedpermission.PermissionListener;
import com.alvivio.coach.android.OnFitApp;
import com.alvivio.coach.android.R;
import com.alvivio.coach.android.api.AppVerChkApi;
import com.alvivio.coach.android.api.AsyncExWalkApi;
import com.alvivio.coach.android.api.AsynceExWalkLastUpdateApi;
import com.alvivio.coach.android.common.BackPressCloseHandler;
import com.alvivio.coach.android.common.WebViewInterface;
import com.alvivio.coach.android.model.AppVerChkModel;
import com.alvivio.coach.android.model.AsyncExWalkModel;
import com.alvivio.coach.android.model.LastUpdateModel;
import com.alvivio.coach.android.utils.Common;
import com.alvivio.coach.android.utils.RealPathUtil;
import com.alvivio.coach.android.utils.pref.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.welsalor.base.api.ApiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields also carry state from one callback to the next, so a field set in onCreate or in a
 * bridge callback is often read much later, in onPageFinished or onActivityResult.
 */
public class MainWebViewActivity extends BaseActivity {

    public static final String TAG = "@@@Trainer";

    /**
     * Only the page's closeApp call reaches this handler; the hardware back key goes to the page
     * instead (see onBackPressed).
     */
    private BackPressCloseHandler mBackPressCloseHandler;

    private WebView mWebView;
    private TextView mDevText;
    private WebViewInterface mWebBridgeInterface;

    private ValueCallback<Uri> file_data;
    /**
     * Chooser callback from onShowFileChooser; the 1002 branch of onActivityResult answers it once
     * and then clears it.
     */
    private ValueCallback<Uri[]> file_path;
    /**
     * Camera output path set by imageChooser, with a "file:" prefix; getResultUri falls back to it
     * when a result carries no data.
     */
    private String mCameraPhotoPath;
    /**
     * Answered with null by the permission-denied listener and by the fallback branch of
     * onActivityResult, then cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Callback from the older openFileChooser overloads; it is answered in onActivityResult when
     * the platform is below Lollipop.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Camera output URI from onShowFileChooser; onActivityResult returns it when the picker result
     * holds neither ClipData nor a data string.
     */
    private String cam_file_data = null;
    /**
     * While true, the document picker in onShowFileChooser is asked to allow selecting several
     * files.
     */
    private boolean multiple_files = true;

    private AsyncExWalkApi mExWalkApi;
    /**
     * Bounds of the hidden debug tap zone, in WebView pixels. They stay 0 until the first layout
     * pass sets them, and onDown ignores taps while a start equals its end.
     */
    private int mDebugStartX = 0;
    private int mDebugEndX = 0;
    private int mDebugStartY = 0;
    private int mDebugEndY = 0;

    /**
     * Sent as the third argument of setMemberMobileToken on the first page load.
     */
    private String mDeviceKey = "";
    private String mFCMToken = "";
    /**
     * Makes the token, data-sync and phone-number work in onPageFinished run for the first
     * finished page only.
     */
    private boolean mFirstCall = true;
    /**
     * requestDataSync asks the page for the member key only while this is false.
     */
    private boolean mDataSyncFlag = false;
    private boolean mGetMemAuthKey = false;
    /**
     * Set while a last-update request is running so that repeated getMemAuthKey calls do not start
     * overlapping syncs. The last-update callbacks clear it on success and failure, and the
     * walk-upload callback clears it on failure.
     */
    private boolean mApiLock = false;
    /**
     * Replaced in onCreate from the OPTION_DEV_SERVER preference and again by the debug toggle.
     * Page loads, the error-dialog retry and the permission origin check all read it.
     */
    private String mBaseUrl = "https://app.service.example";

    /**
     * Passed to the page by setPhoneNumber 200 ms after the first page finishes.
     */
    private String PhoneNum = "";
    /**
     * Stored by getMemAuthKey and used again when printData posts the walk array.
     */
    private String mMemAuthKey = "";

    private AsynceExWalkLastUpdateApi mExWalkLastUpdateApi;
    /**
     * Start of the Google Fit query window, in epoch milliseconds. It stays 0 when no last-update
     * time could be worked out, and then requestGoogleFit is skipped.
     */
    private long mLastUpdateMillis = 0;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainWebViewActivity.class);
        context.startActivity(intent);
    }

    /*  push */
    private boolean mIsEnterPush = false;
    private String mPushParamUrl = "";

    /**
     * The extra keys written here are read back in onCreate. A false isVerChked makes onCreate run
     * the version check, and tagID is sent to the page after the first page finishes.
     */
    public static void startActivity(Context context, boolean isPush, final String url, boolean isVerChked, String tagID) {
        Intent intent = new Intent(context, MainWebViewActivity.class);
        intent.putExtra("arg_enter_push", isPush);
        intent.putExtra("url", url);
        intent.putExtra("onfit_app_ver_chk_complete", isVerChked);
        intent.putExtra("onfit_tag_id", tagID);
        context.startActivity(intent);
    }

    /**
     * Filled just before a version check so that the forced-update dialog can be given the package
     * name.
     */
    private String packageName = null;
    /**
     * Set in onPause so that onResume can tell a return to the app from the first resume after
     * onCreate.
     */
    private boolean mIsPaused = false;
    private boolean mIsAppVerChkOnResume = false;

    /**
     * Holds the recognizer's candidate phrases from onResults. The listener turns them into a page
     * result only in onError and then sets this back to null.
     */
    public ArrayList<String> mSpeechResult = null;
    /**
     * Exercise table parsed from the page. Each entry has a matchList of objects with matchText
     * and an int exSortCode, which getExCode searches.
     */
    private JSONArray mSpeechToExTable;
    private SpeechRecognizer mSpeechRecognizer;
    private RecognitionListener mSpeechRecognitionListener;
    private Intent mSpeechRecognizerIntent;

    /*    NFC 태그   Start   */
    private String mTagID = null;
    private NfcAdapter mNfcAdapter = null;
    private PendingIntent mPendingIntent = null;
    /**
     * Adapter on/off broadcasts, listened for only on devices that have an NFC adapter.
     */
    private static IntentFilter mNfcStateChangeIntentFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
    private IntentFilter[] mIntentFiltersArray = null;
    private String[][] mTechListsArray = null;
    private BroadcastReceiver mNfcStateChangeBroadcastReceiver;

    /**
     * Called only from initNFC, after the receiver exists; onDestroy undoes it only when the
     * receiver is non-null, so the two stay paired.
     */
    public void startDetectingNfcStateChanges() {
        registerReceiver(mNfcStateChangeBroadcastReceiver, mNfcStateChangeIntentFilter);
    }

    public void stopDetectingNfcStateChanges() {
        unregisterReceiver(mNfcStateChangeBroadcastReceiver);
    }

    /**
     * Routes tag intents to this activity through mPendingIntent while it is in front. It does
     * nothing when the device has no adapter or the adapter is switched off. onResume and the
     * adapter-state receiver call it.
     */
    private void enableForeground() {
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFiltersArray, mTechListsArray);
            }
        }
    }

    /**
     * Mirror of enableForeground, called from onPause, so that dispatch is only active while the
     * activity is resumed.
     */
    private void disableForeground() {
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                mNfcAdapter.disableForegroundDispatch(this);
            }
        }
    }

    /**
     * On devices without NFC the adapter is null, so every NFC field stays null and no receiver is
     * registered.
     */
    private void initNFC() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            // SINGLE_TOP makes a tag intent reuse this instance and arrive in onNewIntent instead
            // of creating a new activity.
            Intent intnt = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mPendingIntent = PendingIntent.getActivity(this, 0, intnt, 0);
            // Listens for the NDEF, tag and tech discovery actions; tech matches need a tag that
            // offers all three listed technologies, since one inner array is an AND list.
            mIntentFiltersArray = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
            mTechListsArray = new String[][]{new String[]{IsoDep.class.getName(), NfcA.class.getName(), NdefFormatable.class.getName()}};
            mNfcStateChangeBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing state extra gives -1, which matches no case and is ignored.
                    final int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);
                    switch (state) {
                        // On a settled state the dispatch setup is run again on the UI thread; in
                        // the off state enableForeground finds the adapter disabled and skips it.
                        case NfcAdapter.STATE_ON:
                        case NfcAdapter.STATE_OFF:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enableForeground();
                                }
                            });
                            break;
                        case NfcAdapter.STATE_TURNING_ON:
                        case NfcAdapter.STATE_TURNING_OFF:
                            break;
                    }
                }
            };
            startDetectingNfcStateChanges();
        }
    }
    /*    NFC 태그   End   */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the dev check and the gesture setup below, because both use
        // mDevText and mWebView.
        setContentView(R.layout.activity_main_webview);
        initViews();
        initNFC();         /* NFC 기능 초기화 */

        // The stored server choice picks the base URL; on the dev server the dev label is shown
        // and the URL is toasted.
        boolean isDev = PreferenceManager.get(this, "OPTION_DEV_SERVER", false);
        mBaseUrl = isDev ? "https://dev.service.example:10014" : "https://app.service.example";
        if (isDev) {
            mDevText.setVisibility(View.VISIBLE);
            Toast.makeText(this, mBaseUrl, Toast.LENGTH_SHORT).show();
        }

        // Hidden switch between the dev and release servers, driven by rapid taps in the top-left
        // corner of the WebView.
        final GestureDetector gestureDetector = new
                GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        // The zone counts only after the layout listener has set non-empty bounds.
                        if (mDebugStartX != mDebugEndX && mDebugStartY != mDebugEndY) {
                            if (x >= mDebugStartX && mDebugEndX >= x
                                    && y >= mDebugStartY && mDebugEndY >= y) {
                                // Each tap in the zone cancels the pending reset and posts it
                                // again 250 ms ahead, so the count survives only while taps come
                                // less than 250 ms apart. Taps 1 to 16 give a count of 16, which
                                // passes 15 and flips the server.
                                mDebugHandler.removeCallbacks(mResetDebugCounter);
                                ++mDebugTapCount;
                                mDebugHandler.postDelayed(mResetDebugCounter, 250);
                                if (mDebugTapCount > 15) {
                                    mDebugTapCount = 0;
                                    // The current choice is read again from preferences rather
                                    // than from mBaseUrl, so the switch follows what is stored.
                                    boolean isDev = PreferenceManager.get(MainWebViewActivity.this, "OPTION_DEV_SERVER", false);
                                    boolean toDev = !isDev;
                                    PreferenceManager.put(MainWebViewActivity.this, "OPTION_DEV_SERVER", toDev);
                                    String toastText = toDev ? "Server set to Development." : "Sever set to Release.";
                                    if (toDev) {
                                        mDevText.setVisibility(View.VISIBLE);
                                        mBaseUrl = "https://dev.service.example:10014";
                                    } else {
                                        mDevText.setVisibility(View.GONE);
                                        mBaseUrl = "https://app.service.example";
                                    }
                                    // Reloading also resets the page, but mFirstCall is already
                                    // false, so the first-load token and phone-number calls are
                                    // not repeated.
                                    mWebView.loadUrl(mBaseUrl);
                                    Toast.makeText(MainWebViewActivity.this, toastText, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Returning false from onDown means the detector never claims the
                            // touch.
                            return false;
                        }
                        return false;
                    }
                });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's false result leaves the touch unconsumed, so the page still gets
                // every tap, including taps in the debug zone.
                return gestureDetector.onTouchEvent(event);
            }
        });

        /*    NFC 태그 / 푸시 수신 정보   */
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // A tag ID that came through SplashActivity is kept here and sent to the page once
                // the first page finishes.
                mTagID = getIntent().getExtras().getString("onfit_tag_id", "");
                mIsEnterPush = getIntent().getExtras().getBoolean("arg_enter_push", false);
                if (mIsEnterPush) {
                    mPushParamUrl = getIntent().getExtras().getString("url", "");
                }
                // A missing extra counts as true, so only an explicit false from the launching
                // code starts a version check here.
                if (getIntent().getExtras().getBoolean("onfit_app_ver_chk_complete", true)) {
                } else {
                    final PackageManager pm = getPackageManager();
                    try {
                        packageName = getPackageName();
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            final String versionName = packageInfo.versionName;
                            // Same check as the one onResume runs after a pause, made with the
                            // installed versionName.
                            callAppVerChkApi(6, 5, versionName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The token is only read here; onPageFinished sends it to the page on the first load.
        try { //--    웹뷰 Activity 올때 SetToken 넘기기
            mFCMToken = PreferenceManager.get(this, PreferenceManager.KEY_FCM_TOKEN_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
            PhoneNum = "";
        }

        mBackPressCloseHandler = new BackPressCloseHandler(this);
        setUIEventListener();
        mWebView.loadUrl(mBaseUrl);
        // Before Lollipop the CookieSyncManager instance must exist before onResume, onPause and
        // onPageFinished call getInstance on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        // Sizes are known only after layout. The listener removes itself on its first call and
        // sets the debug zone to the top-left eighth of the width and twelfth of the height, for
        // example 135 by 160 pixels on a 1080 by 1920 WebView.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //layout이 모두 그려지고 난 후 호출
                mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = mWebView.getWidth();
                int h = mWebView.getHeight();
                mDebugStartX = 0;
                mDebugEndX = w / 8;
                mDebugStartY = 0;
                mDebugEndY = h / 12;
            }
        });
        Log.e("@@@TAG", "agent : " + mWebView.getSettings().getUserAgentString());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tags arrive here through foreground dispatch because the pending intent uses SINGLE_TOP.
        Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (t != null) {
            // The page is already loaded at this point, so the hex ID is sent at once; clearing
            // mTagID afterwards keeps onPageFinished from sending it a second time.
            mTagID = SplashActivity.ByteArrayToHexString(t.getId());
            loadTagDetail(mTagID);
            mTagID = null;
        }
    }

    private void initViews() {
        mWebView = findViewById(R.id.webView);
        mDevText = findViewById(R.id.devText);
        // mWebCallback is a field initializer, so it already exists when onCreate gets here. The
        // page reaches the bridge as window.Onfit.
        mWebBridgeInterface = new WebViewInterface(this, mWebView);
        mWebBridgeInterface.setWebViewBidgeCallBack(mWebCallback);
        mWebView.addJavascriptInterface(mWebBridgeInterface, "Onfit");
        // The two clients below are inner classes, so they read and change this activity's fields
        // directly.
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        mWebView.setWebChromeClient(new CustomWebChromeClient(this));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Together with setSupportMultipleWindows this sends window.open calls to onCreateWindow
        // in CustomWebChromeClient.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트로 새 창 열기 허용
        webSettings.setJavaScriptEnabled(true); //// 자바스크립트 실행 허용

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // SINGLE_COLUMN lays content out to fit the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);             //    로컬 스토리지 (localStorage) 사용여부
        webSettings.setSupportMultipleWindows(true);        // 새창 띄우기 허용여부
        // A fixed text zoom keeps the system font-size setting from scaling the page's text.
        webSettings.setTextZoom(100);                       // 글자 크기 100%

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        // Hardware layers from KitKat on, software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load http subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Returning true consumes every long press, so the WebView does not run its own long-press
        // handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * 확장 소프트키 숨기는 함수
     */
    private void hideSystemSoftKey() {
        // A null manufacturer leaves the system bars as they are.
        String manufacturer = OnFitApp.getDeviceManufacturer();
        if (manufacturer == null) return;
        // Only manufacturers named lge or lg, in any letter case, get the change; other devices
        // keep their navigation bar.
        if (manufacturer.toLowerCase().equals("lge") || manufacturer.toLowerCase().equals("lg")) {
            final View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // The check only chooses a log line; both branches fall through to the same
            // setSystemUiVisibility call.
            boolean isImmersiveModeEnabled = ((flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == flags);
            if (isImmersiveModeEnabled) {
                Log.i("Is on?", "Turning immersive mode mode off. ");
            } else {
                Log.i("Is on?", "Turning immersive mode mode on.");
            }
            // This replaces every current visibility flag with just these two, and it runs again
            // on each onResume, because the system can bring the bar back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 웹뷰 로딩이 완료되면 전화번호에 대한 정보 전달
     */
    private void setPhoneNumber(String phoneNum) {
        // The number is placed inside a single-quoted JavaScript string literal in the call to the
        // page.
        mWebView.loadUrl("javascript:bridge.setPhoneNumber('" + phoneNum + "');");
    }

    /**
     * Vimeo 전체화면 진입/해제를 웹에 알림
     */
    private void callvimeoFullScreenIn() {
        // Called from onShowCustomView so that the page knows its video has gone full screen.
        mWebView.loadUrl("javascript:bridge.vimeoFullScreenIn();");
    }

    private void callvimeoFullScreenOut() {
        // Called from onHideCustomView when the full-screen video view is removed.
        mWebView.loadUrl("javascript:bridge.vimeoFullScreenOut();");
    }

    /**
     * Push
     */
    private void pushPopup() {
        // 자바스크립트 문자열 안에 들어가므로 따옴표와 역슬래시를 이스케이프한다
        String pushUrl = mPushParamUrl.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again; the text a\b'c becomes a\\b\'c.
        mWebView.loadUrl("javascript:bridge.pushPopup('" + pushUrl + "');");
    }

    /*
     *    nfc tag 접촉시 넘길 데이터들 */
    private void loadTagDetail(String tagCode) {
        // Used both by onNewIntent, for tags read while the app is open, and by onPageFinished,
        // for an ID that came with the launch intent.
        mWebView.loadUrl("javascript:bridge.loadTagDetail('" + tagCode + "');");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with disableForeground in onPause.
        enableForeground();
        // Only a return from the background triggers the check; the first resume after onCreate
        // finds mIsPaused false and skips it.
        if (mIsPaused) {
            mIsPaused = false;
            mIsAppVerChkOnResume = true;
            final PackageManager pm = getPackageManager();
            try {
                packageName = getPackageName();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    final String versionName = packageInfo.versionName;
                    callAppVerChkApi(6, 5, versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        hideSystemSoftKey();
        // Pairs with pauseTimers in onPause; those calls act on the timers of all WebViews in the
        // process, not only on this one.
        mWebView.resumeTimers();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop cookie syncing follows the resumed state and is stopped again in
            // onPause.
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForeground();
        mIsPaused = true;
        mWebView.pauseTimers();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1002 carries file-chooser results, 1000 the Google Fit permission grant,
        // and 1001 the Google sign-in result.
        if (requestCode == 1002) {

            // Lollipop and later answer the multi-URI callback from onShowFileChooser; older
            // releases answer mUploadMessage from openFileChooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancel is answered with null so the page's file input is not left waiting.
                    file_path.onReceiveValue(null);
                    return;
                }
                // Stays null for result codes other than OK and cancel, so the callback is then
                // answered with null.
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (file_path == null) {
                        return;
                    }
                    ClipData clipData;
                    String stringData;
                    // A camera app may return a null intent; the call then throws, both values
                    // become null, and the camera path below is used.
                    try {
                        clipData = intent.getClipData();
                        stringData = intent.getDataString();
                    } catch (Exception e) {
                        clipData = null;
                        stringData = null;
                    }

                    // No data at all means the file came from a capture intent that wrote to
                    // cam_file_data.
                    if (clipData == null && stringData == null && cam_file_data != null) {
                        results = new Uri[]{Uri.parse(cam_file_data)};
                    } else {
                        // ClipData is set for multi-select; three picked images give an array of
                        // three URIs in picker order.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        } else {
                            results = new Uri[]{Uri.parse(stringData)};
                        }
                    }
                }
                file_path.onReceiveValue(results);
                // Cleared after answering so that a later result cannot reach a callback that has
                // already been used.
                file_path = null;
            } else {
                if (mUploadMessage == null) return;
                // A cancel, a failed result or a null intent is reported as null.
                Uri result = ((intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData());
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == 1000) {
//            Google Fit 기록 데이터 요청
            if (resultCode == RESULT_OK) {
                Log.e("@@@TAG", "onActivity result request history data");
                // Reached after the permission request made in the 1001 branch below has been
                // granted.
                readHistoryData();
            }
        } else if (requestCode == 1001) {
            //            Google_Fit 데이터 동기화 API를 위한 GFit api 로그인 로직
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result != null && result.isSuccess()) {
                FitnessOptions fitnessOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)  //    누적 걸음수
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)   //    걸음수
                                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)   //    칼로리
                                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)  //    운동거리
                                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                .build();
                // A missing fitness grant starts the permission request with code 1000, whose
                // result comes back into this method; with the grant already held, history is read
                // at once.
                if (!GoogleSignIn.hasPermissions(result.getSignInAccount(), fitnessOptions)) {
                    GoogleSignIn.requestPermissions(
                            this,
                            1000,
                            GoogleSignIn.getLastSignedInAccount(this),
                            fitnessOptions);
                } else {
                    readHistoryData();
                }
            }
        } else {
            // Any other request code answers pending chooser callbacks with null and clears them.
            if (mFilePathCallback != null)
                mFilePathCallback.onReceiveValue(null);
            if (mUploadMessage != null)
                mUploadMessage.onReceiveValue(null);
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Starts the fitness sync: the page answers by calling getMemAuthKey on the bridge with the
     * member key, and the 'and' argument names the platform.
     */
    private void requestDataSync() {
        if (!mDataSyncFlag) {
            mWebView.loadUrl("javascript:bridge.getMemAuthKey('and')");
        }
    }

    /**
     * Receives calls that the page makes on the Onfit bridge.
     */
    private WebViewInterface.OnWebViewInterfaceCallBack mWebCallback = new WebViewInterface.OnWebViewInterfaceCallBack() {
        @Override
        public void closeApp() {
            // Lets the page decide when a back press closes the app, since the hardware back key
            // itself only calls the page's touchBack.
            mBackPressCloseHandler.onBackPressed();
        }

        @Override
        public void getMemAuthKey(String memAuthKey) {
            // A null or empty key is ignored and no sync starts.
            if (memAuthKey != null && !memAuthKey.equals("")) {
                mMemAuthKey = memAuthKey;
                mGetMemAuthKey = true;
                // The key is stored even while a sync is running, but a second last-update request
                // starts only after the lock is released.
                if (!mApiLock) {
                    mApiLock = true;
                    Log.e(TAG, "request List Update");
                    setLastUpdateRequest(memAuthKey);
                }
            }
        }

        @Override
        public void showSpeechInput(String exTable) {
            Log.e(TAG, "showSpeechInput target:" + exTable);
            // The literal text "undefined" keeps the table from the earlier call, so the page can
            // reuse its last table without sending it again.
            if (exTable != null) {
                try {
                    if (!exTable.equalsIgnoreCase("undefined")) {
                        mSpeechToExTable = new JSONArray(exTable);
                    }
                } catch (JSONException e) {
                    // A table that does not parse is answered at once with an empty result; the
                    // earlier table stays in mSpeechToExTable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:bridge.onSpeechResult('[]');");
                        }
                    });
                    return;
                }
            }
            // Speech input starts only once a table exists and RECORD_AUDIO is granted; without a
            // table the page gets an empty result. The work is posted with runOnUiThread because
            // the permission check and WebView calls must run on the UI thread.
            if (mSpeechToExTable != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkPermission(mSpeechInputPermissionListener, Manifest.permission.RECORD_AUDIO);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:bridge.onSpeechResult('[]');");
                    }
                });
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the activity directly; the page's touchBack handler decides,
        // and it can call closeApp on the bridge.
        goBack();
    }

    /**
     * 뒤로가기 작업 수행
     */
    public void goBack() {
        mWebView.loadUrl("javascript:bridge.touchBack();");
    }

    /**
     * Utility 함수로 파일 URI Result Uri 를 반환한다
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(this, data.getData());
            }
            result = Uri.parse(filePath);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The API objects kept in fields are told the activity is gone so their callbacks no
        // longer act on it.
        if (mExWalkLastUpdateApi != null) {
            mExWalkLastUpdateApi.onDestroy();
        }
        if (mExWalkApi != null) {
            mExWalkApi.onDestroy();
        }
        // The receiver exists only when initNFC found an adapter, which is why this check guards
        // the unregister call.
        if (mNfcStateChangeBroadcastReceiver != null) {
            stopDetectingNfcStateChanges();
        }
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * Posts the converted walk records; the API object is kept in mExWalkApi so that onDestroy can
     * reach it.
     */
    private void setExWalkApiRequest(String memAuthKey, JSONArray walkArray) {
        mExWalkApi = new AsyncExWalkApi(this, new ApiBase.ApiCallBack<AsyncExWalkModel>() {

            @Override
            public void onSuccess(int requestCode, AsyncExWalkModel result) {

                // A response only logs its error code; only the failure callback releases
                // mApiLock.
                if (result != null) {
                    Log.e("@@Trainer", "result code : " + result.getError_code());

                } else {
                    Log.e("@@Trainer", "result code : failed");
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                mApiLock = false;
            }

            @Override
            public void onCancellation() {

            }

            @Override
            public void onPreparation() {

            }
        });
        mExWalkApi.execute(this, memAuthKey, walkArray);
    }

    private String mLastUpdate = "";

    /**
     * First step after the member key arrives: it gets the server's last sync time, turns it into
     * mLastUpdateMillis, and starts Google sign-in when a start time exists.
     */
    private void setLastUpdateRequest(String memAuthKey) {
        mExWalkLastUpdateApi = new AsynceExWalkLastUpdateApi(this, new ApiBase.ApiCallBack<LastUpdateModel>() {
            @Override
            public void onSuccess(int requestCode, LastUpdateModel result) {
                if (result != null) {
                    if (result.getError_code() == 0) {
                        Log.e("@@Trainer", "LastUpdate Date : " + result.getLastUpdateDate());
                        String updateDate = result.getLastUpdateDate();
                        if (updateDate != null && !updateDate.equals("")) {
                            // The server time has a T between date and time, which is replaced
                            // with a space to fit the pattern below. DateFormat.parse reads from
                            // the start and ignores trailing text such as fractional seconds. The
                            // time is taken in the device's default time zone.
                            mLastUpdate = updateDate.replace("T", " ");
                            Log.e("@@Trainer", "LastUpdate Date replace : " + mLastUpdate);
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sdf.parse(mLastUpdate);
                                mLastUpdateMillis = date.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                //    마지막 동기화 시간이 없으면 금일 00:00:00 부터의 운동데이터를 가져온다
                                String todayDate = Common.formatDateType(System.currentTimeMillis(), "yyyy-MM-dd") + " 00:00:00";
                                mLastUpdate = todayDate;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = sdf.parse(mLastUpdate);
                                mLastUpdateMillis = date.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 0 means no start time could be set, so no sign-in intent is started.
                        if (mLastUpdateMillis != 0) {
                            requestGoogleFit();
                        }
                    } else {
                        Log.e("@@Trainer", "lastUpdateModel null ");
                    }
                } else {
                    Log.e("@@Trainer", "lastUpdateModel null ");
                }
                // The lock is released after any response, including one with a nonzero error
                // code.
                mApiLock = false;
            }

            @Override
            public void onFailure(int requestCode, String message) {
                mApiLock = false;
                Log.e("@@Trainer", "setLastUpdateRequest fail:: " + message);
            }

            @Override
            public void onCancellation() {

            }

            @Override
            public void onPreparation() {

            }
        });
        mExWalkLastUpdateApi.execute(this, memAuthKey);
    }

    /**
     * The sign-in intent is started on every sync, with request code 1001, and its result goes to
     * onActivityResult.
     */
    private void requestGoogleFit() {
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOption);

        if (client != null) {
            Log.e("@@@TAG", "client not null;");
            startActivityForResult(client.getSignInIntent(), 1001);
        } else {
            Log.e("@@@TAG", "client null!!!");
        }
    }

    //    Google_Fit 전체 데이터 불러오는 함수
    private Task<DataReadResponse> readHistoryData() {
        DataReadRequest readRequest;
        try {
            readRequest = queryFitnessData(mLastUpdateMillis);

            return Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .readData(readRequest)
                    .addOnSuccessListener(
                            new OnSuccessListener<DataReadResponse>() {
                                @Override
                                public void onSuccess(DataReadResponse dataReadResponse) {
                                    printData(dataReadResponse);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.e(TAG, "There was a problem reading the data.", e);
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * printData compares each returned data set's type name with these strings to sort steps,
     * calories and distance.
     */
    public static final String TYPE_STEP = "com.google.step_count.delta";
    public static final String TYPE_CALORIES = "com.google.calories.expended";
    public static final String TYPE_DISTANCE = "com.google.distance.delta";

    //    마지막 동기화 날짜 기준으로 업데이트 된 운동 데이터 요청
    public static DataReadRequest queryFitnessData(long startMillis) throws Exception {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_WEEK, -1);

        // Steps are read from the derived estimated-steps stream that Google Play services
        // publishes, rather than from a single device source.
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        // Each bucket covers one activity segment of at least one second and holds aggregates of
        // steps, calories and distance for that span.
        return new DataReadRequest.Builder()
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)   //    칼로리
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)         //    운동 거리
                .bucketByActivitySegment(1, TimeUnit.SECONDS)
                .setTimeRange(startMillis, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Builds one JSON record per bucket and posts the array through setExWalkApiRequest. When the
     * response holds no buckets, its data sets are only logged.
     */
    public void printData(DataReadResponse dataReadResult) {
        if (dataReadResult.getBuckets().size() > 0) {
            Log.e(TAG, "Number of returned buckets of DataSets is: " + dataReadResult.getBuckets().size());
            JSONArray walkArray = new JSONArray();
            for (Bucket bucket : dataReadResult.getBuckets()) {
                // Calories and distance default to "0", so a bucket without them still gives a
                // record, while empty step fields make printData drop the bucket.
                String calorie = "0";
                String walkDistance = "0";
                String startTime = "";
                String endTime = "";
                String stepCount = "";
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                    String dataTypeName = dataSet.getDataType().getName();
                    if (dataTypeName.equals(TYPE_STEP)) {
                        //    걸음 수
                        if (dataSet.getDataPoints().size() > 0) {
                            // If a data set has several points, the last point's times and value
                            // win.
                            for (DataPoint dp : dataSet.getDataPoints()) {
                                startTime = Common.formatDateType(dp.getStartTime(TimeUnit.MILLISECONDS), "yyyy-MM-dd HH:mm:ss");
                                endTime = Common.formatDateType(dp.getEndTime(TimeUnit.MILLISECONDS), "yyyy-MM-dd HH:mm:ss");
                                for (Field field : dp.getDataType().getFields()) {
                                    stepCount = dp.getValue(field).toString();
                                }
                            }
                        }
                    } else if (dataTypeName.equals(TYPE_CALORIES)) {
                        //    소모 칼로리
                        if (dataSet.getDataPoints().size() > 0) {
                            for (DataPoint dp : dataSet.getDataPoints()) {
                                for (Field field : dp.getDataType().getFields()) {
                                    String v = dp.getValue(field).toString();
                                    if (v != null && !v.equals("")) {
                                        // Five decimals, with a decimal point whatever the
                                        // device locale.
                                        calorie = String.format(Locale.US, "%.5f", Double.parseDouble(v));
                                    }
                                }
                            }
                        }
                    } else if (dataTypeName.equals(TYPE_DISTANCE)) {
                        //    운동 거리
                        if (dataSet.getDataPoints().size() > 0) {
                            for (DataPoint dp : dataSet.getDataPoints()) {
                                for (Field field : dp.getDataType().getFields()) {
                                    String v = dp.getValue(field).toString();
                                    if (v != null && !v.equals("")) {
                                        // Distance arrives in meters and is sent in kilometres;
                                        // 1234.5 becomes 1.23450.
                                        walkDistance = String.format(Locale.US, "%.5f", (Double.parseDouble(v) / 1000));
                                    }
                                }
                            }
                        }
                    }
                }
                // A bucket needs a step point for its times and count; without one it is skipped
                // even if it has calories or distance.
                if (!startTime.equals("") && !endTime.equals("") && !stepCount.equals("")) {
                    try {
                        JSONObject walkObj = new JSONObject();
                        walkObj.put("exCal", calorie);
                        walkObj.put("exStartDateTime", startTime);
                        walkObj.put("exEndDateTime", endTime);
                        walkObj.put("exStepCount", stepCount);
                        walkObj.put("exDistance", walkDistance);
                        walkArray.put(walkObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Nothing is posted when no bucket had step data, so mApiLock is left as the
            // last-update callback set it.
            if (walkArray.length() > 0) {
                setExWalkApiRequest(mMemAuthKey, walkArray);
            }
        } else if (dataReadResult.getDataSets().size() > 0) {
            Log.e(TAG, "Number of returned DataSets is: " + dataReadResult.getDataSets().size());
            for (DataSet dataSet : dataReadResult.getDataSets()) {
                dumpDataSet(dataSet);
            }
        }
    }

    /**
     * Logging only; nothing reaches the page or the server from here.
     */
    private void dumpDataSet(DataSet dataSet) {
        Log.e(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());
        for (DataPoint dp : dataSet.getDataPoints()) {
            Log.e(TAG, "Data point:");
            Log.e(TAG, "\tType: " + dp.getDataType().getName());
            Log.e(TAG, "\tStart: " + Common.formatDateType(dp.getStartTime(TimeUnit.MILLISECONDS), "yyyy-MM-dd HH:mm:ss"));
            Log.e(TAG, "\tEnd: " + Common.formatDateType(dp.getEndTime(TimeUnit.MILLISECONDS), "yyyy-MM-dd HH:mm:ss"));
            for (Field field : dp.getDataType().getFields()) {
                Log.e(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
        }
    }

    private AppVerChkApi mAppVerChkApi;

    /**
     * Asks the server whether the installed versionName is current. Only update type 1 opens the
     * forced-update dialog, with the download URL and the package name; any other type, a current
     * version or a nonzero error code leaves the app running.
     */
    private void callAppVerChkApi(int appType, int osCode, String currVersion) {
        mAppVerChkApi = new AppVerChkApi(this, new ApiBase.ApiCallBack<AppVerChkModel>() {

            @Override
            public void onSuccess(int requestCode, AppVerChkModel result) {
                if (result != null) {
                    Log.e("@@Trainer", "result code : " + result.getError_code());
                    if (result.getError_code() == 0) {
                        if (!result.getIsLatest()) {
                            int update_type = result.getUpdateType();
                            if (update_type == 1) {
                                showForceToUpdateApp(result.getDownloadUrl(), packageName);
                            } else if (update_type == 2) {
                            }
                        }
                    }
                } else {
                    Log.e("@@Trainer", "result code : failed");
                }
            }

            @Override
            public void onFailure(int requestCode, String message) {
                Log.e("@@Trainer", "onFailure request_code : " + requestCode + "message : " + message);
            }

            @Override
            public void onCancellation() {

            }

            @Override
            public void onPreparation() {

            }
        });
        mAppVerChkApi.execute(this, appType, osCode, currVersion);
    }

    /**
     * Builds a JSON-style array of quoted strings, so the list 3, 20 becomes ["3","20"] and an
     * empty list becomes []. onError wraps the text in single quotes for bridge.onSpeechResult.
     */
    public static String toJavascriptArray(ArrayList<String> set) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < set.size(); i++) {
            sb.append("\"").append(set.get(i)).append("\"");
            if ((i + 1) < set.size()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Handles load errors, tel: links and the per-page bridge calls that need a finished page.
     */
    public class CustomWebViewClient extends WebViewClient {

        private Context context = null;

        public CustomWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each listed code shows a non-cancelable dialog whose retry button reloads mBaseUrl
            // rather than the failing URL; codes not listed show nothing.
            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:       //     -8  연결 시간 초과
                case WebViewClient.ERROR_UNKNOWN:       //     -1  알 수 없는 오류
                case WebViewClient.ERROR_AUTHENTICATION:       //     -4  사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL:       //     -12  잘못된 URL
                case WebViewClient.ERROR_CONNECT:       //     -6  서버 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:       //     -11  SSL handshake 실패
                case WebViewClient.ERROR_HOST_LOOKUP:       //     -2  호스트 조회 실패
                case WebViewClient.ERROR_IO:       //     -7  데이터 송수신 입출력 오류
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:       //     -5  프록시 서버의 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP:       //     -9  redirect loop
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:       //     -15  when the page being loaded is making too many requests
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:       //     -10  미지원 URL scheme
                case WebViewClient.ERROR_FILE:       //     -13  파일관련 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND:       //     -14  파일을 찾을 수 없음
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:       //     -3  미지원 인증 방법
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainWebViewActivity.this);
                    builder.setPositiveButton(getString(R.string.webview_error_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.loadUrl(mBaseUrl);
                        }
                    });

                    builder.setMessage(getString(R.string.splash_network_failure_body));
                    builder.setCancelable(false);

                    builder.show();
                    // The blank page replaces the browser's error page behind the dialog;
                    // onPageFinished returns early for it so no bridge calls go to it.
                    view.loadUrl("about:blank");
                    break;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in, and returning true keeps the
            // WebView from loading them.
            if (url != null && url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Runs after every page load. Cookies are persisted first; about:blank, shown behind a load
         * error, gets nothing more. The first load sends the FCM token and, 200 ms later, the
         * phone number. A pending push URL and NFC tag ID are each delivered once and then cleared.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
            if ("about:blank".equals(url)) {
                return;
            }

            if (mFirstCall) {
                mFirstCall = false;
                if (mFCMToken != null && !mFCMToken.equals("")) {
                    // The FCM token and device key go to the page once per activity, and only when
                    // a token was stored.
                    mWebView.loadUrl("javascript:bridge.setMemberMobileToken('and','" + mFCMToken + "','" + mDeviceKey + "');");
                }
                // Starts the fitness sync chain by asking the page for its member key.
                requestDataSync();
                // The handler belongs to the UI thread's looper because onPageFinished runs there;
                // the 200 ms delay gives the page time to run the calls above first.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPhoneNumber(PhoneNum);
                            }
                        });
                    }
                }, 200);
            }
            if (mIsEnterPush) {
                mIsEnterPush = false;
                pushPopup();
            }

            if (mTagID != null && mTagID.length() > 0) {
                loadTagDetail(mTagID);
                mTagID = null;
            }
        }
    }

    /**
     * Matches an optional minus sign, digits and an optional decimal part. textToExInput passes
     * one character at a time, so in practice only a single digit is true.
     */
    public static boolean isNumeric(String replaceNumber) {
        return replaceNumber.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Searches the table in order and returns the exSortCode of the first entry where the trimmed
     * matchText contains the name or the name contains the matchText. It returns "0" for no match
     * or a JSON error. Because every string contains the empty string, an empty name matches the
     * first entry that has a matchText.
     */
    private String getExCode(String nameItem) {
        Log.e("@@TRAINER", "getExCode  exName:" + nameItem);
        try {
            for (int i = 0; i < mSpeechToExTable.length(); i++) {
                JSONObject exItem = mSpeechToExTable.getJSONObject(i);
                if (exItem != null) {
                    JSONArray matchList = exItem.getJSONArray("matchList");
                    if (matchList != null) {
                        for (int k = 0; k < matchList.length(); k++) {
                            JSONObject listItem = matchList.getJSONObject(k);
                            if (listItem != null) {
                                String matchText = listItem.getString("matchText");
                                if (matchText != null) {
                                    String trimmedMatch = matchText.trim();
                                    Log.e("@@TRAINER", "getExCode  nameItem:" + trimmedMatch);
                                    if (trimmedMatch.contains(nameItem) || nameItem.contains(trimmedMatch)) {
                                        return Integer.toString(exItem.getInt("exSortCode"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return "0";
        }
        return "0";
    }

    /**
     * Goes through the recognizer's candidates in order. For each one, the count is all of its
     * digits joined together, and the name is the text before its first digit, trimmed. The first
     * candidate with a positive code adds the code and then the count to exSet and ends the loop,
     * so exSet ends up with either 0 or 2 entries. For squat 20, the name is squat and the count
     * is 20. For 3 sets 12, the name is empty and the count is 312.
     */
    private void textToExInput(ArrayList<String> speechSet, ArrayList<String> exSet) {
        String exName = "";
        String exCount = "";
        String chStr;
        for (int k = 0; k < speechSet.size(); k++) {
            String item = speechSet.get(k);
            exCount = item.replaceAll("\\D+", "");
            exName = "";
            for (int i = 0; i < item.length(); i++) {
                chStr = item.substring(i, i + 1);
                if (isNumeric(chStr)) {
                    break;
                }
                exName += chStr;
            }
            exName = exName.trim();
            String exCode = getExCode(exName);
            Log.e("@@TRAINER", "textToExInput  exName:" + exName);
            Log.e("@@TRAINER", "textToExInput  exCode:" + exCode);
            Log.e("@@TRAINER", "textToExInput  exCount:" + exCount);
            // getExCode always returns an integer string, so parseInt gets a number here.
            if (Integer.parseInt(exCode) > 0) {
                exSet.add(exCode);
                exSet.add(exCount);
                break;
            }
        }
    }

    //  음성인식 시작
    private void startSpeechInput() {
        // The recognizer and its listener are built once and reused for later speech requests
        // until onDestroy destroys them.
        if (mSpeechRecognizer == null) {
            mSpeechRecognitionListener = new RecognitionListener() {
                @Override
                public void onBeginningOfSpeech() {
                    Log.e("@@TRAINER", "RecognitionListener  onBeginningOfSpeech");
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                    Log.e("@@TRAINER", "RecognitionListener  onBufferReceived");
                }

                @Override
                public void onEndOfSpeech() {
                    Log.e("@@TRAINER", "RecognitionListener  onEndOfSpeech");
                }

                @Override
                public void onError(int error) {
                    Log.e("@@TRAINER", "RecognitionListener  onError arg0:" + error);
                    // The page gets its speech result only from this callback: the code and count
                    // when a candidate matched, otherwise an empty array.
                    if (mSpeechResult != null) {
                        ArrayList<String> exSet = new ArrayList<>();
                        textToExInput(mSpeechResult, exSet);
                        if (exSet.size() == 2) {
                            mWebView.loadUrl("javascript:bridge.onSpeechResult('" + toJavascriptArray(exSet) + "');");
                        } else {
                            mWebView.loadUrl("javascript:bridge.onSpeechResult('[]');");
                        }
                    } else {
                        mWebView.loadUrl("javascript:bridge.onSpeechResult('[]');");
                    }
                    mSpeechResult = null;
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                    Log.e("@@TRAINER", "RecognitionListener  onEvent");
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    Log.e("@@TRAINER", "RecognitionListener  onPartialResults");
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                    Log.e("@@TRAINER", "RecognitionListener  onReadyForSpeech");
                }

                @Override
                public void onResults(Bundle bundle) {
                    // The candidates are stored, not sent, and listening is stopped; the stored
                    // list is read in onError.
                    ArrayList<String> result = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    Log.e("@@TRAINER", "RecognitionListener  onResults");
                    for (String item : result) {
                        Log.e("@@TRAINER", "item:" + item);
                    }
                    mSpeechRecognizer.stopListening();
                    mSpeechResult = result;
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    Log.e("@@TRAINER", "RecognitionListener  onRmsChanged");
                }
            };
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Recognition uses the device's default locale.
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            mSpeechRecognizer.setRecognitionListener(mSpeechRecognitionListener);
        }
        // Cleared before each session so that onError cannot use phrases from an earlier one.
        mSpeechResult = null;
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }

    /**
     * Handles page permission requests, full-screen video, alerts, new windows and file choosers
     * for the WebView.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        private Context context = null;
        private Activity mActivity = null;
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        /**
         * Orientation requested before full screen; onHideCustomView restores it.
         */
        private int mOriginalOrientation;
        private FullscreenHolder mFullscreenContainer;
        private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public CustomWebChromeClient(Context context) {
            this.context = context;
            this.mActivity = (Activity) context;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Media and other permission requests from the page are granted only for the
            // configured server's origin; every other origin is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isServiceOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }

        /**
         * The origin must match mBaseUrl in host (ignoring case), in scheme and in port.
         * Uri.getPort gives -1 when no port is written, so an origin with an explicit default port
         * does not match a base URL that leaves it out. The check reads mBaseUrl on each call, so
         * it follows the debug server toggle.
         */
        private boolean isServiceOrigin(Uri origin) {
            if (origin == null) {
                return false;
            }
            Uri base = Uri.parse(mBaseUrl);
            return base.getHost() != null
                    && base.getHost().equalsIgnoreCase(origin.getHost())
                    && TextUtils.equals(base.getScheme(), origin.getScheme())
                    && base.getPort() == origin.getPort();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // A second full-screen request while one is showing is turned down at once by
                // telling the new view it is hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    // The page is told first, then the view is put in a black holder on top of the
                    // decor view, the window goes full screen, and the screen is locked to
                    // landscape.
                    callvimeoFullScreenIn();
                    mOriginalOrientation = mActivity.getRequestedOrientation();
                    FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                    mFullscreenContainer = new FullscreenHolder(mActivity);
                    mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                    decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                    mCustomView = view;
                    setFullscreen(true);
                    mCustomViewCallback = callback;
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is not used; this overload goes through the same landscape
            // handling.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // With no full-screen view showing there is nothing to undo.
            if (mCustomView == null)
                return;
            callvimeoFullScreenOut();
            // setFullscreen(false) runs before mCustomView is cleared, because it uses the view to
            // make the system UI visible again.
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            // Tells the WebView the custom view is gone, after it has been taken off the decor
            // view.
            mCustomViewCallback.onCustomViewHidden();
            mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        /**
         * Sets or clears FLAG_FULLSCREEN on the activity window; leaving full screen also asks for
         * visible system UI on the custom view if one is still set.
         */
        private void setFullscreen(boolean enabled) {
            Window window = mActivity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (mCustomView != null) {
                    mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            window.setAttributes(winParams);
        }

        /**
         * Used by the older openFileChooser path. A grant opens imageChooser, and a denial answers
         * whichever callback matches the platform with null so the page's file input is released.
         */
        private PermissionListener mImageChooserPermissionCheck = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                imageChooser();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            }
        };

        /**
         * Black background behind the full-screen video. Touches that the video view does not take
         * stop here instead of reaching the page below.
         */
        class FullscreenHolder extends FrameLayout {

            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * Shows page alerts as a native dialog with the app name. Since the dialog cannot be
         * cancelled, the page's alert ends only through OK, and returning true tells the WebView
         * the alert was handled here.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(MainWebViewActivity.this.getString(R.string.app_name));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;

        }

        /**
         * window.open and target links get a fresh WebView handed back through the transport
         * message; returning true reports that a window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            final WebView newWebView = new WebView(context);
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        // 구형 WebView 파일 선택 콜백
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(i, 1002);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        /**
         * Stores the callback and opens imageChooser only after storage and camera permissions are
         * granted.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
            mUploadMessage = uploadMsg;
            checkPermission(mImageChooserPermissionCheck, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }

        /**
         * From Marshmallow on, if either permission is missing it starts a request with code 1 and
         * returns false; the page's chooser request then ends, and the user picks again after
         * granting.
         */
        public boolean file_permission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MainWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(MainWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        /**
         * createTempFile adds random characters after the prefix, so two calls in the same second
         * still get different files in the public Pictures folder.
         */
        private File create_image() throws IOException {
            @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String new_name = "img_" + file_name + "_";
            File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(new_name, ".jpg", sd_directory);
        }

        private File create_video() throws IOException {
            @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
            String new_name = "file_" + file_name + "_";
            File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(new_name, ".3gp", sd_directory);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> file_path, FileChooserParams fileChooserParams) {
            // Returning false tells the WebView that no chooser was shown, so file_path is not
            // kept and will not be answered.
            if (!file_permission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            MainWebViewActivity.this.file_path = file_path;
            {
                boolean image = false;
                boolean video = false;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                for (String acceptType : acceptTypes) {
                    for (String type : acceptType.split(", ?+")) {
                        switch (type) {
                            case "*/*": {
                                image = true;
                                video = true;
                                break;
                            }
                            case "image/*": {
                                image = true;
                                break;
                            }
                            case "video/*": {
                                video = true;
                                break;
                            }
                        }

                        // Once both kinds are known, further accept types cannot change anything,
                        // so both loops stop.
                        if (image && video) {
                            break;
                        }
                    }

                    if (image && video) {
                        break;
                    }
                }

                // An empty accept list is treated as accepting both images and videos.
                if (fileChooserParams.getAcceptTypes().length == 0) {
                    image = true;
                    video = true;
                }

                Intent img_intent = null;
                // The photo capture is offered only when some app can handle it and a target file
                // could be made; otherwise img_intent is dropped.
                if (image) {
                    img_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (img_intent.resolveActivity(getPackageManager()) != null) {
                        File img_file = null;
                        try {
                            img_file = create_image();
                            img_intent.putExtra("PhotoPath", cam_file_data);
                        } catch (IOException e) {
                            Log.e("@@@Trainer", "Image file creation failed", e);
                        }
                        if (img_file != null) {
                            // cam_file_data is the camera output path that onActivityResult
                            // returns when the result has no data. A video capture returns its
                            // URI as data, so the video path takes this place only without a photo.
                            cam_file_data = "file:" + img_file.getAbsolutePath();
                            img_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img_file));
                        } else {
                            cam_file_data = null;
                            img_intent = null;
                        }
                    }
                }

                Intent video_intent = null;
                if (video) {
                    video_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (video_intent.resolveActivity(getPackageManager()) != null) {
                        File video_file = null;
                        try {
                            video_file = create_video();
                        } catch (IOException e) {
                            Log.e("@@@Trainer", "Video file creation failed", e);
                        }
                        if (video_file != null) {
                            if (img_intent == null) cam_file_data = "file:" + video_file.getAbsolutePath();
                            video_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video_file));
                        } else {
                            video_intent = null;
                            if (img_intent == null) cam_file_data = null;
                        }
                    }
                }

                // The document picker is limited to images when images are accepted, to videos
                // when only videos are; with neither, no type is set.
                Intent file_intent = new Intent(Intent.ACTION_GET_CONTENT);
                file_intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (image) {
                    file_intent.setType("image/*");
                } else if (video) {
                    file_intent.setType("video/*");
                }
                if (multiple_files) {
                    file_intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                // Capture intents become extra entries at the top of the system chooser next to
                // the document picker, and any result comes back under request code 1002.
                Intent[] intents = new Intent[0];
                if (img_intent != null && video_intent != null) {
                    intents = new Intent[]{img_intent, video_intent};
                } else if (img_intent != null) {
                    intents = new Intent[]{img_intent};
                } else if (video_intent != null) {
                    intents = new Intent[]{video_intent};
                }

                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INTENT, file_intent);
                chooser.putExtra(Intent.EXTRA_TITLE, "File chooser");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                startActivityForResult(chooser, 1002);
                return true;
            }
        }

        /**
         * Image-only chooser for the older WebView path. It offers the camera when a file could be
         * made and always offers a content picker; the result also comes back under 1002.
         */
        private void imageChooser() {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Unable to create Image File", ex);
                }

                if (photoFile != null) {
                    // onActivityResult on older releases reads only intent.getData(), while
                    // getResultUri is the method that falls back to this path.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_image_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, 1002);
        }

        /**
         * Same naming scheme as create_image, with a JPEG_ prefix.
         */
        private File createImageFile() throws IOException {
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }
    }

    /**
     * Counts taps in the debug zone; mResetDebugCounter sets it back to 0 when 250 ms pass without
     * another tap.
     */
    private int mDebugTapCount = 0;
    /**
     * Created with the activity on the main thread, so the reset runs on the UI thread, the same
     * thread as onDown.
     */
    private Handler mDebugHandler = new Handler();
    private Runnable mResetDebugCounter = new Runnable() {
        @Override
        public void run() {
            try {
                mDebugTapCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void permissionCheckFailed() {

    }

    @Override
    protected void permissionCheckComplete() {
    }

    @Override
    protected void appFinish() {

    }

    private PermissionListener mFileVerPermissionCheck = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    /**
     * A grant starts the recognizer; on denial nothing is sent back to the page.
     */
    private PermissionListener mSpeechInputPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            startSpeechInput();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    private void setUIEventListener() {

    }

}
