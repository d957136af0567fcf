/*
 * Sends one HTTP request per makeServiceCall and returns the response body as a UTF-8 string.
 * encode builds the form string once. For GET it is appended to the URL as a query, and for POST
 * it is written as the request body. target then moves the URL onto the server named in the
 * technex.server system property, if that property is set. Any exception or any status other than
 * 200 gives null, and the connection is disconnected on every path out of the call.
 */
package com.velrarex.technex.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Makes the app's HTTP calls: GET with the params as query, or POST with them form-encoded. When
 * the system property technex.server is set, the call goes to that server with the URL's path and
 * query kept.
 */
public class ServiceHandler {

    /**
     * Only these two values are tested. Any other method value sends the request with the
     * connection's default method and drops the params, because they are neither appended nor
     * written.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    public ServiceHandler() {
    }

    /**
     * Returns the response body when the server answers 200, otherwise null.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            if (method == GET && form.length() > 0) {
                // Picks the joiner from the existing URL, so "a.php?x=1" with form "y=2" becomes
                // "a.php?x=1&y=2", and "a.php" becomes "a.php?y=2". An empty form leaves the URL
                // unchanged.
                url += (url.contains("?") ? "&" : "?") + form;
            }
            connection = (HttpURLConnection) target(url).openConnection();
            if (method == POST) {
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called. Writing the body also
                // makes the connection send the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet. Every other status,
            // including other 2xx codes, is turned into null here and not thrown.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static URL target(String url) throws Exception {
        URL u = new URL(url);
        String server = System.getProperty("technex.server");
        if (server == null || server.length() == 0) {
            return u;
        }
        return new URL(new URL(server), u.getFile());
    }

    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are URL-encoded as UTF-8, so a space becomes "+". A null value
                // yields "name=" with nothing after it. A null name makes URLEncoder throw, and
                // makeServiceCall then returns null.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
