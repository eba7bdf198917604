/*
 * Stand-in for Firebase's DatabaseError (see e).
 */
package com.google.firebase.c;

public class b_2 {
    private final String message;

    b_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
