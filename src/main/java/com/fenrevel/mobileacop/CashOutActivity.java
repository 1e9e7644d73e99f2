/*
 * Shows the payout options the server offers and submits the chosen one. onCreate reads the stored
 * login token, GETs the options with it in a JWT Authorization header, turns the cash_out_options
 * array into CashoutOption rows for CashoutAdapter, and records the first option under
 * "cashoutName". The cash out button reads that preference, which CashoutAdapter overwrites on
 * each tap, and processCashout POSTs it as selected_method; on success the points screen opens.
 * Both requests read the token field when they build their headers, so it must be set before
 * either is queued.
 */
package com.fenrevel.mobileacop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.auth0.android.jwt.JWT;
import com.fenrevel.mobileacop.volley.Config_URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashOutActivity extends AppCompatActivity {

    /**
     * Set from the "token" preference in onCreate and read by the getHeaders of both requests.
     */
    String token = "";
    private Context mContext;
    String processUrl = Config_URL.URL_CASHOUT;

    private CashoutAdapter cashoutAdapter;
    /**
     * Null until the options response arrives, and set back to null when that response has no
     * cash_out_options array.
     */
    JSONArray cash_out_options;
    /**
     * Created on the first cash out and kept, so repeated taps share one queue.
     */
    private RequestQueue processCashoutQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);

        final Button cashOutButton = findViewById(R.id.cashOutButton);
        final Button cancelButton = findViewById(R.id.cancelButton);

        String retrieveOptionsUrl = Config_URL.URL_CASHOUT_OPTIONS;

        final ListView cashoutListView = findViewById(R.id.cashoutListView);

        // Both the token and the saved cash out choice live in the "myPrefs" file, which
        // CashoutAdapter also writes.
        SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
        token = sp.getString("token", "");

        // Decodes the stored token; throws if it is malformed
        new JWT(token);

        // A fresh queue for the one options request; cash outs use processCashoutQueue instead.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JsonObjectRequest optionsRequest = new JsonObjectRequest(
                Request.Method.GET,
                retrieveOptionsUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-array key makes getJSONArray throw, and the catch
                            // turns that into null so the branch below shows the no-options
                            // message.
                            cash_out_options = response.getJSONArray("cash_out_options");
                        } catch (Exception e) {
                            cash_out_options = null;
                        }
                        try {
                            ArrayList<CashoutOption> coArrayList = new ArrayList<>();
                            // If we got to this part of the code and we don't have any data it means that we didn't load data.
                            if (cash_out_options == null) {
                                // Toast that we didn't load data
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "No cash out options available at this time", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                            // Each entry needs the string keys name, info and text. If one is
                            // missing, getString throws, the outer catch drops the whole list, no
                            // adapter is set and the no-options message shows.
                            for (int a = 0; a < cash_out_options.length(); a++) {
                                JSONObject coJsonObject = cash_out_options.getJSONObject(a);
                                String cashoutName = coJsonObject.getString("name");
                                String cashoutInfo = coJsonObject.getString("info");
                                String cashoutText = coJsonObject.getString("text");

                                coArrayList.add(new CashoutOption(cashoutName, cashoutInfo, cashoutText));
                            }
                            // Single choice mode matches the adapter, which keeps one checked row
                            // through selectedPosition.
                            cashoutListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            // The first row shows as checked, so it is the choice until another is tapped.
                            if (!coArrayList.isEmpty()) sp.edit().putString("cashoutName", coArrayList.get(0).getCashoutName()).apply();
                            // CashoutAdapter uses this application context both to inflate rows
                            // and to open the "myPrefs" preferences for the saved choice.
                            cashoutAdapter = new CashoutAdapter(getApplicationContext(), coArrayList);
                            cashoutListView.setAdapter(cashoutAdapter);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "No cash out options available at this time", Toast.LENGTH_LONG).show();
                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for network failures and non-2xx answers alike, so the message does
                        // not tell them apart.
                        Toast.makeText(getApplicationContext(), "There was problem retrieving your cashout options", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when it sends the request, so they carry the token
                // value at that moment.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "JWT " +token );
                return headers;
            }
        };

        requestQueue.add(optionsRequest);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the account screen without finishing this one, so this screen stays
                    // on the back stack under it.
                    Intent intent = new Intent(CashOutActivity.this, MyAccountActivity.class);
                    startActivity(intent);
                }
            });

            cashOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "cashoutName" holds the first option once the options load, and CashoutAdapter
                    // writes the tapped option's name over it. If no option was ever saved,
                    // "no_cashout" is sent.
                    SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
                    String selected_method = sp.getString("cashoutName", "no_cashout");
                    processCashout(selected_method);
                }
            });
    }

    public void processCashout(String selected_method) {
        if (processCashoutQueue == null) processCashoutQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();

        try {
            // The body is a single field, for example {"selected_method": "no_cashout"} when no
            // option was ever saved.
            jsonBody.put("selected_method", selected_method);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int method = Request.Method.POST;
        JsonObjectRequest request = new JsonObjectRequest(method, processUrl, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any 2xx answer counts as success here; the response body is not read.
                        try {
                            // Display toast
                            Toast.makeText(getApplicationContext(), R.string.cashed_out_toast, Toast.LENGTH_SHORT).show();
                            // If our cashout was successful, go back to my points page.
                            Intent intent = new Intent(CashOutActivity.this, MyPointsActivity.class);
                            // This screen is not finished, so it stays on the back stack behind
                            // the points screen.
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user stays on this screen and can press cash out again, which sends
                        // the same saved choice.
                        Toast.makeText(getApplicationContext(), "There was problem processing your cashout", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Same JWT header as the options request, read from the token field set in
                // onCreate.
                headers.put("Authorization", "JWT " + token);
                return headers;
            }
        };

        processCashoutQueue.add(request);
    }


}
