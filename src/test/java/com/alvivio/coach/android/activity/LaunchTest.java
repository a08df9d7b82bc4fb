/*
 * Drives SplashActivity under Robolectric from launcher, NFC and push intents, with the RPC server
 * started for a given latest version and update type, and checks where each launch ends: a retry
 * dialog, a forced or recommended update dialog, or MainWebViewActivity with its extras. The last
 * tests open MainWebViewActivity directly and expect it to run the version check itself when the
 * splash check did not finish and again on return from the background.
 */
package com.alvivio.coach.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;

import com.alvivio.coach.android.AppTestBase;
import com.alvivio.coach.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch: the splash's network and version checks, then the main screen. */
public class LaunchTest extends AppTestBase {

    /**
     * setup runs create, start and resume; idle then runs what the splash posted to the main
     * looper, including the version answer that the base's in-place AsyncTask executor has already
     * queued.
     */
    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    private Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Null until a dialog has been shown in the test, which the background test relies on when it
     * asserts none.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicking posts the button's work, so idle runs it before the test reads what followed.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void launcherOpensSplashWhichChecksVersionAndOpensMainScreen() throws Exception {
        // With latest 1.1.8 and type 1 the test expects no prompt, so the splash goes straight on
        // to the main screen.
        startServer("1.1.8", 1);
        Intent launcher = launcherIntent();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = launch(launcher);
        Intent main = nextScreen(splash);

        assertEquals(MainWebViewActivity.class.getName(), main.getComponent().getClassName());
        // A plain launcher intent is expected to carry no push: arg_enter_push false and an empty
        // url, while onfit_tag_id is present even without a tag.
        assertFalse(main.getBooleanExtra("arg_enter_push", true));
        assertEquals("", main.getStringExtra("url"));
        assertTrue(main.getBooleanExtra("onfit_app_ver_chk_complete", false));
        assertTrue(main.hasExtra("onfit_tag_id"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkRetryDialogChecksAgainUntilOnline() throws Exception {
        startServer("1.1.8", 1);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network the splash is expected to show its non-cancelable retry dialog
        // instead of checking the version.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = launch(launcherIntent());
        AlertDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.splash_network_failure_body), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retrying while still offline shows a new dialog rather than the old one, and nothing is
        // started.
        assertTrue(latestDialog() != dialog && latestDialog().isShowing());
        assertNull(nextScreen(splash));

        // With the network back, one more retry goes through the check to the main screen.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainWebViewActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnlyLetsTheUserUpdate() throws Exception {
        // Latest 1.2.0 with update type 1 is expected to force the update.
        startServer("1.2.0", 1);
        SplashActivity splash = launch(launcherIntent());

        AlertDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.update_force_body), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // The forced dialog has no visible negative button, and 2000 ms pass without the splash
        // moving on.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The update button opens the download URL the server returned and finishes the splash.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://store.example/onfit", update.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void recommendedUpdateLaterGoesOnToMainScreen() throws Exception {
        // Update type 2 gives the recommend dialog, whose later button goes on through nextStep.
        startServer("1.1.10", 2);
        SplashActivity splash = launch(launcherIntent());

        AlertDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.update_recommend_body), shadowOf(dialog).getMessage());
        // While the dialog is open nothing is started, even after the splash's 500 ms.
        assertNull(nextScreen(splash));

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent main = nextScreen(splash);
        assertEquals(MainWebViewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("onfit_app_ver_chk_complete", false));
    }

    @Test
    public void nfcLaunchSendsTagIdAfterFirstPageLoad() throws Exception {
        startServer("1.1.8", 1);
        // An NFC tech intent with id bytes 0x0A, 0xFF, 0x03 is expected at the main screen as
        // upper-case hex 0AFF03.
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setClass(context, SplashActivity.class)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, (byte) 0xFF, 0x03});
        Intent main = nextScreen(launch(tag));
        assertEquals("0AFF03", main.getStringExtra("onfit_tag_id"));

        MainWebViewActivity screen = mainScreen(main).get();
        // The tag is not sent before the page has loaded, and two finished loads send it exactly
        // once.
        assertFalse(bridgeCalls(screen).contains("javascript:bridge.loadTagDetail('0AFF03');"));
        pageFinished(screen);
        pageFinished(screen);
        assertEquals(1, bridgeCalls(screen).stream().filter("javascript:bridge.loadTagDetail('0AFF03');"::equals).count());
    }

    /** The push URL goes inside a quoted JavaScript string: backslashes and quotes are escaped. */
    @Test
    public void pushLaunchShowsPushUrlEscapedAfterFirstPageLoad() throws Exception {
        startServer("1.1.8", 1);
        // The url holds a quote and a backslash; the expected call puts a backslash before each,
        // giving a\'b\\c inside the JavaScript string.
        Intent push = launcherIntent().putExtra("url", "https://app.service.example/n?t=a'b\\c");
        Intent main = nextScreen(launch(push));
        assertTrue(main.getBooleanExtra("arg_enter_push", false));

        MainWebViewActivity screen = mainScreen(main).get();
        pageFinished(screen);
        assertTrue(bridgeCalls(screen).contains("javascript:bridge.pushPopup('https://app.service.example/n?t=a\\'b\\\\c');"));
    }

    @Test
    public void mainScreenChecksVersionWhenSplashCheckWasStopped() throws Exception {
        startServer("2.0", 1);
        // onfit_app_ver_chk_complete false makes the main screen check the version on opening; 2.0
        // with type 1 gives the forced dialog.
        Intent intent = new Intent(context, MainWebViewActivity.class).putExtra("onfit_app_ver_chk_complete", false);
        mainScreen(intent);
        assertEquals(context.getString(R.string.update_force_body), shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void mainScreenChecksVersionOnReturnFromBackground() throws Exception {
        startServer("2.0", 1);
        ActivityController<MainWebViewActivity> main = mainScreen(
                new Intent(context, MainWebViewActivity.class).putExtra("onfit_app_ver_chk_complete", true));
        // With the flag true no dialog appears on opening.
        assertNull(latestDialog());

        // Going through stop and restart runs the check again, as on a return from the background.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(context.getString(R.string.update_force_body), shadowOf(latestDialog()).getMessage());
    }
}
