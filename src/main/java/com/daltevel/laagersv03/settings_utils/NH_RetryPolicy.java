/*
 * Retry policy for RoboSpice requests: a set number of attempts, with a delay that grows by a
 * multiplier after each failure, except that a lost network stops retrying at once. The counters
 * change in place, so sharing one instance between requests also shares its remaining count and
 * grown delay.
 */
package com.daltevel.laagersv03.settings_utils;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import roboguice.util.temp.Ln;

public class NH_RetryPolicy implements RetryPolicy {

    public final static int DEFAULT_RETRY_COUNT = 3;
    public final static long DEFAULT_DELAY_BEFORE_RETRY = 3000l; // 3 s
    public final static float DEFAULT_BACKOFF_MULT = 1f;

    private int retryCount = DEFAULT_RETRY_COUNT;
    private long delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;
    private float backOffMultiplier = DEFAULT_BACKOFF_MULT;

    public NH_RetryPolicy(int retryCount, long delayBeforeRetry, float backOffMultiplier) {
        this.retryCount = retryCount;
        this.delayBeforeRetry = delayBeforeRetry;
        this.backOffMultiplier = backOffMultiplier;
    }

    public NH_RetryPolicy() {
        this(DEFAULT_RETRY_COUNT, DEFAULT_DELAY_BEFORE_RETRY, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public int getRetryCount() {
        Ln.d("getRetryCount() -> " + retryCount);
        return retryCount;
    }

    @Override
    public void retry(SpiceException e) {
        Ln.d("retry(): " + e);
        if (e instanceof NoNetworkException) {
            // won't retry on no network
            retryCount = 0;
        } else {
            // Example: multiplier 2 with a delay of 3000 ms gives 6000 and then 12000; the default
            // 1 keeps 3000 ms, and three failures take the count from 3 to 0.
            retryCount--;
            delayBeforeRetry = (long) (delayBeforeRetry * backOffMultiplier);
        }
    }

    @Override
    public long getDelayBeforeRetry() {
        return delayBeforeRetry;
    }

}
