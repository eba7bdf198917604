package com.b.a.e;

/**
 * Stand-in (image request library): pauses requests with their screen. Requests here run to their
 * end when they are made, so there is nothing to pause and none is handed on.
 */
public interface g {
}
