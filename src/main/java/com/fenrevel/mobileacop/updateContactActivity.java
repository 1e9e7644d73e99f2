/*
 * Opens a web page in the shared activity_web_page layout and sends the stored JWT from myPrefs as
 * an Authorization header on that load. The page comes from the url field, which a subclass may
 * replace in its constructor before onCreate runs. UpdateRegistrationActivity does this to load
 * the registration URL.
 */
package com.fenrevel.mobileacop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrevel.mobileacop.volley.Config_URL;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the signed-in panelist's contact page, loaded with the stored token.
 */
public class updateContactActivity extends AppCompatActivity {

    /**
     * Field initialisers run before a subclass constructor body, so a subclass assignment wins;
     * onCreate reads the field only after construction.
     */
    String url = Config_URL.URL_CONTACT_INFO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
        Map<String, String> headers = new HashMap<String, String>();
        // A missing token gives the header value "JWT " with nothing after the space.
        headers.put("Authorization", "JWT " + sp.getString("token", ""));

        WebView webView = findViewById(R.id.webView);
        // The extra headers go with this load request only.
        webView.loadUrl(url, headers);
    }
}
