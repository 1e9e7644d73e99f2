package com.fenrevel.mobileacop;

import com.fenrevel.mobileacop.volley.Config_URL;

/**
 * Shows the registration page for the signed-in panelist, loaded with the stored token.
 */
public class UpdateRegistrationActivity extends updateContactActivity {

    public UpdateRegistrationActivity() {
        url = Config_URL.URL_REGISTER;
    }
}
