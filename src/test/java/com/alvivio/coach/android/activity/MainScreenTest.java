/*
 * Opens MainWebViewActivity under Robolectric and works it through its WebView: the recorded
 * loadUrl calls give the service URL and each javascript: bridge call in order, while the chrome
 * and view clients are called directly as a WebView would call them. The tests cover the
 * first-load token calls, back and closeApp, NFC tags, the file chooser on both API paths,
 * full-screen video, alerts, new windows, dial links, load errors, page permissions, the tap
 * switch to the dev server, the LG navigation bar and the settings store.
 */
package com.alvivio.coach.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alvivio.coach.android.AppTestBase;
import com.alvivio.coach.android.R;
import com.alvivio.coach.android.utils.pref.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen, its WebView clients and the page's bridge. */
public class MainScreenTest extends AppTestBase {

    /**
     * The release service URL: the first load, the only origin granted page permissions, and the
     * URL a load-error retry reloads.
     */
    private static final String SERVICE_URL = "https://app.service.example";

    /**
     * Opens with no extras, so no push, tag or version flag reaches the screen.
     */
    private MainWebViewActivity open() {
        return mainScreen(new Intent(context, MainWebViewActivity.class)).get();
    }

    private static WebChromeClient chrome(MainWebViewActivity activity) {
        return shadowWebView(activity).getWebChromeClient();
    }

    private static WebViewClient client(MainWebViewActivity activity) {
        return shadowWebView(activity).getWebViewClient();
    }

    @Test
    public void mainScreenLoadsServiceWithBridgeAndSendsTokenOnFirstLoad() {
        // The FCM token stored before opening is expected inside the setMemberMobileToken call.
        PreferenceManager.put(context, PreferenceManager.KEY_FCM_TOKEN_KEY, "fcm-token-1");
        MainWebViewActivity activity = open();
        // Before any page load only the service URL has been loaded.
        assertEquals(Arrays.asList(SERVICE_URL), bridgeCalls(activity));
        assertNotNull(onfit(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());

        // Across two finished loads 200 ms apart, the expected list holds the token, auth-key and
        // phone-number calls once each, in that order.
        pageFinished(activity);
        idleFor(200);
        pageFinished(activity);
        assertEquals(Arrays.asList(SERVICE_URL,
                "javascript:bridge.setMemberMobileToken('and','fcm-token-1','');",
                "javascript:bridge.getMemAuthKey('and')",
                "javascript:bridge.setPhoneNumber('');"), bridgeCalls(activity));
    }

    @Test
    public void backGoesToPageAndCloseAppWarnsThenCloses() {
        MainWebViewActivity activity = open();
        // Back is handed to the page through touchBack and does not finish the activity.
        activity.onBackPressed();
        assertEquals("javascript:bridge.touchBack();", lastBridgeCall(activity));
        assertFalse(activity.isFinishing());

        // closeApp goes through runOnUiThread and idle lets it run; the first call only shows the
        // back_press_close toast and the second finishes, matching BackPressCloseHandler's two
        // presses.
        onfit(activity).closeApp();
        idle();
        assertEquals(context.getString(R.string.back_press_close), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        onfit(activity).closeApp();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tagScannedWhileOpenGoesToPage() {
        ActivityController<MainWebViewActivity> controller = mainScreen(new Intent(context, MainWebViewActivity.class));
        // A mock tag with id bytes 0x04, 0xA1, delivered to the open screen as a new intent, is
        // expected as loadTagDetail('04A1').
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1}, new int[0], new Bundle[0], 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("javascript:bridge.loadTagDetail('04A1');", lastBridgeCall(controller.get()));
    }

    /**
     * Each answer the page's callback gets, null included, is appended, so answers keeps the order
     * of the three choosers.
     */
    private static ValueCallback<Uri[]> into(List<Uri[]> answers) {
        return answers::add;
    }

    /**
     * Only getMode and getAcceptTypes carry data; accepting() with no types gives an empty accept
     * list.
     */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** The device's media scanner, which gives a camera output file its content URI. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a content URI under media/external/images/media that ends in the
         * scanned file's name, which is how a camera file gets its content URI.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(path).getName()));
            return scanned;
        }

        /**
         * The other provider methods do nothing; query gives no cursor.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fileChooserAnswersPickedFilesCameraFileOrNull() {
        // Registered under MediaStore.AUTHORITY so media store calls made during the test reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Granting storage and camera up front keeps a permission request from standing between
        // the chooser and its result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // One resolve entry is registered for both image and video capture so the capture intents
        // resolve to an app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // The pictures directory must exist for the camera output file that the test later finds
        // there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        MainWebViewActivity activity = open();
        WebView webView = webView(activity);
        List<Uri[]> answers = new ArrayList<>();

        assertTrue(chrome(activity).onShowFileChooser(webView, into(answers), accepting("image/*")));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://media/1"));
        picked.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(chooser, MainWebViewActivity.RESULT_OK, result);

        // Second: no accept types and an OK result without data, which the test expects answered
        // with the camera output file.
        chrome(activity).onShowFileChooser(webView, into(answers), accepting());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, MainWebViewActivity.RESULT_OK, new Intent());

        // Third: a cancelled result, which is expected to answer null.
        chrome(activity).onShowFileChooser(webView, into(answers), accepting("video/*"));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, MainWebViewActivity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{Uri.parse("content://media/1"), Uri.parse("content://media/2")}, answers.get(0));
        File photo = new File(answers.get(1)[0].getPath());
        assertEquals("file", answers.get(1)[0].getScheme());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.exists());
        assertTrue(photo.getName().endsWith(".jpg"));
        assertNull(answers.get(2));
    }

    @Test
    public void fileChooserBeforeLollipopAnswersPickedImage() {
        // Before Android 6 the permissions are granted when the app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainWebViewActivity activity = open();
        MainWebViewActivity.CustomWebChromeClient chrome = (MainWebViewActivity.CustomWebChromeClient) chrome(activity);
        List<Uri> answers = new ArrayList<>();
        // SDK_INT is set to KITKAT so openFileChooser takes the pre-Lollipop path, and the finally
        // block restores it so later tests see the real value.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            // The pre-Lollipop chooser is titled choose_image_title; onActivityResult is called
            // directly with the chooser's request code and a data URI.
            chrome.openFileChooser(answers::add, "image/*", "");
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(context.getString(R.string.choose_image_title), chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
            activity.onActivityResult(chooser.requestCode, MainWebViewActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The picked data URI reaches the single-Uri callback unchanged.
        assertEquals(Arrays.asList(Uri.parse("content://media/7")), answers);
    }

    @Test
    public void fullScreenVideoGoesInAndOut() {
        MainWebViewActivity activity = open();
        // The flag array lets the lambda record that the custom view callback ran.
        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing the custom view sends vimeoFullScreenIn, turns to landscape, sets
        // FLAG_FULLSCREEN and attaches the view to the window.
        chrome(activity).onShowCustomView(video, () -> hidden[0] = true);
        assertEquals("javascript:bridge.vimeoFullScreenIn();", lastBridgeCall(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(video.getParent());

        // Hiding reverses each step: vimeoFullScreenOut is sent, the callback runs, the view's
        // container no longer has a parent, and FLAG_FULLSCREEN is cleared.
        chrome(activity).onHideCustomView();
        assertEquals("javascript:bridge.vimeoFullScreenOut();", lastBridgeCall(activity));
        assertTrue(hidden[0]);
        assertNull(video.getParent().getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void pageAlertsWindowsDialsAndLoadErrors() {
        MainWebViewActivity activity = open();
        WebView webView = webView(activity);

        boolean[] confirmed = {false};
        // onJsAlert returns true and shows a dialog titled with app_name and the page's message;
        // its OK button confirms the JsResult.
        assertTrue(chrome(activity).onJsAlert(webView, SERVICE_URL, "Saved", new JsResult(r -> confirmed[0] = true)));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.app_name), shadowOf(alert).getTitle());
        assertEquals("Saved", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        // onCreateWindow gets a Message carrying a WebViewTransport and is expected to put a new
        // WebView into it.
        Message open = Message.obtain(new android.os.Handler());
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        open.obj = transport;
        assertTrue(chrome(activity).onCreateWindow(webView, false, true, open));
        assertNotNull(transport.getWebView());

        // tel: links are not loaded in the WebView but opened as ACTION_DIAL with the same URI.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // A host-lookup error blanks the page with about:blank and shows a dialog whose
        // webview_error_retry button reloads the service URL.
        client(activity).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", SERVICE_URL);
        assertEquals("about:blank", lastBridgeCall(activity));
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.webview_error_retry), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SERVICE_URL, lastBridgeCall(activity));
    }

    /**
     * Records grant or deny as a string; "none" means neither was called.
     */
    private static class Request extends PermissionRequest {
        private final Uri origin;
        String answer = "none";

        Request(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override public Uri getOrigin() { return origin; }
        /**
         * Asks for video capture only, and grant records the first resource it is given.
         */
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { answer = "granted " + resources[0]; }
        @Override public void deny() { answer = "denied"; }
    }

    @Test
    public void pagePermissionsGrantedToServiceOriginOnly() {
        MainWebViewActivity activity = open();
        Request service = new Request(SERVICE_URL);
        Request other = new Request("https://other.example");
        // The same host on port 8443 is a different origin, so it is denied just like another
        // host.
        Request otherPort = new Request(SERVICE_URL + ":8443");
        chrome(activity).onPermissionRequest(service);
        chrome(activity).onPermissionRequest(other);
        chrome(activity).onPermissionRequest(otherPort);
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, service.answer);
        assertEquals("denied", other.answer);
        assertEquals("denied", otherPort.answer);
    }

    /**
     * Each tap is a down and an up at (2, 2), near the top-left corner, at one time; then 100 ms
     * pass, so 16 taps span 1600 ms with 100 ms gaps.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0);
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
            idleFor(100);
        }
    }

    @Test
    public void sixteenQuickTapsInTopLeftSwitchServer() {
        MainWebViewActivity activity = open();
        View devText = activity.findViewById(R.id.devText);
        assertEquals(View.GONE, devText.getVisibility());

        // Sixteen quick taps switch to the dev server: its URL loads, devText shows and
        // OPTION_DEV_SERVER is stored true; sixteen more switch back and store false.
        tap(webView(activity), 16);
        assertEquals("https://dev.service.example:10014", lastBridgeCall(activity));
        assertEquals(View.VISIBLE, devText.getVisibility());
        assertTrue(PreferenceManager.get(context, "OPTION_DEV_SERVER", false));

        tap(webView(activity), 16);
        assertEquals(SERVICE_URL, lastBridgeCall(activity));
        assertEquals(View.GONE, devText.getVisibility());
        assertFalse(PreferenceManager.get(context, "OPTION_DEV_SERVER", true));
    }

    @Test
    public void tapsSpacedOverQuarterSecondStartCountAgain() {
        MainWebViewActivity activity = open();
        // After fifteen taps the gap to the next one is 100 + 300 = 400 ms, over a quarter second,
        // so the count starts again and the sixteenth tap switches nothing.
        tap(webView(activity), 15);
        idleFor(300);
        tap(webView(activity), 1);
        assertEquals(Arrays.asList(SERVICE_URL), bridgeCalls(activity));
        assertFalse(PreferenceManager.get(context, "OPTION_DEV_SERVER", false));
    }

    @Test
    public void devServerStoredOpensDevUrlWithLabel() {
        // A stored OPTION_DEV_SERVER true makes the first load the dev URL and shows its label.
        PreferenceManager.put(context, "OPTION_DEV_SERVER", true);
        MainWebViewActivity activity = open();
        assertEquals("https://dev.service.example:10014", bridgeCalls(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devText).getVisibility());
    }

    @Test
    public void navigationBarHiddenOnLgOnEveryResume() {
        // With manufacturer LGE the navigation bar is hidden on opening and hidden again after a
        // resume, even when cleared in between; with samsung it stays shown.
        ShadowBuild.setManufacturer("LGE");
        ActivityController<MainWebViewActivity> controller = mainScreen(new Intent(context, MainWebViewActivity.class));
        View decor = controller.get().getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        controller.pause().resume();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        ShadowBuild.setManufacturer("samsung");
        View other = open().getWindow().getDecorView();
        assertEquals(0, other.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void settingsStoreKeepsAndRemovesValuesInItsFile() {
        // put and get keep each value's type, values live in the onFitApp_Info shared preferences
        // file, and removeData drops only its own key.
        PreferenceManager.put(context, "key_name", "walker");
        PreferenceManager.put(context, "key_count", 7);
        assertEquals("walker", PreferenceManager.get(context, "key_name", ""));
        assertEquals(7, PreferenceManager.get(context, "key_count", 0));
        assertEquals("walker", context.getSharedPreferences("onFitApp_Info", 0).getString("key_name", null));

        PreferenceManager.removeData(context, "key_name");
        assertEquals("gone", PreferenceManager.get(context, "key_name", "gone"));
        assertEquals(7, PreferenceManager.get(context, "key_count", 0));
    }
}
