// Small working replacement for ThinDownloadManager (not served here): downloads each request's URL
// to its destination on a pool of threads, sending its custom headers, and tells its listener of
// progress, completion or failure on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each add gets an id from one counter shared by all managers and runs on the fixed pool. download
 * sends the headers, accepts only HTTP 200 and posts progress after each buffer read. On an
 * IOException, add retries at once, up to the policy's number of tries, then reports the last
 * message with ERROR_DOWNLOAD_FAILED. Unlike the library, nothing here cancels a request or shuts
 * the pool down.
 */
public class ThinDownloadManager {

    public static final int ERROR_DOWNLOAD_FAILED = 1001;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        final int id = NEXT_ID.getAndIncrement();
        request.downloadId = id;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // A policy with zero or fewer tries still makes one try.
                for (int i = 0; i < Math.max(1, request.getRetryPolicy().getMaxTries()); i++) {
                    try {
                        download(id, request);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                request.getListener().onDownloadComplete(id);
                            }
                        }, request);
                        return;
                    } catch (IOException e) {
                        error = e.getMessage();
                    }
                }
                final String message = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        request.getListener().onDownloadFailed(id, ERROR_DOWNLOAD_FAILED, message);
                    }
                }, request);
            }
        });
        return id;
    }

    private void download(final int id, final DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try {
            connection.setConnectTimeout(request.getRetryPolicy().getTimeoutMillis());
            for (Map.Entry<String, String> header : request.getCustomHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + request.getUri());
            }
            final long total = connection.getContentLengthLong();
            File destination = new File(request.getDestinationURI().getPath());
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long downloaded = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            request.getListener().onProgress(id, total, downloaded,
                                    total > 0 ? (int) (downloaded * 100 / total) : 0);
                        }
                    }, request);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable, DownloadRequest request) {
        if (request.getListener() != null) {
            mainHandler.post(runnable);
        }
    }
}
