// Stand-in for the Firebase client, whose servers can't be reached here: it only lets the app set it up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        // Always a fresh instance in this stub, unlike Firebase, which reads its options from
        // resources and can return null.
        return new FirebaseApp();
    }
}
