/*
 * Static logging front for the SDK. d, i, w and e all go through log(), which writes to Android's
 * log only when allowed and always appends a timestamped line to Logcat's log list. logEvent and
 * logGHWEvent build lines for Logcat's event list instead. One static debug flag, set through
 * setDebugMode, decides what reaches Android's log.
 */
package com.nornevel.sdk.util;

import android.util.Log;

import com.nornevel.sdk.logcat.Logcat;
import com.nornevel.sdk.tracking.pclapi.Result;
import com.nornevel.sdk.tracking.pclapi.model.Model;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Every line and event goes to the Logcat viewer's lists; Android's log gets errors
 * always and the other levels in debug mode only.
 */
public class LogUtil {

    /**
     * Shared by all callers; the default false keeps debug, info and warn lines out of Android's
     * log.
     */
    private static boolean mDebugMode = false;

    private LogUtil() {
    }

    public static void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return mDebugMode;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        log(Log.INFO, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Records an event of the SDK for the Logcat viewer's event list.
     */
    public static void logEvent(int priority, String name, long millis, String detail) {
        String line = time(millis) + " " + level(priority) + "/" + name + ": " + detail;
        if (mDebugMode) {
            Log.println(priority, "GhwEvent", line);
        }
        Logcat.getInstance().addEvent(line);
    }

    /**
     * Records a tracking event sent to the tracking server, with how long it took and its answer.
     */
    public static void logGHWEvent(Model model, long start, long end, Result result) {
        // Only an answer with code 200 counts as INFO; a null result or any other code is logged
        // at ERROR.
        int priority = result != null && result.getCode() == 200 ? Log.INFO : Log.ERROR;
        // The line takes start as its timestamp and end minus start as the duration: start 1000
        // and end 1250 give duration=250ms. A null result prints as "code=" with nothing after it.
        logEvent(priority, model.getEvent(), start, "code=" + (result == null ? "" : result.getCode())
                + " duration=" + (end - start) + "ms\n" + model.formatOutput());
    }

    private static void log(int priority, String tag, String msg) {
        // Errors pass whatever the debug setting, and so does Log.ASSERT, since it is above ERROR.
        if (mDebugMode || priority >= Log.ERROR) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        Logcat.getInstance().addLog(time(System.currentTimeMillis()) + " " + level(priority) + "/" + tag + ": " + msg);
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            // ERROR, ASSERT and any unknown priority all print as E.
            default: return "E";
        }
    }

    private static String time(long millis) {
        // A new formatter on each call, since a SimpleDateFormat keeps state and these static
        // methods can be called from any thread.
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
