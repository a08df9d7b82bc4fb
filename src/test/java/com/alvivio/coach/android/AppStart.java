package com.alvivio.coach.android;

import android.content.Intent;

import com.alvivio.coach.android.activity.MainWebViewActivity;
import com.alvivio.coach.android.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the launcher intent opens the app in Robolectric with the RPC
 * stand-in running, and this prints what the screens then hold. Not one of the tests.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer("1.1.8", 2);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("launcher opened " + splash.getLocalClassName());
        Intent next = nextScreen(splash);
        System.out.println("splash went on to " + next.getComponent().getShortClassName() + " " + next.getExtras());
        MainWebViewActivity main = mainScreen(next).get();
        pageFinished(main);
        idleFor(200);
        System.out.println("WebView loaded " + bridgeCalls(main).get(0));
        for (String call : bridgeCalls(main).subList(1, bridgeCalls(main).size())) {
            System.out.println("bridge call " + call);
        }
    }
}
