// Stand-in for Firebase (not served): the app-wide instance that initialisation creates. There is
// no backend to connect to, so it carries no state.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
