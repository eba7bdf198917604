package com.b.a.d;

/**
 * Stand-in (image request library): a transformation of a decoded resource to the target's size.
 */
public interface g<T> {
    T a(T resource, int width, int height);
}
