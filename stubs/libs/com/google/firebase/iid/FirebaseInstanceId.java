// Stand-in for the Firebase instance-id library's FirebaseInstanceId, written from the app's calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Issues a random push token on first request and keeps it for the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never returns null here, unlike the library, which returns null until a token is available.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
