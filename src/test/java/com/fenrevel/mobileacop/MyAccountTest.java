/*
 * Tests the account home after a real login. The survey list loads, and the second row shows its
 * name and incentive. Tapping that row starts an ACTION_VIEW intent for the survey's URL. The
 * history and points buttons start their screens.
 */
package com.fenrevel.mobileacop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account home lists the offered surveys and opens one. */
public class MyAccountTest extends PanelTest {

    @Test
    public void listsOfferedSurveysAndOpensTappedOne() throws InterruptedException {
        logIn("alice");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView list = account.findViewById(R.id.surveyListView);
        // The adapter is set only in the response callback, so its presence means the list has
        // loaded.
        waitFor(() -> list.getAdapter() != null);
        // The test expects two offered surveys for this user.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Travel Plans", ((TextView) row.findViewById(R.id.survey_name)).getText().toString());
        assertEquals("300", ((TextView) row.findViewById(R.id.survey_points)).getText().toString());

        // performItemClick drives the row click listener, which looks up the survey at position 1
        // in the adapter.
        list.performItemClick(row, 1, 1);
        Intent survey = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        // The intent data must be the URL string unchanged from the server's answer.
        assertEquals("https://surveys.example.com/s/1002", survey.getDataString());

        account.findViewById(R.id.accountHistoryButton).performClick();
        assertEquals(AccountHistoryActivity.class, nextStarted(account));
        account.findViewById(R.id.accountPointsButton).performClick();
        assertEquals(MyPointsActivity.class, nextStarted(account));
    }
}
