/*
 * Splash screen that gathers launch context, confirms network access, checks the app version and
 * then hands off to MainWebViewActivity. onCreate records an NFC tag ID when a tag launched the
 * activity, reads the push extras and stores in Const whether Google Fit has a launch intent, then
 * calls checkNetwork. checkNetwork loops through a non-cancelable retry dialog until the network
 * is up, then calls nextStep. The first run of nextStep starts the version-check request and a 500
 * ms delayed hand-off. nextStep, the delayed runnable and the API callbacks share the flags
 * mVerChkComplete and mIsWaitingUserInput: an update-required response sets mIsWaitingUserInput,
 * which blocks the hand-off until a later nextStep clears it.
 */
package com.alvivio.coach.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.gun0912.tedpermission.PermissionListener;
import com.alvivio.coach.android.R;
import com.alvivio.coach.android.api.AppVerChkApi;
import com.alvivio.coach.android.common.Const;
import com.alvivio.coach.android.model.AppVerChkModel;
import com.alvivio.coach.android.utils.Common;
import com.alvivio.coach.android.utils.pref.PreferenceManager;

import java.math.BigInteger;
import java.util.ArrayList;

import kr.co.welsalor.base.api.ApiBase;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private Handler mHandler;
    /**
     * Set from the arg_enter_push extra, or forced true when a non-empty url extra arrives; passed
     * on to the main screen.
     */
    private boolean mPushClickEvent = false;
    private String mPushParamUrl = "";
    /**
     * Becomes true on the first nextStep and is never reset, so the version check starts at most
     * once per activity instance.
     */
    private boolean mVerChkComplete = false;
    private String packageName = null;
    /**
     * True while an update prompt awaits the user; the delayed hand-off does nothing while it is
     * set, and nextStep clears it before retrying the hand-off.
     */
    private boolean mIsWaitingUserInput = false;
    /**
     * Hex ID of the NFC tag that launched the activity, or null for any other launch; forwarded to
     * MainWebViewActivity.
     */
    private String mTagID = null;

    /**
     * Converts bytes to uppercase hex, two characters per byte with no separator. For example,
     * byte 0xAB (-85 as a signed byte) masks to 171; its high nibble 10 gives A and its low nibble
     * 11 gives B, so the output is AB. An empty array yields an empty string.
     */
    public static String ByteArrayToHexString(byte[] inarray) {
        Log.d("ByteArrayToHexString", inarray.toString());
        int i, j, in;
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
                "B", "C", "D", "E", "F"};
        String out = "";
        for (j = 0; j < inarray.length; ++j) {
            in = inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }

        String formatTest = String.format("%0" + (inarray.length*2) + "X", new BigInteger(1, inarray));
        Log.d("ByteArrayToHexString", formatTest);
        return out;
    }

    /*
     * Life Cycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        if( intent != null ) {
            // Only tag-discovery and tech-discovery intents carry a tag ID; every other launch
            // leaves mTagID null.
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ||
                    NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

                Log.d("onCreate", "ACTION_TAG_DISCOVERED");
                mTagID = ByteArrayToHexString( intent.getByteArrayExtra( NfcAdapter.EXTRA_ID) );
                Log.e("@@@OnFit", "onCreate mTagID:"+mTagID);
            }
        }

        if( intent != null && intent.getExtras() != null ) {
            mPushClickEvent = getIntent().getExtras().getBoolean("arg_enter_push", false);
            mPushParamUrl = getIntent().getExtras().getString("url", "");
            // A non-empty url marks the launch as a push click, so url set together with
            // arg_enter_push false still yields mPushClickEvent true.
            if(mPushParamUrl.length() > 0) {
                mPushClickEvent = true;
            }
        }

        // Check Google Fit
        PackageManager pm = getPackageManager();
        // A null launch intent means no launchable Google Fit package is installed; the result
        // goes into the static Const flag.
        Intent googleFitIntent = pm.getLaunchIntentForPackage("com.google.android.apps.fitness");
        if (googleFitIntent == null) {
            Const.GOOGLE_FIT_INSTALLED = false;
        } else {
            Const.GOOGLE_FIT_INSTALLED = true;
        }

        initViews();
        setUIEventListener();
        checkNetwork();
    }

    private void initViews() {
    }

    private void setUIEventListener() {
    }

    /*
     * Permission
     */

    @Override
    protected void permissionCheckComplete() {
    }

    @Override
    protected void permissionCheckFailed() {
    }

    /*
     * Function
     */

    @Override
    protected void nextStep() {
        PreferenceManager.get(this, PreferenceManager.KEY_FCM_TOKEN_KEY, "");

        // First call: read the installed versionName, start the version check and schedule the
        // hand-off in parallel. If the name cannot be read, the check is skipped and the hand-off
        // still runs.
        if(mVerChkComplete == false) {
            mVerChkComplete = true;
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            String currVersion = null;
            try {
                packageName = getPackageName();
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    currVersion = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (currVersion != null) {
                callAppVerChkApi(6, 5, currVersion);
            }

            startMainActivity();
        }
        else if(mIsWaitingUserInput == true) {
            mIsWaitingUserInput = false;
            startMainActivity();
        }
    }

    private void startMainActivity(){
        // After 500 ms, launches the main screen unless an update prompt is pending. A version
        // check still in flight is destroyed and reported to the main screen as incomplete by
        // passing isVerChkComplete as false.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mIsWaitingUserInput == false) {
                        boolean isVerChkComplete = true;
                        if(mAppVerChkApi != null && mAppVerChkApi.isExecuting()) {
                            isVerChkComplete = false;
                            mAppVerChkApi.onDestroy();
                        }
                        MainWebViewActivity.startActivity(SplashActivity.this, mPushClickEvent, mPushParamUrl, isVerChkComplete, mTagID);
                        finish();
                    }
                }
        }, 500);
    }

    @Override
    protected void appFinish() { }

    /**
     * @brief 네트워크 체크
     */
    private void checkNetwork() {

        // Retry is driven by the user: each press of the positive button runs this check again,
        // and the dialog cannot be dismissed any other way.
        if(Common.checkNetwork(SplashActivity.this) == true) {
            nextStep();
        }

        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.splash_network_failure_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkNetwork();
                }
            });
            builder.setMessage(getString(R.string.splash_network_failure_body));
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Empty override, so the back key is ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() { }

    /**
     * When permission is granted, the network check runs again; a denial is ignored.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            checkNetwork();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> arrayList) {}
    };

    private AppVerChkApi mAppVerChkApi;
    private void callAppVerChkApi(int apptype, int oscode, String currversion) {
        mAppVerChkApi = new AppVerChkApi(SplashActivity.this, new ApiBase.ApiCallBack<AppVerChkModel>() {
            @Override
            public void onSuccess(int request_code, AppVerChkModel model) {
                if (model != null) {
                    Log.e("@@OnFit", "result code : " + model.getError_code());

                    // Case 업데이트 필요
                    if(model.getError_code() == 0 && model.getIsLatest() == false) {

                        // Types 1 and 2 set mIsWaitingUserInput, show an update prompt and return
                        // before nextStep, so the hand-off waits for the user; every other type
                        // falls through.
                        switch (model.getUpdateType()) {
                            case 1:    // 강제업데이트
                                mIsWaitingUserInput = true;
                                mVerChkComplete = true;
                                showForceToUpdateApp(model.getDownloadUrl(), packageName);
                                return;
                            case 2:    // 선택업데이트
                                mIsWaitingUserInput = true;
                                mVerChkComplete = true;
                                showRecommendToUpdateApp(model.getDownloadUrl(), packageName);
                                return;
                            case 0:  default:
                                break;
                        }
                    }

                } else {
                    Log.e("@@OnFit", "result code : failed");
                }

                // Reached for null models, non-zero error codes, versions that are already latest
                // and other update types. mVerChkComplete is already true at this point, so
                // nextStep launches only if a prompt was pending.
                mVerChkComplete = true;
                nextStep();
            }

            @Override
            public void onFailure(int request_code, String message) {
                Log.e("@@OnFit", "onFailure request_code : "+request_code+"message : "+message);
                mVerChkComplete = true;
                nextStep();
            }

            @Override
            public void onCancellation() {
                mVerChkComplete = true;
                nextStep();
            }

            @Override
            public void onPreparation() {
            }
        });

        mAppVerChkApi.execute(SplashActivity.this, apptype, oscode, currversion);
    }

}
