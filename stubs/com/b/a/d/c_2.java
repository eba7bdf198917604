package com.b.a.d;

/**
 * Stand-in (image request library): writes a request's decoded result to the disk cache. This
 * stand-in keeps no disk cache, so none is ever called.
 */
public interface c_2 {
}
