/*
 * Turns a JSON string into a LoginResponse using a default Gson instance built on each call.
 */
package com.fenrevel.mobileacop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LoginResponse {
        public static LoginResponse parseJSON(String response){
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(response, LoginResponse.class);
        }
    }
