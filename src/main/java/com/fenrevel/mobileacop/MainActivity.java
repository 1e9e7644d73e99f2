/*
 * Acts as the entry screen that routes the user: with a stored token that has not expired it opens
 * the account screen, otherwise the login screen, and it closes itself either way. Before routing
 * it creates the default notification channel on Android 8 and later.
 */
package com.fenrevel.mobileacop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;
import com.fenrevel.mobileacop.helper.SessionManager;

public class MainActivity extends AppCompatActivity {
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button loginButton = findViewById(R.id.login_button);
        final EditText inputUsername = findViewById(R.id.email);
        final EditText inputPassword = findViewById(R.id.password);

        // Notification channels exist only from API 26, so older versions skip this; the channel
        // uses low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }


        // Session manager
        session = new SessionManager(getApplicationContext());

        // The stored token alone decides the screen, and loginUser or logoutUser sets the flag.
        SharedPreferences sp = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String token = sp.getString("token", "");

        // An empty token skips decoding and goes straight to the login screen.
        if(token.equals("")) logoutUser();
        else
        {

            JWT jwt = new JWT(token);

            // The token counts as valid until 10 seconds past its expiry time, the leeway passed
            // to isExpired.
            if(!jwt.isExpired(10)) //token is present and not expired so authenticate user
            {
                try{
                    loginUser(); }
                catch (Exception e ) { e.printStackTrace(); }
            }
            else logoutUser();
        }

    }

    /**
     * Logging out the user. Sets the isLoggedIn flag to false and opens
     * the login screen.
     */

    private void logoutUser() {
        session.setLogin(false);

        Intent intent = new Intent(MainActivity.this, Login.class);

        startActivity(intent);
        // finish removes this screen from the back stack, so back from the login screen does not
        // come here again.
        finish();
    }

    /**
     * Passes true to the session flag, then replaces this screen with the account screen so back
     * does not return here.
     */
    private void loginUser() {
        session.setLogin(true);

        Intent intent = new Intent(MainActivity.this, MyAccountActivity.class);

        startActivity(intent);
        finish();
    }

}
