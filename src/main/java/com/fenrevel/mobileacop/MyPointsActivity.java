/*
 * Points screen: reads the stored token from myPrefs, fetches the balance with an authorised
 * Volley GET, and shows it through the points_balance string resource once the answer arrives. A
 * button starts the cash-out screen. On either kind of failure only a toast appears and the
 * balance text stays unset.
 */
package com.fenrevel.mobileacop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the panelist's points from Config_URL.URL_POINTS, with a button that opens the cash-out
 * screen.
 */
public class MyPointsActivity extends AppCompatActivity {

    /**
     * Read from myPrefs in onCreate before the request is queued, then sent by getHeaders.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);

        final TextView pointsText = findViewById(R.id.pointsText);
        Button cashOutButton = findViewById(R.id.cashOutButton);

        SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
        token = sp.getString("token", "");

        // A new queue per activity instance; its callbacks run on the main thread, so pointsText
        // can be set from the listener.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest pointsRequest = new JsonObjectRequest(
                Request.Method.GET,
                Config_URL.URL_POINTS,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString turns a numeric JSON value into its text, and the format
                            // resource wraps it; the cash-out test expects a balance of 1800 to
                            // read "1800 points".
                            pointsText.setText(getString(R.string.points_balance, response.getString("points")));
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "No points available at this time", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, HTTP error statuses and bodies that are not a JSON
                        // object all land here.
                        Toast.makeText(getApplicationContext(), "There was problem retrieving your points", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The scheme word JWT, a space, then the stored token, as on the other authorised
                // requests.
                headers.put("Authorization", "JWT " + token);
                return headers;
            }
        };
        requestQueue.add(pointsRequest);

        cashOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cash-out screen fetches its own data; nothing is passed in the intent.
                startActivity(new Intent(MyPointsActivity.this, CashOutActivity.class));
            }
        });
    }
}
