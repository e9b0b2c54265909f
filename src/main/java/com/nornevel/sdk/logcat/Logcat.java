package com.nornevel.sdk.logcat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nornevel.sdk.logcat.observer.LogObserver;
import com.nornevel.sdk.logcat.ui.activity.LogcatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what LogUtil logs and the events it records, tells the registered LogObservers on the main
 * thread, and opens and closes LogcatActivity.
 */
public class Logcat {

    private static Logcat mInstance;
    private static Activity mActivity;

    private final List<CharSequence> mLogs = new ArrayList<CharSequence>();
    private final List<CharSequence> mEvents = new ArrayList<CharSequence>();
    private final List<LogObserver> mObservers = new ArrayList<LogObserver>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mLogAutoScroll = true;
    private boolean mEventAutoScroll = true;

    private Logcat() {
    }

    public static synchronized Logcat getInstance() {
        if (mInstance == null) {
            mInstance = new Logcat();
        }
        return mInstance;
    }

    /**
     * Brings up LogcatActivity over the given activity.
     */
    public static void enableLogcat(Activity activity) {
        mActivity = activity;
        activity.startActivity(new Intent(activity, LogcatActivity.class));
    }

    /**
     * Closes LogcatActivity through the broadcast it listens for.
     */
    public static void disableLogcat() {
        if (mActivity != null) {
            mActivity.sendBroadcast(new Intent("com.nornevel.sdk.ACTION_CLOSE_LOGCAT"));
            mActivity = null;
        }
    }

    public void addLog(final CharSequence log) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                mLogs.add(log);
                for (LogObserver observer : new ArrayList<LogObserver>(mObservers)) {
                    observer.onLogChanged(log);
                }
            }
        });
    }

    public void addEvent(final CharSequence event) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                mEvents.add(event);
                for (LogObserver observer : new ArrayList<LogObserver>(mObservers)) {
                    observer.onEventChanged(event);
                }
            }
        });
    }

    /** The lists change on the main thread only, where the screen's adapters read them. */
    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }


    /** Called on the main thread. */
    public void registerLogObserver(LogObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /** Called on the main thread. */
    public void unregisterLogObserver(LogObserver observer) {
        mObservers.remove(observer);
    }

    /** Called on the main thread. */
    public void unregisterAllLogObserver() {
        mObservers.clear();
    }

    public boolean isLogAutoScroll() {
        return mLogAutoScroll;
    }

    public void setLogAutoScroll(boolean autoScroll) {
        mLogAutoScroll = autoScroll;
    }

    public boolean isEventAutoScroll() {
        return mEventAutoScroll;
    }

    public void setEventAutoScroll(boolean autoScroll) {
        mEventAutoScroll = autoScroll;
    }

    /** Called on the main thread, as are the getters below. */
    public void clearLog() {
        mLogs.clear();
    }

    public void clearEvent() {
        mEvents.clear();
    }

    public int getLogSize() {
        return mLogs.size();
    }

    public int getEventSize() {
        return mEvents.size();
    }

    public CharSequence getLog(int position) {
        return mLogs.get(position);
    }

    public CharSequence getEvent(int position) {
        return mEvents.get(position);
    }
}
