/*
 * Stand-in for the success and failure listeners of a Firebase storage download (see d_2).
 */
package com.google.firebase.g;

import java.io.File;

public interface e {
    void a(File file);

    void a(Exception e);
}
