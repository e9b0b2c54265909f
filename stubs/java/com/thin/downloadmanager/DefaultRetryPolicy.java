// Small working replacement for ThinDownloadManager (not served here): DefaultRetryPolicy, the
// connect timeout and the number of tries of a download.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    private final int timeoutMillis;
    private final int maxTries;

    public DefaultRetryPolicy() {
        this(5000, 2);
    }

    public DefaultRetryPolicy(int timeoutMillis, int maxTries) {
        this.timeoutMillis = timeoutMillis;
        this.maxTries = maxTries;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getMaxTries() {
        return maxTries;
    }
}
