/*
 * Starts the splash screen with no account stored and checks that it hands over to the login
 * screen.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Shadows;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchWithoutAccountOpensLogin() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        // The splash leaves asynchronously, so the test polls until it is finishing before reading
        // the next started activity.
        waitFor("the launch to leave the splash screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("Launch reached: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
