/*
 * Stand-in for Firebase's ValueEventListener (see e): onDataChange and onCancelled.
 */
package com.google.firebase.c;

public interface i {
    void a(a_2 snapshot);

    void a(b_2 error);
}
