/*
 * Shared base for the Robolectric tests. It starts one PanelServer on a free port for the whole
 * JVM and publishes its address as a system property. It also offers helpers to log in through the
 * real login screen, to run the main looper until an answer arrives, and to read which activity
 * was started next.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;


import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import panelserver.PanelServer;

/** Runs the app against the stand-in panel server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTest {
    /**
     * Static, so every test class reuses one server; the null check in startPanel starts it only
     * once.
     */
    static PanelServer panel;

    @BeforeClass
    public static void startPanel() throws IOException {
        if (panel == null) {
            // Port 0 lets the system pick a free port; baseUrl then reports the actual address.
            panel = PanelServer.start(0);
            // Set before any activity runs; the page tests expect the app's URLs to start with
            // this base.
            System.setProperty("mobileacop.base_url", panel.baseUrl());
        }
    }

    static SharedPreferences prefs() {
        // The same preferences file that the activities use for the token.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds; each pass runs the delivered callbacks, then sleeps 20 ms so
        // the network threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Fills in and submits the login screen. */
    static Login submitLogin(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in through the login screen, waits for the stored token and takes the account screen it opened. */
    static void logIn(String username) throws InterruptedException {
        // Passwords follow the username with -pass appended, as in every test here.
        Login login = submitLogin(username, username + "-pass");
        // The token is the sign that the login answer was handled.
        waitFor(() -> !prefs().getString("token", "").isEmpty());
        // Pops the account screen's intent, so later nextStarted calls see only what the test
        // itself triggers.
        shadowOf(login).getNextStartedActivity();
    }

    static Class<?> nextStarted(Activity activity) {
        // Pops the intent, so each call returns the next activity started, in order.
        return classOf(shadowOf(activity).getNextStartedActivity());
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Turns the started component's class name back into a Class for assertEquals; an
            // unknown name fails the test as an assertion.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
