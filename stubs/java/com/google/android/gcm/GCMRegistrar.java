// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, with only the
// members the app calls. No GCM host exists here: register records the request, and the id
// arrives when a host delivers a REGISTRATION intent to the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_PENDING = "pendingSenderIds";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // Only the API level is checked; the library also throws when the Google Services
        // Framework package is missing.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    public static void checkManifest(Context context) {
        // The library also checks declared permissions.
        ComponentName receiver = new ComponentName(context, GCMBroadcastReceiver.class);
        try {
            context.getPackageManager().getReceiverInfo(receiver, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No receiver " + receiver.getClassName() + " in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(PROPERTY_PENDING, join(senderIds)).commit();
    }

    /** Whether register was called and no REGISTRATION intent has answered it yet. */
    public static boolean isRegistrationPending(Context context) {
        return prefs(context).contains(PROPERTY_PENDING);
    }

    public static void onDestroy(Context context) {
        // This stand-in keeps no receiver or timer that would need releasing.
    }

    /** Stores the id a REGISTRATION intent brought, or clears it when regId is null. */
    static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = prefs(context).edit().remove(PROPERTY_PENDING);
        if (regId == null) {
            editor.remove(PROPERTY_REG_ID);
        } else {
            editor.putString(PROPERTY_REG_ID, regId);
        }
        editor.commit();
    }

    /** Ends a pending registration that the host answered with an error. */
    static void clearPending(Context context) {
        prefs(context).edit().remove(PROPERTY_PENDING).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
