/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Unlike Firebase's snapshot, it has no key, children or typed getValue: only the raw value
 * DatabaseReference read.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
