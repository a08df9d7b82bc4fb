package com.alvivio.coach.android.common;

public class Const {
    /**
     * Whether the Google Fit app is installed; SplashActivity sets it on every start.
     */
    public static boolean GOOGLE_FIT_INSTALLED = false;
}
