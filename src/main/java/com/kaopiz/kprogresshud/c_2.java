package com.kaopiz.kprogresshud;

/**
 * An indicator that shows progress up to a maximum.
 */
interface c_2 {
    void a(int max);

    void b(int progress);
}
