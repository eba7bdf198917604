/*
 * Stand-in for the Firebase realtime database (FirebaseDatabase), which can't be had here: the
 * database is the JSON tree in database.json of the folder that the system property
 * photoLab.firebaseDir names (default stubs/sample/firebase). The names are the ones the app calls.
 */
package com.google.firebase.c;

import java.io.File;
import java.util.Collections;

public class e {
    public static final String FOLDER_PROPERTY = "photoLab.firebaseDir";

    private static final e instance = new e();

    /**
     * getInstance
     */
    public static e a() {
        return instance;
    }

    /**
     * The folder of database.json and of the storage files (storage/).
     */
    public static File folder() {
        return new File(System.getProperty(FOLDER_PROPERTY, "stubs/sample/firebase"));
    }

    /**
     * getReference
     */
    public d a(String path) {
        return new d(Collections.<String>emptyList()).a(path);
    }
}
