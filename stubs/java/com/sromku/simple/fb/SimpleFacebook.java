// Stand-in for the Simple Facebook library's com.sromku.simple.fb.SimpleFacebook, a sign-in and
// publish service. No Facebook exists here: login signs in at once and publish answers with a new
// post id. The sign-in is kept in the app's preferences, as a session token would be.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    private static final String PREFERENCES = "com.sromku.simple.fb";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_POSTS = "posts";

    private final SharedPreferences prefs;

    private SimpleFacebook(Activity activity) {
        prefs = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public boolean isLogin() {
        return prefs.getBoolean(KEY_LOGIN, false);
    }

    public void login(OnLoginListener listener) {
        prefs.edit().putBoolean(KEY_LOGIN, true).commit();
        listener.onLogin();
    }

    public void publish(Feed feed, OnPublishListener listener) {
        if (!isLogin()) {
            listener.onFail("not logged in");
            return;
        }
        int posts = prefs.getInt(KEY_POSTS, 0) + 1;
        prefs.edit().putInt(KEY_POSTS, posts).commit();
        listener.onComplete("post_" + posts);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Login completes inside login(), so no result from another screen is awaited.
    }
}
