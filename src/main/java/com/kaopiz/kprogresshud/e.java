package com.kaopiz.kprogresshud;

/**
 * An indicator that animates without a known progress.
 */
interface e {
    void a(float speed);
}
