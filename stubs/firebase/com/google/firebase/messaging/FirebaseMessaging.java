// Stand-in for the push service's client, whose servers can't be reached here: it hands out a token
// made on the device once per run.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // the token is made on the device, so there is nothing to fetch at start
    }

    public Task<String> getToken() {
        // A completed task with a per-run UUID here; real Firebase fetches a server-issued token.
        return Tasks.forResult(token);
    }
}
