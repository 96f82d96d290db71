// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): opening the active
// session signs in the first user of facebook-users.txt with a fresh token, and the callback hears
// OPENED later, on the main thread.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Session {
    private static Session activeSession;
    private final String userId;
    private final String accessToken = UUID.randomUUID().toString();

    private Session(String userId) {
        this.userId = userId;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Here activity and allowLoginUI are ignored, and no login screen is ever shown.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            final StatusCallback callback) {
        final Session session = new Session(Request.users().keySet().iterator().next());
        activeSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.call(session, SessionState.OPENED, null);
            }
        });
        return session;
    }

    /**
     * Always true here, while the SDK's Session is false before sign-in and after closing.
     */
    public boolean isOpened() {
        return true;
    }

    public String getAccessToken() {
        return accessToken;
    }

    String getUserId() {
        return userId;
    }
}
