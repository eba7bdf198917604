/*
 * Stand-in for the Firebase realtime database (FirebaseDatabase), which can't be had here: the
 * database is the JSON tree in database.json of the folder that the system property
 * photoLab.firebaseDir names (default stubs/sample/firebase).
 */
package com.google.firebase.database;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {
    public static final String FOLDER_PROPERTY = "photoLab.firebaseDir";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The folder of database.json and of the storage files (storage/).
     */
    public static File folder() {
        return new File(System.getProperty(FOLDER_PROPERTY, "stubs/sample/firebase"));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Collections.<String>emptyList()).child(path);
    }
}
