/*
 * Signs the user in and registers the device for push messages. The login button checks that both
 * fields hold more than whitespace, then checkLogin POSTs the username and password as JSON; a
 * returned token that has not expired is stored under "token" in "myPrefs" and the account screen
 * replaces this one. After any parsed response, sendRegistrationToServer reads the stored token
 * and "push_token" and, when both are present, POSTs the push token with the device's Android ID.
 * Both requests share one queue, created on first use.
 */
package com.fenrevel.mobileacop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrevel.mobileacop.helper.SessionManager;
import com.fenrevel.mobileacop.volley.Config_URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private Button loginButton;
    private Button registerButton;
    private EditText inputUsername;
    private EditText inputPassword;
    private SessionManager session;
    String token = "";
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final Button loginButton = findViewById(R.id.login_button);
        final EditText inputUsername = findViewById(R.id.email);
        final EditText inputPassword = findViewById(R.id.password);
        final Button registerButton = findViewById(R.id.register_button);
        final WebView registrationWebView = findViewById(R.id.registrationWebView);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The fields are looked up again on each tap, so the text read is whatever is on
                // screen at that moment.
                EditText inputUsername = findViewById(R.id.email);
                EditText inputPassword = findViewById(R.id.password);

                String usernameInput = inputUsername.getText().toString();
                String passwordInput = inputPassword.getText().toString();

                // Only this check trims; the raw text, spaces included, is what gets sent, so "
                // user1 " is sent as " user1 ".
                if (!usernameInput.trim().isEmpty() && !passwordInput.trim().isEmpty()) {
                    checkLogin(usernameInput, passwordInput);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your username and password.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Registration is a separate screen started on top of this one, which stays on the
                // back stack.
                Intent intent = new Intent(Login.this, RegisterAccountActivity.class);
                startActivity(intent);
            }
        });
    }

    private void checkLogin(final String emailInput, final String passwordInput) {
        if (queue == null) queue = Volley.newRequestQueue(this);
        Map<String, String> postParam= new HashMap<String, String>();
        postParam.put("username", emailInput);
        postParam.put("password", passwordInput);
        // The map becomes a body with "username" and "password" keys; the server's reply must hold
        // a "token" string for the success path.
        JSONObject jsonbody = new JSONObject(postParam);

        int method = Request.Method.POST;
        String url = Config_URL.URL_LOGIN;
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JWT Tokens
                            String jwToken = response.getString("token");
                            // JWT
                            JWT jwt = new JWT(jwToken);

                            // Allows 10 seconds of leeway; an expired token is neither stored nor
                            // acted on, and the user stays here.
                            if(!jwt.isExpired(10)) {
                            SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            try {
                                String token = response.getString("token");
                                editor.putString("token", token);
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so sendRegistrationToServer below already reads the
                                // new token.
                                editor.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                                Intent intent = new Intent(Login.this, MyAccountActivity.class);
                                startActivity(intent);
                                // finish takes this screen off the back stack, so back from the
                                // account screen does not return to login.
                                finish();
                            }

                            // Runs for expired tokens too; it then sends with whatever token was
                            // stored before, or sends nothing if none was.
                            sendRegistrationToServer();

                        } catch (JSONException e) {
                            // JSON error
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The server refuses wrong credentials with a 4xx answer. No answer or a
                        // server error is a problem on the way, not the user's input.
                        boolean refused = error.networkResponse != null && error.networkResponse.statusCode < 500;
                        Toast.makeText(getApplicationContext(),
                                refused ? "Incorrect Username or Password" : "There was problem logging in",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Only the content type is set; the login call carries no Authorization header
                // because it is the call that obtains the token.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        queue.add(request);
    }


    /**
     * Does nothing unless both the login token and the push token preferences are non-empty.
     */
    void sendRegistrationToServer() {
        if (queue == null) queue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String token = sp.getString("token", "");
        String push_token = sp.getString("push_token", "");
        if(!token.equals("") && !push_token.equals("")) {
            try {
                jsonBody.put("platform", "android");
                jsonBody.put("push_token", push_token);
                // ANDROID_ID is a per-device identifier from the system settings, sent as
                // device_id next to the push token.
                String android_id = Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                jsonBody.put("device_id", android_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int method = Request.Method.POST;
            String url = Config_URL.URL_REGISTER_TOKEN;
            JsonObjectRequest registerTokenRequest = new JsonObjectRequest(method, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        // The reply body is ignored; only a failure shows a message.
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), "There was problem registering your token", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Uses the token read from preferences at the top of this method, not the
                    // activity's token field.
                    headers.put("Authorization", "JWT " + token);
                    return headers;
                }
            };
            queue.add(registerTokenRequest);
        }
    }

}
