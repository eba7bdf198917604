package com.b.a.d.b;

/**
 * Stand-in (image request library): how a request would keep its results on disk. This stand-in
 * keeps no disk cache, so a strategy changes nothing.
 */
public interface b_2 {
}
