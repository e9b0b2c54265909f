// Stand-in for the Facebook Android SDK 4.x (not served here): Profile.
package com.facebook;

public final class Profile {

    private static Profile sCurrent;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        // Kept in memory only; the SDK also caches it and notifies trackers.
        sCurrent = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
