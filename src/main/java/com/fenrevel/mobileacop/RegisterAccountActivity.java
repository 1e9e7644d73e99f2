/*
 * Loads Config_URL.URL_REGISTER into the WebView of the shared activity_web_page layout without
 * any token header, unlike the signed-in page screens. The login screen's register button opens
 * this screen.
 */
package com.fenrevel.mobileacop;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrevel.mobileacop.volley.Config_URL;

/**
 * Shows the server's registration page.
 */
public class RegisterAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(Config_URL.URL_REGISTER);
    }
}
