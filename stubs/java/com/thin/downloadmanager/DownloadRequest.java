// Small working replacement for ThinDownloadManager (not served here): DownloadRequest.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only records settings for ThinDownloadManager to read. The priority is kept, but the manager
 * here runs requests on a plain fixed pool that ignores it, unlike the library's priority-ordered
 * queue.
 */
public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final Uri uri;
    private final Map<String, String> customHeaders = new LinkedHashMap<String, String>();
    private Uri destinationUri;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Priority priority = Priority.NORMAL;
    private DownloadStatusListener listener;
    int downloadId;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        customHeaders.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    Uri getDestinationURI() {
        return destinationUri;
    }

    DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    Priority getPriority() {
        return priority;
    }

    DownloadStatusListener getListener() {
        return listener;
    }
}
