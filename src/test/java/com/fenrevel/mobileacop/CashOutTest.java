/*
 * Robolectric tests for the points and cash-out screens against the PanelServer. One test reads
 * the balance and pays the option that is checked by default. It then taps the second option and
 * pays again, checking the server's cash-out history and the lower balance. The other test checks
 * a refused cash-out and the cancel button.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Points and cash-out against the stand-in. */
public class CashOutTest extends PanelTest {

    private static ListView options(CashOutActivity cashOut) throws InterruptedException {
        ListView list = cashOut.findViewById(R.id.cashoutListView);
        // The adapter is set only after the server answers, so its presence means the options are
        // loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static RadioButton optionButton(ListView list, int position) {
        // Each call inflates a fresh row, so the checked state seen comes from the adapter for
        // that position and not from a recycled view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.option_button);
    }

    @Test
    public void cashOutPaysCheckedOptionAndShowsNewBalance() throws InterruptedException {
        logIn("carol");
        prefs().edit().putString("cashoutName", "gift_card").commit(); // left by an earlier visit
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        TextView pointsText = points.findViewById(R.id.pointsText);
        waitFor(() -> pointsText.getText().length() > 0);
        // The test expects this user to start with 1800 points.
        assertEquals("1800 points", pointsText.getText().toString());
        points.findViewById(R.id.cashOutButton).performClick();
        assertEquals(CashOutActivity.class, nextStarted(points));

        // The first option shows as checked, and pressing cash out without a tap pays it.
        CashOutActivity cashOut = Robolectric.buildActivity(CashOutActivity.class).setup().get();
        ListView list = options(cashOut);
        assertEquals(2, list.getAdapter().getCount());
        // The first option is expected to be checked even though gift_card is stored, so a new
        // cash-out screen does not start from that stored value.
        assertTrue(optionButton(list, 0).isChecked());
        cashOut.findViewById(R.id.cashOutButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(cashOut.getString(R.string.cashed_out_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(MyPointsActivity.class, nextStarted(cashOut));
        // The server must record the paid option's name, today's date and a Pending status as the
        // first history entry.
        assertEquals(Map.of("type_name", "PayPal $10", "date", LocalDate.now().toString(), "status_name", "Pending"),
                panel.panelist("carol").cashOutHistory.get(0));

        CashOutActivity again = Robolectric.buildActivity(CashOutActivity.class).setup().get();
        ListView choices = options(again);
        assertEquals("Gift card $5", optionButton(choices, 1).getText().toString());
        // A tap stores the option's key under cashoutName and checks its button.
        optionButton(choices, 1).performClick();
        assertEquals("gift_card", prefs().getString("cashoutName", ""));
        assertTrue(optionButton(choices, 1).isChecked());
        again.findViewById(R.id.cashOutButton).performClick();
        // Waits on the server history rather than on a toast, because the earlier toast is still
        // the latest one and would pass at once.
        waitFor(() -> panel.panelist("carol").cashOutHistory.size() == 2);
        assertEquals("Gift card $5", panel.panelist("carol").cashOutHistory.get(1).get("type_name"));

        MyPointsActivity after = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        TextView afterText = after.findViewById(R.id.pointsText);
        waitFor(() -> afterText.getText().length() > 0);
        // The balance drops from 1800 to 300, so the two cash-outs cost 1500 points together.
        assertEquals("300 points", afterText.getText().toString());
    }

    @Test
    public void refusedCashOutShowsErrorAndCancelOpensAccount() throws InterruptedException {
        // The test expects the server to refuse this user's cash-out.
        logIn("bob");
        CashOutActivity cashOut = Robolectric.buildActivity(CashOutActivity.class).setup().get();
        options(cashOut);
        cashOut.findViewById(R.id.cashOutButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There was problem processing your cashout", ShadowToast.getTextOfLatestToast());
        // After a refusal no screen starts, so the user stays on the cash-out screen.
        assertNull(shadowOf(cashOut).getNextStartedActivity());

        cashOut.findViewById(R.id.cancelButton).performClick();
        // Cancel leads to the account home, not back to the points screen.
        assertEquals(MyAccountActivity.class, nextStarted(cashOut));
    }
}
