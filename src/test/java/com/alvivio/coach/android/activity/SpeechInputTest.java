/*
 * Drives speech input the way the page does: showSpeechInput hands over an exercise table as JSON,
 * the app gets the microphone, starts a recognizer and loads a bridge.onSpeechResult call with the
 * matched exercise code and spoken count. hear plays candidates back through the latest
 * recognizer, and answer builds the URL each assertion expects from lastBridgeCall.
 */
package com.alvivio.coach.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.alvivio.coach.android.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** Speech input from the page, and the rules that turn what was heard into an exercise. */
public class SpeechInputTest extends AppTestBase {

    /**
     * Code 3 matches "squat" and code 5 matches "push up" or " lunge "; the spaces around lunge do
     * not stop a match, since "lunges 3x10" still gives code 5.
     */
    private static final String TABLE = "[{\"exSortCode\":3,\"matchList\":[{\"matchText\":\"squat\"}]},"
            + "{\"exSortCode\":5,\"matchList\":[{\"matchText\":\"push up\"},{\"matchText\":\" lunge \"}]}]";

    private MainWebViewActivity open() {
        // Granting before the screen opens lets showSpeechInput start listening without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return mainScreen(new Intent(context, MainWebViewActivity.class)).get();
    }

    /** The recognizer hears the candidates, then ends; the app answers the page at the end. */
    private static void hear(String... candidates) {
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        // Candidates are stored in order, the order in which the app tries them.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        recognizer.triggerOnResults(results);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    }

    private static String answer(String array) {
        // The array sits inside single quotes, so the page receives it as a string, not as an
        // array literal.
        return "javascript:bridge.onSpeechResult('" + array + "');";
    }

    @Test
    public void speechInputAsksMicrophoneThenAnswersCodeAndCount() {
        MainWebViewActivity activity = mainScreen(new Intent(context, MainWebViewActivity.class)).get();
        onfit(activity).showSpeechInput(TABLE);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        // No recognizer exists until the permission is answered.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        hear("squat 20");
        // The text before the first digit, "squat ", matches code 3, and the digits give 20.
        assertEquals(answer("[\"3\",\"20\"]"), lastBridgeCall(activity));
    }

    @Test
    public void deniedMicrophoneStartsNoRecognizer() {
        MainWebViewActivity activity = mainScreen(new Intent(context, MainWebViewActivity.class)).get();
        onfit(activity).showSpeechInput(TABLE);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * The name is the text before the first digit, matched either way round with a table entry;
     * the count is every digit of the candidate; the first candidate that matches wins.
     */
    @Test
    public void firstMatchingCandidateGivesCodeAndAllItsDigits() {
        MainWebViewActivity activity = open();
        onfit(activity).showSpeechInput(TABLE);
        idle();
        hear("hello there", "lunges 3x10", "squat 5");
        // "hello there" has no digits and matches nothing, so "lunges 3x10" wins with code 5 and
        // count 310 (digits 3, 1 and 0 joined); "squat 5" is never used.
        assertEquals(answer("[\"5\",\"310\"]"), lastBridgeCall(activity));

        onfit(activity).showSpeechInput("undefined");
        idle();
        // "undefined" starts no recognizer, so hear drives the earlier one, and its results are
        // still matched against the first table: "squ" lies inside "squat" and gives code 3, and
        // with no digit the count is empty.
        hear("squ");
        assertEquals(answer("[\"3\",\"\"]"), lastBridgeCall(activity));
    }

    @Test
    public void noMatchBadTableOrNoTableAnswersEmpty() {
        MainWebViewActivity activity = open();
        onfit(activity).showSpeechInput("undefined");
        idle();
        // An "undefined" table is answered at once with an empty array, and no recognizer is
        // created.
        assertEquals(answer("[]"), lastBridgeCall(activity));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        onfit(activity).showSpeechInput("not json");
        idle();
        assertEquals(answer("[]"), lastBridgeCall(activity));

        onfit(activity).showSpeechInput(TABLE);
        idle();
        hear("jumping jacks 30");
        // When no entry matches, the whole answer is empty, not a partial array.
        assertEquals(answer("[]"), lastBridgeCall(activity));

        onfit(activity).showSpeechInput("[{\"exSortCode\":7}]");
        idle();
        hear("squat 20");
        // An entry without matchList matches nothing, and the new table replaces the earlier one,
        // so "squat 20" no longer gives code 3.
        assertEquals(answer("[]"), lastBridgeCall(activity));
    }

    @Test
    public void numbersAndJavascriptArrays() {
        assertTrue(MainWebViewActivity.isNumeric("-3"));
        assertTrue(MainWebViewActivity.isNumeric("2.5"));
        // A trailing point with no digits after it is rejected, while a leading minus and a
        // fraction are accepted.
        assertFalse(MainWebViewActivity.isNumeric("2."));
        assertFalse(MainWebViewActivity.isNumeric(""));
        assertFalse(MainWebViewActivity.isNumeric("x"));
        assertEquals("[\"3\",\"20\"]", MainWebViewActivity.toJavascriptArray(new ArrayList<>(Arrays.asList("3", "20"))));
        // Each item is quoted, numbers included; an empty list gives "[]".
        assertEquals("[]", MainWebViewActivity.toJavascriptArray(new ArrayList<String>()));
    }
}
