/*
 * Account home screen: onCreate reads the stored token from myPrefs, sends an authorised Volley
 * GET for the offered surveys, and fills the ListView through AvailableSurveyAdapter when the
 * answer arrives. Tapping a row hands that survey's URL to whichever app handles ACTION_VIEW.
 * Three image buttons start the points, history and account screens. The row click listener reads
 * availableSurveyAdapter, which is assigned only inside the response callback, so rows exist only
 * after a successful fetch.
 */
package com.fenrevel.mobileacop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenrevel.mobileacop.volley.Config_URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account home. It lists the surveys offered to the panelist from Config_URL.URL_SURVEYS, and a
 * tapped row opens that survey's URL.
 */
public class MyAccountActivity extends AppCompatActivity {

    /**
     * Assigned in the response listener on the main thread; the click listener reads it back to
     * map a tapped position to its survey.
     */
    private AvailableSurveyAdapter availableSurveyAdapter;
    JSONArray available_surveys;
    /**
     * Sent as the Authorization value by getHeaders; filled in onCreate before the request is
     * queued.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        ImageButton accountPointsButton = findViewById(R.id.accountPointsButton);
        ImageButton accountButton = findViewById(R.id.accountButton);
        ImageButton accountHistoryButton = findViewById(R.id.accountHistoryButton);
        final ListView surveyListView = findViewById(R.id.surveyListView);

        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // The login flow leaves the token in this same file and key, as the tests show; a missing
        // key yields an empty string.
        token = prefs.getString("token", "");

        // A new queue per activity instance; Volley delivers its callbacks on the main thread, so
        // the listeners below may touch views directly.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                Config_URL.URL_SURVEYS,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key, a non-array value or any entry without name,
                            // incentive or url throws, and the catch then discards the whole list.
                            // For example, if the second of two entries lacks url, neither entry
                            // is shown.
                            available_surveys = response.getJSONArray("available_surveys");
                            ArrayList<AvailableSurvey> list = new ArrayList<>();
                            for (int i = 0; i < available_surveys.length(); i++) {
                                JSONObject survey = available_surveys.getJSONObject(i);
                                // The constructor takes name, incentive, URL.
                                list.add(new AvailableSurvey(survey.getString("name"),
                                        survey.getString("incentive"), survey.getString("url")));
                            }
                            availableSurveyAdapter = new AvailableSurveyAdapter(getApplicationContext(), list);
                            surveyListView.setAdapter(availableSurveyAdapter);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "No surveys available at this time", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached for network failures, HTTP error statuses and bodies that are
                        // not a JSON object; the list is left without an adapter.
                        Toast.makeText(getApplicationContext(), "There was problem retrieving your surveys", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls this when it performs the request, after onCreate has already set the
            // token field.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The scheme word JWT, one space, then the stored token.
                headers.put("Authorization", "JWT " + token);
                return headers;
            }
        };
        // The answer can only arrive after this call, so the listeners registered below are
        // already in place by then.
        requestQueue.add(objectRequest);

        surveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which keeps the order the server
                // returned.
                AvailableSurvey survey = availableSurveyAdapter.getItem(position);
                // The survey opens outside this app, in whichever activity handles ACTION_VIEW for
                // the URL's scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(survey.getSurveyUrl())));
            }
        });

        accountPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, MyPointsActivity.class));
            }
        });

        accountHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, AccountHistoryActivity.class));
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts another instance of this screen, whose onCreate fetches the survey list
                // again.
                startActivity(new Intent(MyAccountActivity.this, MyAccountActivity.class));
            }
        });
    }
}
