package com.kaopiz.kprogresshud;

/**
 * An indicator that shows progress up to a maximum.
 */
interface Determinate {
    void setMax(int max);

    void setProgress(int progress);
}
