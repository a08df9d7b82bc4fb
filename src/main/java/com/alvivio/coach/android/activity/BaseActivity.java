package com.alvivio.coach.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.gun0912.tedpermission.PermissionListener;
import com.alvivio.coach.android.R;

import java.util.ArrayList;

/**
 * Shared base of the app's screens: runtime permission checks answered through a
 * PermissionListener, and the update prompts of the version check.
 */
public abstract class BaseActivity extends Activity {

    private static final int REQUEST_CODE_PERMISSION = 100;

    private PermissionListener mPermissionListener;

    /**
     * Answers the listener at once when every permission is held; otherwise asks for the missing
     * ones and answers from onRequestPermissionsResult.
     */
    protected void checkPermission(PermissionListener listener, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            permissionCheckComplete();
            return;
        }
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || mPermissionListener == null) {
            return;
        }
        PermissionListener listener = mPermissionListener;
        mPermissionListener = null;
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            permissionCheckComplete();
        } else {
            listener.onPermissionDenied(denied);
            permissionCheckFailed();
        }
    }

    /**
     * A dialog that can't be cancelled: its only button opens the update and closes the app.
     */
    protected void showForceToUpdateApp(String downloadUrl, String packageName) {
        updateDialog(R.string.update_force_body, downloadUrl, packageName).show();
    }

    /**
     * Offers the update, or "later", which goes on through nextStep().
     */
    protected void showRecommendToUpdateApp(String downloadUrl, String packageName) {
        updateDialog(R.string.update_recommend_body, downloadUrl, packageName)
                .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextStep();
                    }
                })
                .show();
    }

    private AlertDialog.Builder updateDialog(int message, final String downloadUrl, final String packageName) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a download URL the store page of the package is opened.
                        String url = TextUtils.isEmpty(downloadUrl) ? "market://details?id=" + packageName : downloadUrl;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        appFinish();
                        finish();
                    }
                });
    }

    /**
     * The step after the checks; a screen that has one overrides it.
     */
    protected void nextStep() {
    }

    protected abstract void permissionCheckComplete();

    protected abstract void permissionCheckFailed();

    /**
     * Called just before an update prompt closes the app.
     */
    protected abstract void appFinish();
}
