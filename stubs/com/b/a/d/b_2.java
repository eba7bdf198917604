package com.b.a.d;

/**
 * Stand-in (image request library): writes a request's source data to the disk cache. This
 * stand-in keeps no disk cache, so none is ever called.
 */
public interface b_2<T> {
}
