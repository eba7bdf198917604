/*
 * Stand-in for Firebase storage (FirebaseStorage), which can't be had here: the stored files are
 * those under storage/ in the folder of the database stand-in
 * (com.google.firebase.database.FirebaseDatabase).
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
