// Stand-in for the Facebook Android SDK 4.x (not served here): GraphResponse.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GraphResponse {

    private final HttpURLConnection connection;
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    /**
     * Built without its GraphRequest, so unlike the SDK there is no getRequest.
     */
    public GraphResponse(HttpURLConnection connection, String rawResponse, JSONObject jsonObject,
                         FacebookRequestError error) {
        this.connection = connection;
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
