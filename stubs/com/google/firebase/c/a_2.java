/*
 * Stand-in for Firebase's DataSnapshot (see e).
 */
package com.google.firebase.c;

public class a_2 {
    private final Object value;

    a_2(Object value) {
        this.value = value;
    }

    /**
     * exists
     */
    public boolean a() {
        return value != null;
    }

    /**
     * getValue
     */
    public Object b() {
        return value;
    }
}
