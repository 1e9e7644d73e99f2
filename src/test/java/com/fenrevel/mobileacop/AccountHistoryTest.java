/*
 * Robolectric tests for AccountHistoryActivity against the PanelServer that PanelTest starts. Each
 * test logs in through the real login screen, then drives the tabs, navigation drawer and bottom
 * buttons. They check which adapter the list holds, what the rows and message text show, and which
 * activity starts next. assertPage builds the started web page screen from its intent and checks
 * the URL and Authorization header its WebView loaded.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** History tabs, drawer and buttons of AccountHistoryActivity. */
public class AccountHistoryTest extends PanelTest {

    /**
     * Reads a row's text as a String, so assertions compare plain text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no view to recycle, so the row shows only that
        // position's data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Counts live Volley NetworkDispatcher threads in the JVM; every new RequestQueue adds some,
     * so comparing counts shows whether one was built.
     */
    private static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void tabsListSurveysAndCashOuts() throws InterruptedException {
        logIn("alice");
        AccountHistoryActivity history;
        // The stand-in answers under its lock: the survey answer comes once the screen is up, and
        // waits on the main thread while the user moves to the cash-outs tab.
        synchronized (panel) {
            history = Robolectric.buildActivity(AccountHistoryActivity.class).setup().get();
        }
        // Taken after setup so the screen's own queue is already counted; the last assertion then
        // requires the tab switches to reuse it.
        long threads = dispatcherThreads();
        ListView list = history.findViewById(R.id.surveyHistoryListView);
        TabLayout tabs = history.findViewById(R.id.historyTabs);
        long end = System.currentTimeMillis() + 10000;
        // Waits, without running the looper, until a task is posted to the main thread, that is
        // until the survey answer is queued there; idling here would deliver it too early.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Selecting the tab runs at once, and runOneTask then delivers only the queued survey
        // answer, so that answer arrives while the cash-outs tab is already showing.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The late survey answer must not put its adapter into the list over the cash-outs tab.
        assertFalse(list.getAdapter() instanceof SurveyHistoryAdapter);
        waitFor(() -> list.getAdapter() instanceof CashoutHistoryAdapter);
        // Cash-out rows reuse the survey row ids: the option in survey_name, the date in
        // survey_points and the status in survey_status.
        View cashOut = row(list, 0);
        assertEquals("PayPal $10", text(cashOut, R.id.survey_name));
        assertEquals("2026-09-01", text(cashOut, R.id.survey_points));
        assertEquals("Paid", text(cashOut, R.id.survey_status));

        tabs.getTabAt(0).select();
        waitFor(() -> list.getAdapter() instanceof SurveyHistoryAdapter);
        // The test expects two completed surveys for this user.
        assertEquals(2, list.getAdapter().getCount());
        View survey = row(list, 0);
        assertEquals("Coffee Preferences", text(survey, R.id.survey_name));
        assertEquals("200", text(survey, R.id.survey_points));
        assertEquals("Approved", text(survey, R.id.survey_status));
        // Equal counts mean that no tab switch built another RequestQueue.
        assertEquals(threads, dispatcherThreads());
    }

    @Test
    public void emptyHistoryShowsUnavailableText() throws InterruptedException {
        // The test expects this user to have no history of either kind.
        logIn("bob");
        AccountHistoryActivity history = Robolectric.buildActivity(AccountHistoryActivity.class).setup().get();
        TextView unavailable = history.findViewById(R.id.unavailableText);
        TabLayout tabs = history.findViewById(R.id.historyTabs);
        tabs.getTabAt(1).select();
        // Waits for any text first, because the cash-out answer is delivered through the looper;
        // then it checks the cash-out message itself.
        waitFor(() -> unavailable.getText().length() > 0);
        assertEquals(history.getString(R.string.cashout_history_unavailable), unavailable.getText().toString());
        tabs.getTabAt(0).select();
        // Both tabs share this text view, so switching back must replace the message.
        waitFor(() -> unavailable.getText().toString().equals(history.getString(R.string.survey_history_unavailable)));
    }

    @Test
    public void drawerAndButtonsOpenTheirScreens() throws InterruptedException {
        logIn("alice");
        // Read before any screen opens, so assertPage can compare the exact header value.
        String token = prefs().getString("token", "");
        AccountHistoryActivity history = Robolectric.buildActivity(AccountHistoryActivity.class).setup().get();
        // nextStarted pops each started intent, so each assertion sees only the activity that its
        // own click started.
        history.findViewById(R.id.accountPointsButton).performClick();
        assertEquals(MyPointsActivity.class, nextStarted(history));
        history.findViewById(R.id.accountHistoryButton).performClick();
        assertEquals(AccountHistoryActivity.class, nextStarted(history));
        history.findViewById(R.id.accountButton).performClick();
        assertEquals(MyAccountActivity.class, nextStarted(history));

        NavigationView navigation = history.findViewById(R.id.navigation);
        // performIdentifierAction runs the drawer item's handler as a tap on that item would.
        navigation.getMenu().performIdentifierAction(R.id.menu_update_contact, 0);
        assertPage(shadowOf(history).getNextStartedActivity(), "panelist_contact_info/", token);
        navigation.getMenu().performIdentifierAction(R.id.menu_update_registration, 0);
        // The registration item also sends the token, because its screen extends the contact page
        // screen.
        assertPage(shadowOf(history).getNextStartedActivity(), "android_login_api/", token);

        navigation.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        // Logout must remove the token key entirely, not just blank its value.
        assertFalse(prefs().contains("token"));
        Intent main = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class, classOf(main));
        // The intent from logout is replayed into MainActivity, which must send a user with no
        // token on to Login.
        assertEquals(Login.class, nextStarted(Robolectric.buildActivity(MainActivity.class, main).setup().get()));
    }

    /** The web page screen that the intent opens loads the endpoint with the panelist's token. */
    @SuppressWarnings("unchecked")
    private static void assertPage(Intent intent, String endpoint, String token) {
        // The cast is unchecked because classOf returns Class<?>; it holds for both drawer
        // targets, since UpdateRegistrationActivity extends updateContactActivity.
        updateContactActivity screen = Robolectric.buildActivity(
                (Class<updateContactActivity>) classOf(intent), intent).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals(panel.baseUrl() + endpoint, shadowOf(page).getLastLoadedUrl());
        // Map.of equality requires the header map to hold exactly this one entry.
        assertEquals(Map.of("Authorization", "JWT " + token), shadowOf(page).getLastAdditionalHttpHeaders());
    }
}
