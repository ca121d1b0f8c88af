package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's Request to the Graph API. Facebook sign-in is not rebuilt: no
 * session ever opens, so a request for the signed-in user ("me") answers on the main thread with
 * no user and an empty response.
 */
public class Request {

    /** Receives the user a "me" request asked for, or null when there is none. */
    public interface Callback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Callback callback;

    private Request(Callback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, Callback callback) {
        return new Request(callback);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.callback.onCompleted(null, new Response(null));
                }
            }
        });
    }
}
