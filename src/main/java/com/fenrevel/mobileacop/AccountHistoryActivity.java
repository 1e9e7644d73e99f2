/*
 * Shows the signed-in user's survey and cash-out history in two tabs, plus drawer and button
 * navigation to the other account screens. The JWT saved in the "myPrefs" preferences is read once
 * in onCreate and sent as an Authorization header on every history request. One POST to the
 * history URL loads the survey list at start. After that, each tab change sends the same POST
 * again and reads either the "survey_history" or the "cash_out_history" array from the reply. Each
 * reply fills the list from a new adapter and sets a text that shows when nothing is available.
 */
package com.fenrevel.mobileacop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.auth0.android.jwt.JWT;
import com.fenrevel.mobileacop.volley.Config_URL;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All setup happens in onCreate, so the history requests, tab listener, buttons and drawer menu
 * are wired up again each time the activity is created.
 */
public class AccountHistoryActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after the tab listener is registered, and read later by the drawer menu
     * handler and by onOptionsItemSelected, so onCreate must finish before either can run.
     */
    private DrawerLayout mDrawerLayout;
    private SurveyHistoryAdapter surveyHistoryAdapter;
    private CashoutHistoryAdapter cashoutHistoryAdapter;
    /**
     * Shared by every survey response callback: each reply overwrites it, and it is set to null
     * when the reply has no usable "survey_history" array.
     */
    JSONArray survey_history;
    JSONArray cash_out_history;
    /**
     * Set once from preferences in onCreate; each getHeaders override reads this field when the
     * request is built for sending.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_history);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the home button with the menu icon
        ActionBar ab = getSupportActionBar();
        // The support action bar can be null, so the menu-icon home button is only set up when one
        // exists.
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // The tab listener is registered further down, after both tabs are added, so no selection
        // callback runs for the first tab; that is why the first survey load is sent directly
        // below.
        TabLayout tabLayout = findViewById(R.id.historyTabs);
        tabLayout.addTab(tabLayout.newTab().setText("Surveys"));
        tabLayout.addTab(tabLayout.newTab().setText("Cash Outs"));

        ImageButton accountPointsButton = findViewById(R.id.accountPointsButton);
        ImageButton accountButton = findViewById(R.id.accountButton);
        ImageButton accountHistoryButton = findViewById(R.id.accountHistoryButton);
        // Declared final so the tab callbacks can capture it; only the tab-change handlers below
        // set its text, the first load leaves it unchanged.
        final TextView unavailableText = findViewById(R.id.unavailableText);

        // A missing "token" key yields the default "", which then goes into the JWT check and the
        // Authorization header.
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        token = prefs.getString("token", "");
        // Decodes the stored token; throws if it is malformed
        new JWT(token);

        final ListView surveyHistoryListView = findViewById(R.id.surveyHistoryListView);
        // One queue serves this request and every tab switch below.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String URL = Config_URL.URL_HISTORY;

        // POST with a null JSON body; the only request data is the Authorization header from
        // getHeaders.
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A late answer no longer belongs to the list once another tab is selected.
                        if (tabLayout.getSelectedTabPosition() != 0) return;
                        // getJSONArray throws when the key is absent or is not an array, and both
                        // cases are turned into null so the branch below can tell them apart from
                        // a real list.
                        try {
                            survey_history = response.getJSONArray("survey_history");
                        } catch (Exception e){
                            survey_history = null;
                        }
                        // Any JSONException in the loop, such as one entry missing "amt", ends up
                        // in the empty catch below, so the adapter is not replaced and the list
                        // view keeps whatever it showed before.
                        try {
                            ArrayList<CompletedSurvey> list = new ArrayList<>();
                            // On null the toast is posted through runOnUiThread and the loop is
                            // skipped, so an empty adapter is still installed below.
                            if(survey_history == null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"No history available at this time", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {

                                // Example:
                                // [{"transaction_name":"A","amt":5,"date_created":"d","status_name":"ok"}]
                                // gives one item; getString turns the number 5 into "5".
                                for (int i = 0; i < survey_history.length(); i++) {
                                    JSONObject surveyHistory = survey_history.getJSONObject(i);
                                    String survey_name = surveyHistory.getString("transaction_name");
                                    String amount = surveyHistory.getString("amt");
                                    String date = surveyHistory.getString("date_created");
                                    String status = surveyHistory.getString("status_name");
                                    // The constructor's argument order is name, amount, status,
                                    // date, which is not the order the fields are read in above.
                                    list.add(new CompletedSurvey(survey_name, amount, status, date));

                                }
                            }
                            // A new adapter is built for each reply and replaces the old one, not
                            // merged with it.
                            surveyHistoryAdapter = new SurveyHistoryAdapter(getApplicationContext(), list);
                            surveyHistoryListView.setAdapter(surveyHistoryAdapter);

                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error codes land here; the list view keeps its
                        // previous contents.
                        Toast.makeText(getApplicationContext(), "There was problem retrieving your survey history", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The header value is "JWT " followed by the token.
                headers.put("Authorization", "JWT " + token);
                return headers;
            }
        };
        // Adding the request to the queue is what sends it; the reply arrives later through the
        // listeners above.
        requestQueue.add(objectRequest);

        // Only real tab changes trigger a request; picking the tab that is already selected goes
        // to onTabReselected, which does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is Surveys; every other position is handled as Cash Outs by the else
                // branch.
                if(tab.getPosition() == 0){
                    final ListView surveyHistoryListView = findViewById(R.id.surveyHistoryListView);
                    String URL = Config_URL.URL_HISTORY;

                    JsonObjectRequest objectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            URL,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Stops a survey reply from filling the list once the user has
                                    // moved to Cash Outs before the reply came back.
                                    if (tabLayout.getSelectedTabPosition() != 0) return;
                                    try {
                                        survey_history = response.getJSONArray("survey_history");
                                    } catch (Exception e){
                                        survey_history = null;
                                    }
                                    try {
                                        ArrayList<CompletedSurvey> list = new ArrayList<>();
                                        if(survey_history == null){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(),"No history available at this time", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {

                                            for (int i = 0; i < survey_history.length(); i++) {
                                                JSONObject surveyHistory = survey_history.getJSONObject(i);
                                                String survey_name = surveyHistory.getString("transaction_name");
                                                String amount = surveyHistory.getString("amt");
                                                String date = surveyHistory.getString("date_created");
                                                String status = surveyHistory.getString("status_name");
                                                list.add(new CompletedSurvey(survey_name, amount, status, date));

                                            }
                                        }
                                        // Both a missing array and an empty array show the
                                        // survey-unavailable message; clearing the text to ""
                                        // hides the message once at least one entry exists.
                                        if (survey_history == null || survey_history.length() == 0) {
                                            unavailableText.setText(R.string.survey_history_unavailable);
                                        } else {
                                            unavailableText.setText("");
                                        }
                                        surveyHistoryAdapter = new SurveyHistoryAdapter(getApplicationContext(), list);
                                        surveyHistoryListView.setAdapter(surveyHistoryAdapter);

                                    } catch (Exception e) {

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "There was problem retrieving your survey history", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "JWT " + token);
                            return headers;
                        }
                    };
                    requestQueue.add(objectRequest);
                } else {
                    // Uses the same view id as the survey tab, so both tabs fill the one list
                    // view, with each reply swapping in its own adapter.
                    final ListView cashoutHistoryListView = findViewById(R.id.surveyHistoryListView);
                    // Same endpoint as the survey request; a single reply can hold both arrays,
                    // and this branch reads only "cash_out_history".
                    String URL = Config_URL.URL_HISTORY;

                    JsonObjectRequest objectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            URL,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Reverse of the survey guard: a cash-out reply that arrives
                                    // after the user has gone back to Surveys is dropped.
                                    if (tabLayout.getSelectedTabPosition() == 0) return;
                                    try {
                                        // As with surveys, a missing key or a value that is not an
                                        // array turns into null.
                                        cash_out_history = response.getJSONArray("cash_out_history");
                                    } catch (Exception e){
                                        cash_out_history = null;
                                    }
                                    try {
                                        ArrayList<Cashout> list = new ArrayList<>();
                                        if(cash_out_history == null){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(),"No history available at this time", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {

                                            for (int i = 0; i < cash_out_history.length(); i++) {
                                                JSONObject cashoutHistory = cash_out_history.getJSONObject(i);
                                                // Each entry must have "type_name", "date" and
                                                // "status_name"; if any is missing, the empty catch
                                                // leaves the list unchanged.
                                                String method = cashoutHistory.getString("type_name");
                                                String date = cashoutHistory.getString("date");
                                                String status = cashoutHistory.getString("status_name");
                                                // The constructor takes type, date, status.
                                                list.add(new Cashout(method, date, status));

                                            }
                                        }
                                        // Example: {"cash_out_history":[]} gives an empty adapter
                                        // and shows the cash-out-unavailable message.
                                        if (cash_out_history == null || cash_out_history.length() == 0) {
                                            unavailableText.setText(R.string.cashout_history_unavailable);
                                        } else {
                                            unavailableText.setText("");
                                        }
                                        // Swapping the adapter replaces the survey rows that may
                                        // still be showing in the shared list view.
                                        cashoutHistoryAdapter = new CashoutHistoryAdapter(getApplicationContext(), list);
                                        cashoutHistoryListView.setAdapter(cashoutHistoryAdapter);

                                    } catch (Exception e) {

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // This message names cash outs, so the user can tell which
                                    // tab's request failed.
                                    Toast.makeText(getApplicationContext(), "There was problem retrieving your cashout history", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Authorization", "JWT " + token);
                            return headers;
                        }
                    };
                    requestQueue.add(objectRequest);
                }
            }

            // Nothing is cancelled when a tab is left; the guards in each onResponse drop late
            // replies.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a tab does not reload it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Find our drawer view
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // These three buttons form the account bar; each one starts a new activity on top of this
        // one without finishing it.
        accountPointsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AccountHistoryActivity.this, MyPointsActivity.class);
                AccountHistoryActivity.this.startActivity(myIntent);

            }
        });

        accountHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a new instance of this same activity, which repeats the first survey load
                // in that new instance.
                Intent myIntent = new Intent(AccountHistoryActivity.this, AccountHistoryActivity.class);
                AccountHistoryActivity.this.startActivity(myIntent);

            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AccountHistoryActivity.this, MyAccountActivity.class);
                AccountHistoryActivity.this.startActivity(myIntent);

            }
        });

        NavigationView navigationView = findViewById(R.id.navigation);
        // Each menu tap marks the item checked and closes the drawer, then opens the screen that
        // matches the item id.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // close drawer when item is tapped
                        mDrawerLayout.closeDrawers();

                        // An id that matches none of the branches below does nothing beyond the
                        // highlight and closing the drawer.
                        int id = menuItem.getItemId();
                        if(id == R.id.menu_account){
                            Intent myIntent = new Intent(AccountHistoryActivity.this, MyAccountActivity.class);
                            AccountHistoryActivity.this.startActivity(myIntent);
                        } else if (id == R.id.menu_update_contact){
                            Intent myIntent = new Intent(AccountHistoryActivity.this, updateContactActivity.class);
                            AccountHistoryActivity.this.startActivity(myIntent);
                        } else if (id == R.id.menu_update_registration){
                            Intent myIntent = new Intent(AccountHistoryActivity.this, UpdateRegistrationActivity.class);
                            AccountHistoryActivity.this.startActivity(myIntent);
                        } else if (id == R.id.menu_logout){
                            // Logout deletes the stored token, so a later read of "token" in any
                            // screen returns its default value.
                            try {
                                SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("token");
                                // commit writes to storage before it returns, so the token is gone
                                // before MainActivity starts; if the write throws, the stack trace
                                // is printed and navigation still happens.
                                editor.commit();
                            } catch ( Exception e){
                                e.printStackTrace();
                            }
                            Intent myIntent = new Intent(AccountHistoryActivity.this, MainActivity.class);
                            AccountHistoryActivity.this.startActivity(myIntent);
                        }
                        // Returning true marks the item as handled and keeps it shown as selected.
                        return true;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            // Android home
            case android.R.id.home:
                // The home button shows the menu icon set in onCreate and opens the drawer from
                // its start edge.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        // Passes unhandled items to the superclass, which returns false when it does not handle
        // them either.
        return super.onOptionsItemSelected(item);
    }

}
