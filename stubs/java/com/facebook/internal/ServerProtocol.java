// Stand-in for the Facebook Android SDK 4.x (not served here): internal.ServerProtocol. The graph's
// address is a setting, the system property facebook.graph.url, pointing at the local stand-in
// server under stubs/.
package com.facebook.internal;

public final class ServerProtocol {

    private ServerProtocol() {
    }

    public static String getGraphUrlBase() {
        return System.getProperty("facebook.graph.url", "http://localhost:18080/graph");
    }
}
