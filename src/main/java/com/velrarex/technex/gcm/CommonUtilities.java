package com.velrarex.technex.gcm;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {
	
    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
    public static final String SERVER_URL = "https://register-server.example/register.php";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    /**
     * Action of the broadcast sent by displayMessage. A receiver only gets it if it registers an
     * IntentFilter with this exact string.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.velrarex.technex.gcm.DISPLAY_MESSAGE";
    public static final String DISPLAY_VERSION_ACTION =
            "com.velrarex.technex.gcm.DISPLAY_VERSION";
 
    /**
     * Extra key that carries the text in both broadcasts. Senders and receivers must use the same
     * key.
     */
    public static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a version message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayVersion(Context context, String message) {
        Intent intent = new Intent(DISPLAY_VERSION_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
