/*
 * Checks where MainActivity sends the user at launch: with no token, with a token whose exp lies
 * an hour ahead, and with one that expired a minute ago. Tokens are built locally in the
 * three-part dot-separated form.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;


import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launch: the manifest's launcher opens Login, or MyAccountActivity with a valid stored token. */
public class MainActivityTest extends PanelTest {

    /** Launches the app and returns the one screen that it opens. */
    private static Class<?> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launch intent, so the test also proves that MainActivity is the
        // launcher entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Class<?> opened = nextStarted(main);
        // getNextStartedActivity pops the intent, so a null here confirms that exactly one
        // activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        return opened;
    }

    private static String jwt(long expiresAt) {
        // Unpadded base64url, the encoding the three token parts use.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // The payload holds only an exp claim, and the signature is fixed text.
        return encoder.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(("{\"exp\":" + expiresAt + "}").getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    @Test
    public void launcherOpensLoginOrAccountByStoredToken() {
        // At the start the preferences hold no stored token.
        assertEquals(Login.class, launch());

        // exp counts seconds, so milliseconds are divided by 1000; now + 3600 is an hour ahead and
        // now - 60 is a minute in the past.
        long now = System.currentTimeMillis() / 1000;
        prefs().edit().putString("token", jwt(now + 3600)).commit();
        assertEquals(MyAccountActivity.class, launch());

        prefs().edit().putString("token", jwt(now - 60)).commit();
        assertEquals(Login.class, launch());
    }
}
