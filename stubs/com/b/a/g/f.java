package com.b.a.g;

import com.b.a.d.e;

import java.io.IOException;

/**
 * Stand-in (image request library): the steps of a request: open the model's source, decode it,
 * and make the drawable that is delivered.
 */
public interface f<A, T, Z, R> {
    T a(A model) throws IOException;

    e<T, Z> b();

    R c(Z resource);
}
