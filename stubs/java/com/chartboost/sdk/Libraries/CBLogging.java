// Stand-in for Chartboost's ad SDK (an ad service, not rebuilt): Libraries.CBLogging.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE,
        ALL
    }
}
