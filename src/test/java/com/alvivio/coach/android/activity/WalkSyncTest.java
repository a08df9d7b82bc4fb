/*
 * Checks the walk upload path: the loaded page is asked for the member key, a non-empty key starts
 * Google sign-in and then the Fit permission request, and after both succeed the activity reads
 * the recorded walks through the history client and posts each one to the test server under that
 * key. Walks are inserted before the flow starts; the history client keeps them in one static
 * list, so the activity reads what the test inserted.
 */
package com.alvivio.coach.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvivio.coach.android.AppTestBase;
import com.alvivio.coach.android.api.AsynceExWalkLastUpdateApi;
import com.alvivio.coach.android.model.LastUpdateModel;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kr.co.welsalor.base.api.ApiBase;

/** Walk-data sync: walks recorded by Google Fit reach the service's server. */
public class WalkSyncTest extends AppTestBase {

    /**
     * Saved when the test object is built and put back after each test, because middayZone changes
     * the process-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** A zone where it is now about noon, so that walks of the last hour fall on today. */
    private static void middayZone() {
        // Example: at 17:00 UTC the offset is 12 - 17 = -5, giving "GMT-05:00", where it is 12:00;
        // %+03d writes a sign and two digits, and offsets run from -11 (at 23:00 UTC) to +12 (at
        // 00:00 UTC).
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
    }

    private static DataSet recorded(DataType type, Field field, float value, long start, long end) {
        DataSet set = DataSet.create(type);
        DataPoint point = DataPoint.create(type).setTimeInterval(start, end, TimeUnit.MILLISECONDS);
        // Steps are stored as an integer and calories and distance as floats, so the value is cast
        // only for steps.
        if (field == Field.FIELD_STEPS) {
            point.getValue(field).setInt((int) value);
        } else {
            point.getValue(field).setFloat(value);
        }
        set.add(point);
        return set;
    }

    private static void walk(MainWebViewActivity activity, int steps, float calories, float metres, long start, long end) {
        // The three sets share one interval, so the history read returns one bucket per walk
        // holding its steps, calories and distance.
        for (DataSet set : Arrays.asList(recorded(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, steps, start, end),
                recorded(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, calories, start, end),
                recorded(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, metres, start, end))) {
            Fitness.getHistoryClient(activity, null).insertData(set);
        }
    }

    @Test
    public void pageKeyStartsSyncThatUploadsRecordedWalks() throws Exception {
        startServer("1.1.8", 1);
        middayZone();
        MainWebViewActivity activity = mainScreen(new Intent(context, MainWebViewActivity.class)).get();
        long now = System.currentTimeMillis();
        walk(activity, 1200, 52.5f, 1234.5f, now - 40 * 60000, now - 30 * 60000);
        walk(activity, 800, 30f, 640f, now - 20 * 60000, now - 10 * 60000);

        pageFinished(activity);
        // Loading the page makes the activity ask the page for the member key.
        assertEquals("javascript:bridge.getMemAuthKey('and')", lastBridgeCall(activity));
        onfit(activity).getMemAuthKey("member-7");
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in is started with request code 1001; the result here carries the account in the
        // googleSignInAccount extra.
        assertEquals(1001, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, MainWebViewActivity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        ShadowActivity.IntentForResult fitPermission = shadowOf(activity).getNextStartedActivityForResult();
        // The Fit permission is asked only after sign-in, with code 1000, and accepting it starts
        // the read and upload.
        assertEquals(1000, fitPermission.requestCode);
        shadowOf(activity).receiveResult(fitPermission.intent, MainWebViewActivity.RESULT_OK, null);
        idle();

        List<JSONObject> walks = server.walksOf("member-7");
        assertEquals(2, walks.size());
        // Steps go as a whole number, distance in kilometres and calories with five decimals:
        // 1234.5 m becomes "1.23450" and 52.5 becomes "52.50000".
        assertEquals("1200", walks.get(0).getString("exStepCount"));
        assertEquals("1.23450", walks.get(0).getString("exDistance"));
        assertEquals("52.50000", walks.get(0).getString("exCal"));
        // Walks arrive oldest first, so the second is the 640 m walk, sent as "0.64000".
        assertEquals("0.64000", walks.get(1).getString("exDistance"));
        String newerEnd = walks.get(1).getString("exEndDateTime");

        List<LastUpdateModel> answers = new ArrayList<>();
        new AsynceExWalkLastUpdateApi(activity, new ApiBase.ApiCallBack<LastUpdateModel>() {
            @Override public void onPreparation() { }
            @Override public void onSuccess(int result, LastUpdateModel model) { answers.add(model); }
            @Override public void onFailure(int result, String message) { }
            @Override public void onCancellation() { }
        }).execute(activity, "member-7");
        idle();
        // The last-update call answers with the newest walk's end time, with a T where the upload
        // had a space.
        assertEquals(newerEnd.replace(' ', 'T'), answers.get(0).getLastUpdateDate());
    }

    @Test
    public void emptyKeyStartsNothing() throws Exception {
        startServer("1.1.8", 1);
        MainWebViewActivity activity = mainScreen(new Intent(context, MainWebViewActivity.class)).get();
        onfit(activity).getMemAuthKey("");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bucketWithoutStepsIsDropped() throws Exception {
        startServer("1.1.8", 1);
        MainWebViewActivity activity = mainScreen(new Intent(context, MainWebViewActivity.class)).get();
        // The key is set first so the uploads below are stored under member-8, though sign-in is
        // never completed.
        onfit(activity).getMemAuthKey("member-8");
        idle();
        long now = System.currentTimeMillis();
        DataSet noSteps = DataSet.create(DataType.TYPE_STEP_COUNT_DELTA);
        Bucket withSteps = new Bucket(Arrays.asList(recorded(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 300, now - 5000, now)));
        Bucket caloriesOnly = new Bucket(Arrays.asList(noSteps,
                recorded(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 12f, now - 5000, now)));

        // The calories-only bucket comes first, but its step set has no points, so it is dropped
        // and only the 300-step bucket is sent.
        activity.printData(new DataReadResponse(Arrays.asList(caloriesOnly, withSteps), new ArrayList<DataSet>()));
        idle();
        List<JSONObject> walks = server.walksOf("member-8");
        assertEquals(1, walks.size());
        assertEquals("300", walks.get(0).getString("exStepCount"));
        // With no calories or distance in the bucket, both go out as a plain "0", not a
        // five-decimal figure.
        assertEquals("0", walks.get(0).getString("exCal"));
        assertEquals("0", walks.get(0).getString("exDistance"));
    }
}
