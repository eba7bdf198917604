package com.b.a.e;

/**
 * Stand-in (image request library): tracks running requests. Requests here run to their end when
 * they are made, so there is nothing to track and none is handed on.
 */
public interface m {
}
