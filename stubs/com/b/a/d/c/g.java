package com.b.a.d.c;

import java.io.InputStream;

/**
 * Stand-in (image request library): the source data of a request, an open stream of the image
 * file.
 */
public class g {
    private final InputStream stream;

    public g(InputStream stream) {
        this.stream = stream;
    }

    public InputStream a() {
        return stream;
    }
}
