package com.nornevel.sdk.logcat.observer;

/**
 * <p>
 *     Log 观察类
 * </p>
 *
 * @see com.nornevel.sdk.logcat.Logcat
 * @see com.nornevel.sdk.logcat.Logcat#registerLogObserver(LogObserver)
 */
public abstract class LogObserver {
    /**
     * Log changes arrive here and event changes in onEventChanged, each with the changed text.
     */
    public abstract void onLogChanged(CharSequence log);
    public abstract void onEventChanged(CharSequence log);
}
