package com.velrarex.technex.gcm;

import android.content.Context;
import android.net.Uri;

import com.velrarex.technex.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the device and its user with the app's user server, and drops it again.
 */
public final class ServerUtilities {

    private ServerUtilities() {
    }

    /**
     * Posts the user's fields and the GCM id to url; true when the server answered 200.
     */
    public static boolean register(Context context, String fname, String lname, String email,
                                   String password, String phone, String regId, String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fname", fname));
        params.add(new BasicNameValuePair("lname", lname));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("regId", regId));
        return new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params) != null;
    }

    /**
     * Posts the GCM id to /unregister.php on the host of CommonUtilities.SERVER_URL.
     */
    public static void unregister(Context context, String regId) {
        String url = Uri.parse(CommonUtilities.SERVER_URL).buildUpon()
                .path("/unregister.php").build().toString();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("regId", regId));
        new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params);
    }
}
