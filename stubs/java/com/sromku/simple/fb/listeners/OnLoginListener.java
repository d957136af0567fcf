// Stand-in for the Simple Facebook library's com.sromku.simple.fb.listeners.OnLoginListener, with
// the callbacks the app overrides.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);
}
