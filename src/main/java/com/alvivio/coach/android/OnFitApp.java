/*
 * Application subclass whose startup only runs the platform default, and which exposes the device
 * maker through a static accessor.
 */
package com.alvivio.coach.android;

import android.app.Application;
import android.os.Build;

public class OnFitApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
