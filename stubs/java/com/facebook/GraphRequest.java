// Stand-in for the Facebook Android SDK 4.x (not served here): GraphRequest. It sends the request
// over HTTP to ServerProtocol.getGraphUrlBase().
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.ServerProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    private AccessToken accessToken;
    private String graphPath;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    public GraphRequest() {
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public GraphResponse executeAndWait() {
        String path = graphPath == null ? "" : graphPath;
        // The path follows the base URL directly; the SDK puts the Graph API version before it.
        String url = ServerProtocol.getGraphUrlBase() + (path.startsWith("/") ? path : "/" + path);
        HttpURLConnection connection = null;
        try {
            String query = encode();
            if (httpMethod == HttpMethod.POST) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
                connection.setRequestMethod(httpMethod.name());
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String raw = read(in);
            if (code >= 400) {
                // The raw body becomes the message, whereas the SDK reads the message, code and
                // type from the body's error object.
                return new GraphResponse(connection, raw, null, new FacebookRequestError(code, raw));
            }
            // A body that isn't a JSON object, such as true, fails here with status -1; the SDK
            // wraps it in an object instead.
            return new GraphResponse(connection, raw, new JSONObject(raw), null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(connection, null, null, new FacebookRequestError(-1, e.toString()));
        }
    }

    private String encode() throws IOException {
        StringBuilder sb = new StringBuilder();
        Bundle all = new Bundle(parameters);
        if (!all.containsKey("access_token") && accessToken != null) {
            all.putString("access_token", accessToken.getToken());
        }
        for (String key : all.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(all.get(key)), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
