// Stand-in for the Simple Facebook library's com.sromku.simple.fb.listeners.OnPublishListener, with
// the callbacks the app overrides.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);

    void onComplete(String id);
}
