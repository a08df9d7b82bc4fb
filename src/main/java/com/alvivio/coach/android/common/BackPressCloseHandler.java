/*
 * Turns two back presses into a close: the first records its time and shows a warning toast, and a
 * press at most two seconds later cancels that toast and finishes the activity.
 */
package com.alvivio.coach.android.common;

import android.app.Activity;
import android.widget.Toast;

import com.alvivio.coach.android.R;

/**
 * The first press warns with a toast; a second press within two seconds closes the activity.
 */
public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL_MILLIS = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // backKeyPressedTime starts at 0, so the first press always lands here and creates the
        // toast that the close branch cancels; a press at t+1500 after one at t closes, while one
        // at t+2500 only warns again.
        if (now > backKeyPressedTime + CLOSE_INTERVAL_MILLIS) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, R.string.back_press_close, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
