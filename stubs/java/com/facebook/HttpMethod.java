// Stand-in for the Facebook Android SDK 4.x (not served here): HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
