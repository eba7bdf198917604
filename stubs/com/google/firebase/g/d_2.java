/*
 * Stand-in for Firebase storage (FirebaseStorage), which can't be had here: the stored files are
 * those under storage/ in the folder of the database stand-in (com.google.firebase.c.e). The names
 * are the ones the app calls.
 */
package com.google.firebase.g;

public class d_2 {
    private static final d_2 instance = new d_2();

    /**
     * getInstance
     */
    public static d_2 a() {
        return instance;
    }

    /**
     * getReference
     */
    public h a(String path) {
        return new h(path);
    }
}
