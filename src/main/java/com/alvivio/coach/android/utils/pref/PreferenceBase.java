/*
 * Holds the shared preferences file name and the two key strings that are stored in it.
 */
package com.alvivio.coach.android.utils.pref;

public class PreferenceBase {
    public static final String PREFS = "onFitApp_Info";

    public static final String KEY_FCM_TOKEN_KEY = "key_fcm_token_key";
    public static final String KEY_PERMISSION_NOTICE_VISIBLE = "key_permission_notice_visible";
}
