package com.talteria.clorisapp;

import android.app.Activity;

import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the launcher with the stand-ins up and prints what each screen
 * shows. -Dapp.phone / -Dapp.password save an account first, so the app logs in and goes home.
 * Left out of the plain test run (pom.xml), run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness().start();
        try {
            String phone = System.getProperty("app.phone", "");
            if (!phone.isEmpty()) {
                harness.saveAccount(phone, System.getProperty("app.password", ""));
            }
            print(harness.launch());
            harness.runUntil(phone.isEmpty() ? LoginActivity.class : HomeActivity.class, 30000);
            harness.runFor(3000);
            print(harness.top());
        } finally {
            harness.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHarness.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
    }
}
