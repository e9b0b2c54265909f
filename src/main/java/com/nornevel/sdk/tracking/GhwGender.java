/*
 * Gender codes with fixed ints: F is 0, M is 1, U is 2.
 */
package com.nornevel.sdk.tracking;

public enum GhwGender {
    F(0),
    M(1),
    U(2);

    private int value = 0;

    private GhwGender(int value) {
        this.value = value;
    }

    /**
     * Reverse of value(): any int outside 0 to 2 returns null, not U.
     */
    public static GhwGender valueOf(int value) {
        GhwGender genger = null;
        switch (value) {
            case 0:
                genger = F;
                break;
            case 1:
                genger = M;
                break;
            case 2:
                genger = U;
                break;
        }
        return genger;
    }

    public int value() {
        return this.value;
    }
}
