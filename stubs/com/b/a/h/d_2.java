package com.b.a.h;

import com.b.a.h.b.j;

/**
 * Stand-in (image request library): hears how a request ends. Returning true means the listener
 * has dealt with the result, and the target's view is left as it is.
 */
public interface d_2<T, R> {
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
