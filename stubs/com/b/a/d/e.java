package com.b.a.d;

import java.io.IOException;

/**
 * Stand-in (image request library): turns a request's source data into the resource it shows, at
 * the asked size (0 when the size is not known).
 */
public interface e<T, Z> {
    Z a(T source, int width, int height) throws IOException;
}
