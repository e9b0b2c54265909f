package com.welneza.lancetown;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornevel.sdk.model.GhwCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Does the host's part for a test through the example's UnityHost.startHost, and keeps the messages
 * Unity gets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {

    protected StandInServer server;
    private int firstRecord;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream originalOut;

    @Before
    public void startHost() throws Exception {
        server = UnityHost.startHost();
        firstRecord = server.records().size();
        originalOut = System.out;
        System.setOut(new PrintStream(new TeeStream(originalOut, out), true));
    }

    @After
    public void stopCapture() {
        System.setOut(originalOut);
    }

    /** The requests the server received on the path since the test began, oldest first. */
    protected List<StandInServer.Record> records(String path) {
        List<StandInServer.Record> result = new ArrayList<StandInServer.Record>();
        List<StandInServer.Record> all = server.records();
        for (StandInServer.Record record : all.subList(firstRecord, all.size())) {
            if (record.path.equals(path)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Starts the game's activity as Android does and waits until billing has listed the products. */
    protected UnityPlayerActivity startGame() throws Exception {
        UnityPlayerActivity activity = org.robolectric.Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        waitForUnity("OnGetProductList");
        return activity;
    }

    /** The UnitySendMessage lines printed since the test began, as "method data". */
    protected List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ChannelManage ")) {
                messages.add(line.substring("UnitySendMessage ChannelManage ".length()));
            }
        }
        return messages;
    }

    /** Keeps what a callback got: "ok" with the result, or the error's code and message. */
    public static class Outcome<T> implements GhwCallback<T> {
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

        public void onSuccess(int code, String message, T result) {
            got.add(result == null ? "ok " + message : result);
        }

        public void onCancel() {
            got.add("cancel");
        }

        public void onError(int code, String message, T result, Throwable throwable) {
            got.add(code + " " + message);
        }
    }

    protected <T> Object await(Outcome<T> outcome) throws Exception {
        waitFor("callback", () -> !outcome.got.isEmpty());
        return outcome.got.get(0);
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits for a Unity message of the method and gives its data. */
    protected String waitForUnity(final String method) throws Exception {
        waitFor(method, () -> unityData(method) != null);
        return unityData(method);
    }

    protected String unityData(String method) {
        String data = null;
        for (String message : unityMessages()) {
            if (message.startsWith(method + " ")) {
                data = message.substring(method.length() + 1);
            }
        }
        return data;
    }

    /** Runs whatever is due on the main looper for a while, for work that should not happen. */
    protected void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
