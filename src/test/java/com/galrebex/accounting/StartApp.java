package com.galrebex.accounting;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * The app's start: `mvn -q test -Dtest=StartApp` starts the local replacement server for the vendor's web
 * services, runs the launcher path (on the device storage AppFlow.launch sets up) and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        Activity home = AppFlow.startToHome();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        System.out.println(AppFlow.screenText(home.getWindow().getDecorView()));
    }
}
