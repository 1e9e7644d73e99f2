/*
 * Robolectric tests of the Login screen against the PanelServer. Blank input is rejected before
 * any request is sent, and a wrong password shows an error and stores no token. A good login
 * stores the token, opens the account screen and sends the stored push token keyed by the device's
 * ANDROID_ID. The register button opens the registration page.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login with push-token registration, and the register button. */
public class LoginTest extends PanelTest {

    @Test
    public void blankFieldsAskForCredentialsAndSendNothing() {
        // A username of only spaces counts as blank, so the input must be trimmed before the empty
        // check.
        Login login = submitLogin("  ", "alice-pass");
        assertEquals("Please enter your username and password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No request is sent, so the empty token can be checked at once without waiting.
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void wrongPasswordShowsError() throws InterruptedException {
        submitLogin("alice", "wrong");
        // The error toast comes from the server's answer, so it appears only after the looper
        // delivers it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect Username or Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void loginStoresTokenOpensAccountAndRegistersPushToken() throws InterruptedException {
        // ANDROID_ID and the push token are seeded before the login, because the login flow reads
        // them when it registers the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        prefs().edit().putString("push_token", "push-abc").commit();

        Login login = submitLogin("carol", "carol-pass");
        waitFor(() -> !prefs().getString("token", "").isEmpty());
        assertEquals(MyAccountActivity.class, nextStarted(login));
        // The push token is registered after login, so the test polls the server's record for this
        // device id.
        waitFor(() -> "push-abc".equals(panel.panelist("carol").pushTokens.get("device-42")));
    }

    @Test
    public void registerButtonOpensRegistrationPage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = register.findViewById(R.id.webView);
        // The expected page is the server base plus the registration path; no header is checked,
        // since this screen sends none.
        assertEquals(panel.baseUrl() + "android_login_api/", shadowOf(page).getLastLoadedUrl());
    }
}
