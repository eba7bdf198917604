package com.aldatix.apps.photoLab.model;

/**
 * Holds one int; the field is package-private, so same-package code can overwrite it.
 */
public class IntValueHolder {

    int value;

    /**
     * Constructor of IntValueHolder.
     *
     * @param value the integer value to hold
     */
    public IntValueHolder(int value) {
        this.value = value;
    }

    /**
     * @return The integer value this holder is holding
     */
    public int getValue() {
        return this.value;
    }
}
