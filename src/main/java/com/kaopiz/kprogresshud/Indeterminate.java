package com.kaopiz.kprogresshud;

/**
 * An indicator that animates without a known progress.
 */
interface Indeterminate {
    void setAnimationSpeed(float speed);
}
